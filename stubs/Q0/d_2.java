// Stand-in for an obfuscated library class (Q0.d_2) merged into the app's code: DispatchTask kinds 9 and 23 and ChannelHandler
// use it, and nothing in the app starts that path, so it holds just the members named there.
package Q0;

public class d_2 {
    public int g;
    public int e;
}
