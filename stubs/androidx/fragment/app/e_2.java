// Stand-in for fragment's DefaultSpecialEffectsController.AnimationEffect under its obfuscated name
// (androidx.fragment.app.e_2): its animation info c (TaskRunnable kind 19 completes it).
package androidx.fragment.app;

public class e_2 {
    public final AnimationInfo c;

    public e_2(AnimationInfo info) {
        this.c = info;
    }
}
