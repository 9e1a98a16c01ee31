// Stand-in for an obfuscated library class (Q0.x_2) merged into the app's code: only DispatchTask kind 22
// uses it, and nothing in the app starts that path, so it holds just the members named there.
package Q0;

public class x_2 {
    public final J0.e0_2 videoSize;

    public x_2(J0.e0_2 videoSize) {
        this.videoSize = videoSize;
    }
}
