// Stand-in for media3's MediaPeriodQueue under its obfuscated name (Q0.W_2), reduced to the
// analytics collector c it reports queue updates to (TaskRunnable kind 14).
package Q0;

public class W_2 {
    public final R0.d_2 c;

    public W_2(R0.d_2 analyticsCollector) {
        this.c = analyticsCollector;
    }
}
