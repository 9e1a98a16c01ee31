// Stand-in for fragment's DefaultSpecialEffectsController.AnimationInfo: the operation a it animates.
package androidx.fragment.app;

public class AnimationInfo {
    public final C0_2 a;

    public AnimationInfo(C0_2 operation) {
        this.a = operation;
    }
}
