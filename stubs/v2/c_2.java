// Stand-in for work-runtime's ExecutionListener under its obfuscated name (v2.c_2): e is onExecuted.
package v2;

public interface c_2 {
    void e(D2.j_2 id, boolean needsReschedule);
}
