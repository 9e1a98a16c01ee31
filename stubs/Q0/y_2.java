// Stand-in for an obfuscated library class (Q0.y_2) merged into the app's code: DispatchTask kinds 9, 10 and 21-23 and ChannelHandler kind 15
// use it, and nothing in the app starts that path, so it holds just the members named there.
package Q0;

public class y_2 {
    public Internals k;

    public abstract static class Internals {
        public R0.d_2 r;
        public Object E;
        public Object F;
        public Listeners m;
        /** The current media metadata. */
        public J0.E_2 Q;
    }

    public abstract static class Listeners {
        public abstract void e(int eventId, Object event);
    }
}
