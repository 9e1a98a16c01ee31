// Stand-in for androidx.appcompat's StandardMenuPopup (obfuscated k.r_2), of which
// AttachStateListener's last mode reads the tree observer (y) and the global-layout listener (s);
// appcompat keeps both package-private, so the served library cannot be used here.
package k;

import android.view.ViewTreeObserver;

public class r_2 {
    public ViewTreeObserver y;
    public ViewTreeObserver.OnGlobalLayoutListener s;
}
