// Stand-in for work-runtime's WorkGenerationalId under its obfuscated name (D2.j_2): the work spec
// id a and its generation b. The served class keeps its fields private.
package D2;

public final class j_2 {
    public final String a;
    public final int b;

    public j_2(String workSpecId, int generation) {
        this.a = workSpecId;
        this.b = generation;
    }
}
