// Stand-in for fragment's Fragment under its obfuscated name (androidx.fragment.app.G_2), reduced
// to the enter transition callback, which the served Fragment keeps package-private.
package androidx.fragment.app;

import androidx.core.app.SharedElementCallback;

public class G_2 {
    public SharedElementCallback enterTransitionCallback;

    public SharedElementCallback getEnterTransitionCallback() {
        return enterTransitionCallback;
    }
}
