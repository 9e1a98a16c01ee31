package app.bridge2;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The root view type of the call bubble window, as the bubble and its drag listener hold it. The
 * bubble's own root, BubbleFrameLayout, is one.
 */
public class CallFrameLayout extends FrameLayout {
    public CallFrameLayout(Context context) {
        super(context);
    }
}
