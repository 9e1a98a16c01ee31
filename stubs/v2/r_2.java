// Stand-in for work-runtime's WorkerWrapper under its obfuscated name (v2.r_2), reduced to its
// work spec n, which the served class keeps private.
package v2;

import androidx.work.impl.model.WorkSpec;

public class r_2 {
    public final WorkSpec n;

    public r_2(WorkSpec workSpec) {
        this.n = workSpec;
    }
}
