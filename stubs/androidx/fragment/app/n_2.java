// Stand-in for fragment's DefaultSpecialEffectsController.TransitionEffect under its obfuscated name
// (androidx.fragment.app.n_2), reduced to isPop (o).
package androidx.fragment.app;

public class n_2 {
    public boolean o;
}
