// Stand-in for media3's ExoPlayerImpl under its obfuscated name (Q0.D_2), reduced to v() as
// getCurrentTimeline().
package Q0;

public class D_2 implements J0.f_2 {
    public Object timeline;

    public Object v() {
        return timeline;
    }
}
