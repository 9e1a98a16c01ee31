// Stand-in for an obfuscated library class (k1.r_2) merged into the app's code: only DispatchTask kind 19
// uses it, and nothing in the app starts that path, so it holds just the members named there.
// A seek map that only knows its duration.
package k1;

public class r_2 implements z {
    public final long durationUs;

    public r_2(long durationUs) {
        this.durationUs = durationUs;
    }

    @Override
    public long h() {
        return durationUs;
    }
}
