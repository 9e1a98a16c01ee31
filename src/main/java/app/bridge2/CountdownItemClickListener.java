/*
 * Records the tapped countdown event in the configuration activity and enables its done button.
 * CallClickAction kind 0 needs that selection before it saves.
 */
package app.bridge2;

import android.view.View;
import android.widget.AdapterView;

import com.quatetra.azruiyoi.CountdownWidgetConfigureActivity;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class CountdownItemClickListener implements AdapterView.OnItemClickListener {
    public final CountdownWidgetConfigureActivity activity;

    public CountdownItemClickListener(CountdownWidgetConfigureActivity countdownWidgetConfigureActivity) {
        this.activity = countdownWidgetConfigureActivity;
    }

    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        CountdownWidgetConfigureActivity countdownWidgetConfigureActivity = this.activity;
        // The row position indexes eventIds directly, so that list must match the adapter's row
        // order; a position past its end throws.
        countdownWidgetConfigureActivity.selectedEventId = (String) ((List) countdownWidgetConfigureActivity.eventIds).get(i);
        View doneButton = countdownWidgetConfigureActivity.doneButton;
        if (doneButton != null) {
            doneButton.setEnabled(true);
        } else {
            // The done button is late-initialized, so a click before it is set throws with the
            // property name "done".
            Intrinsics.throwUninitializedPropertyAccessException("done");
            throw null;
        }
    }
}
