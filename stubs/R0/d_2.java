// Stand-in for an obfuscated library class (R0.d_2) merged into the app's code: only DispatchTask kinds 9 and 23
// use it, and nothing in the app starts that path, so it holds just the members named there.
package R0;

public abstract class d_2 {
    public I3.i_2 n;

    public abstract a_2 K(c1.E_2 periodId);

    public abstract void N(a_2 eventTime, int eventId, Object event);
}
