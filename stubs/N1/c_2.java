// Stand-in for media3's TtmlNode (package-private there) under the obfuscated names PluginHandler
// kind 3 calls: h is the node's region id; d collects the event times, g the image references
// (region id, image id), i the text per region, h applies styles and regions to that text. The
// TTML parser that builds nodes is not in this tree.
package N1;

import android.util.Pair;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import L0.a_2;

public abstract class c_2 {
    public String h;

    public abstract void d(TreeSet<Long> out, boolean descendants);

    public abstract void g(long timeUs, String regionId, List<Pair<String, String>> out);

    public abstract void i(long timeUs, boolean descendants, String regionId, Map<String, a_2> out);

    public abstract void h(long timeUs, Map<?, ?> globalStyles, Map<?, ?> regionMap, String regionId, Map<String, a_2> out);
}
