// Stand-in for work-runtime's WorkSpecKt under its obfuscated name (t3.l_2): a(spec) is
// generationalId(spec).
package t3;

import androidx.work.impl.model.WorkSpec;

public final class l_2 {
    private l_2() {}

    public static D2.j_2 a(WorkSpec spec) {
        return new D2.j_2(spec.id, spec.getGeneration());
    }
}
