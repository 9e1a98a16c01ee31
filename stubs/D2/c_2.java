// Stand-in for an obfuscated library class (D2.c_2) merged into the app's code: only DispatchTask kinds 10 and 21
// use it, and nothing in the app starts that path, so it holds just the members named there.
// PluginHandler kinds 0 and 2 (the flutter_secure_storage plugin, which no registry serves) read it as the
// preferences holder: l is the current preferences file, m the legacy one.
package D2;

public class c_2 {
    public Object l;
    public Object m;

    public static void h(Object target, Object value) {
        throw new UnsupportedOperationException("library code not in this tree");
    }
}
