// Stand-in for an obfuscated library class (W0.k_2) merged into the app's code: only DispatchTask kind 13
// uses it, and nothing in the app starts that path, so it holds just the members named there.
package W0;

import java.util.Map;

public class k_2 {
    public Playlists l;

    public static class Playlists {
        public Map n;
    }
}
