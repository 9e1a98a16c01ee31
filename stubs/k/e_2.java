// Stand-in for androidx.appcompat's CascadingMenuPopup (obfuscated k.e_2), of which
// AttachStateListener mode 1 reads the tree observer (H) and the global-layout listener (s);
// appcompat keeps both package-private, so the served library cannot be used here.
package k;

import android.view.ViewTreeObserver;

public class e_2 {
    public ViewTreeObserver H;
    public ViewTreeObserver.OnGlobalLayoutListener s;
}
