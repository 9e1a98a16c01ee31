// Stand-in for an obfuscated library class (c1.U_2) merged into the app's code: only DispatchTask kind 19
// uses it, and nothing in the app starts that path, so it holds just the members named there.
package c1;

public abstract class U_2 {
    public k1.z L;
    public Object C;
    public long M;
    public boolean U;
    public boolean N;
    public int O;
    public boolean H;
    public Listener q;

    public abstract void A();

    public abstract static class Listener {
        public abstract void u(long durationUs, k1.z seekMap, boolean live);
    }
}
