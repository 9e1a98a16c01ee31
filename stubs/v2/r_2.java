// Stand-in for work-runtime's WorkerWrapper under its obfuscated name (v2.r_2), reduced to its
// work spec n, which the served class keeps private. DispatchTask kind 25 (merged library code
// nothing in the app starts) also reads its future A, whose value k marks a cancellation.
package v2;

import androidx.work.impl.model.WorkSpec;

public class r_2 {
    public final WorkSpec n;
    public Settable A;

    public r_2(WorkSpec workSpec) {
        this.n = workSpec;
    }

    public static class Settable {
        public Object k;
    }
}
