// Stand-in for an obfuscated library class (H1.g_2) merged into the app's code: only DispatchTask kind 23
// uses it, and nothing in the app starts that path, so it holds just the members named there.
package H1;

public class g_2 {
    public final R0.a_2 eventTime;
    public final Object counters;
    public final int kind;

    public g_2(R0.a_2 eventTime, Object counters, int kind) {
        this.eventTime = eventTime;
        this.counters = counters;
        this.kind = kind;
    }
}
