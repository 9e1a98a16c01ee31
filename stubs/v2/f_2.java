// Stand-in for work-runtime's Processor under its obfuscated name (v2.f_2): its lock k, outer
// execution listeners j, tag l and running workers, c(id) as getWorkerWrapperUnsafe and b(id) as
// cleanUpWorkerUnsafe. TaskRunnable kind 21 is its onExecuted. The served class keeps these private.
package v2;

import androidx.work.impl.ExecutionListener;

import java.util.ArrayList;
import java.util.HashMap;

public class f_2 {
    public static final String l = "Processor";
    public final Object k = new Object();
    public final ArrayList<ExecutionListener> j = new ArrayList<>();
    public final HashMap<String, r_2> running = new HashMap<>();

    public r_2 c(String id) {
        return running.get(id);
    }

    public r_2 b(String id) {
        return running.remove(id);
    }
}
