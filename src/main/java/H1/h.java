package H1;

/** One encoded subtitle sample at its time. */
public class h {
    public final long a;
    public final byte[] b;

    public h(long timeUs, byte[] data) {
        a = timeUs;
        b = data;
    }
}
