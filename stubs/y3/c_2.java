// Stand-in for Play services OnSuccessListener (y3.c_2): c(result) = onSuccess(result).
package y3;

public interface c_2 {
    void c(Object result);
}
