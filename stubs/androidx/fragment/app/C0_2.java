// Stand-in for fragment's SpecialEffectsController.Operation under its obfuscated name
// (androidx.fragment.app.C0_2): its fragment c and completeEffect as c(effect).
package androidx.fragment.app;

import java.util.ArrayList;

public class C0_2 {
    public final G_2 c;
    public final ArrayList<Object> effects = new ArrayList<>();

    public C0_2(G_2 fragment) {
        this.c = fragment;
    }

    public void c(Object effect) {
        effects.remove(effect);
    }
}
