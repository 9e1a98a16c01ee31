// Stand-in for media3's Cue.Builder under the obfuscated field names PluginHandler kind 3 sets
// (media3 keeps them private): a text, b bitmap, c/d alignments, e line, f line type, g line
// anchor, h position, i position anchor, j text size type, k text size, l size, m bitmap height,
// n/o window colour, p vertical type, q shear, r z-index. Unset values are media3's.
package L0;

import android.graphics.Bitmap;
import android.text.Layout;

public class a_2 {
    public CharSequence a;
    public Bitmap b;
    public Layout.Alignment c;
    public Layout.Alignment d;
    public float e = -3.4028235E38f;
    public int f = Integer.MIN_VALUE;
    public int g = Integer.MIN_VALUE;
    public float h = -3.4028235E38f;
    public int i = Integer.MIN_VALUE;
    public int j = Integer.MIN_VALUE;
    public float k = -3.4028235E38f;
    public float l = -3.4028235E38f;
    public float m = -3.4028235E38f;
    public boolean n;
    public int o = -16777216;
    public int p = Integer.MIN_VALUE;
    public float q;
    public int r;

    /** Builds the cue. */
    public b_2 a() {
        return new b_2(a, c, d, b, e, f, g, h, i, j, k, l, m, n, o, p, q, r);
    }
}
