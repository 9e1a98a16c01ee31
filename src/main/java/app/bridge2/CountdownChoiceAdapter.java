/*
 * Single-choice list adapter for the countdown widget configuration screen. It restyles each row
 * using the activity's textColor and accentColor.
 */
package app.bridge2;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.quatetra.azruiyoi.CountdownWidgetConfigureActivity;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class CountdownChoiceAdapter extends ArrayAdapter<CharSequence> {
    public final CountdownWidgetConfigureActivity activity;

    public CountdownChoiceAdapter(CountdownWidgetConfigureActivity countdownWidgetConfigureActivity, java.util.List arrayList) {
        // Rows use the platform simple_list_item_single_choice layout, whose rows getView restyles
        // when they are CheckedTextViews.
        super(countdownWidgetConfigureActivity, android.R.layout.simple_list_item_single_choice, arrayList);
        this.activity = countdownWidgetConfigureActivity;
    }

    public final View getView(int i, View view, ViewGroup viewGroup) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        View view2 = super.getView(i, view, viewGroup);
        Intrinsics.checkNotNullExpressionValue(view2, "getView(...)");
        // Any other row view is returned unstyled instead of failing a cast.
        CheckedTextView checkedTextView = view2 instanceof CheckedTextView ? (CheckedTextView) view2 : null;
        if (checkedTextView != null) {
            CountdownWidgetConfigureActivity countdownWidgetConfigureActivity = this.activity;
            checkedTextView.setTextColor(countdownWidgetConfigureActivity.textColor);
            // The check mark gets a single accent color for all states.
            checkedTextView.setCheckMarkTintList(ColorStateList.valueOf(countdownWidgetConfigureActivity.accentColor));
            // 14 scaled pixels, setTextSize's default unit, with long labels wrapped to at most
            // three lines.
            checkedTextView.setTextSize(14.0f);
            checkedTextView.setMaxLines(3);
        }
        return view2;
    }
}
