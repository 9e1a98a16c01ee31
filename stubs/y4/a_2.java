// Stand-in for ML Kit's ChineseTextRecognizerOptions (y4.a_2): the options handed to u3.x5_2.a.
// It carries nothing the code reads.
package y4;

public final class a_2 {
    public a_2() {}
}
