// Stand-in for an obfuscated library class (v2.f_2) merged into the app's code: only DispatchTask kind 24
// uses it, and nothing in the app starts that path, so it holds just the members named there.
package v2;

import java.util.ArrayList;

public class f_2 {
    public Object k;
    public ArrayList j;
}
