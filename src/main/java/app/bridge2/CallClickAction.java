/*
 * Click listener whose kind picks one of six actions on the target it was built with. The actions
 * are: confirming a countdown widget choice, collapsing a floating player, calling the bubble
 * options' b, running a stored Function0, copying pending text for an accessibility panel, and
 * removing an overlay window.
 */
package app.bridge2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;

import app.input.CountdownWidgetScheduler;
import app.monitor.OverlayWindowManager;
import com.quatetra.azruiyoi.CountdownWidgetConfigureActivity;
import com.quatetra.azruiyoi.capability.TogetherPlayAccessibilityService;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class CallClickAction implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public CallClickAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (this.kind) {
            case 0: {
                CountdownWidgetConfigureActivity activity = (CountdownWidgetConfigureActivity) this.target;
                String eventId = activity.selectedEventId;
                // Nothing happens until a list item has set selectedEventId, which
                // CountdownItemClickListener does.
                if (eventId != null) {
                    CountdownWidgetStore store = activity.store;
                    if (store == null) {
                        // store is late-initialized, so a click before it is set throws instead of
                        // saving.
                        Intrinsics.throwUninitializedPropertyAccessException("store");
                        throw null;
                    }

                    store.saveEvent(activity.appWidgetId, eventId, store.getThemeMap());
                    store = activity.store;
                    if (store == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("store");
                        throw null;
                    }

                    store.refreshWidget(activity.appWidgetId, false);
                    CountdownWidgetScheduler.scheduleWidgetRefresh(activity);
                    // -1 is Activity.RESULT_OK. The appWidgetId extra tells the widget host which
                    // widget this configuration finished for.
                    activity.setResult(-1, (new Intent()).putExtra("appWidgetId", activity.appWidgetId));
                    activity.finish();
                }
                break;
            }
            case 1: {
                FloatingPlayerOverlay overlay = (FloatingPlayerOverlay) this.target;
                // Collapsing clears expanded first, then rebuilds and repositions the view in that
                // order.
                overlay.expanded = false;
                overlay.buildView();
                overlay.refreshPosition();
                break;
            }
            case 2: {
                ((VoiceCallBubble) this.target).options.b();
                break;
            }
            case 3: {
                Function0 action = (Function0) this.target;
                TogetherPlayAccessibilityService service = TogetherPlayAccessibilityService.instance;
                action.invoke();
                break;
            }
            case 4: {
                TogetherPlayAccessibilityService service = (TogetherPlayAccessibilityService) this.target;
                String pendingText = service.pendingText;
                // With no pending text, the click does nothing.
                if (pendingText != null) {
                    ClipboardManager clipboard = service.getSystemService(ClipboardManager.class);
                    clipboard.setPrimaryClip(ClipData.newPlainText("待填文字", (CharSequence) pendingText));
                    service.handlePanel().showToast("已复制，请粘贴到输入框，填好后点继续");
                    service.setExpanded(false);
                }
                break;
            }
            default: {
                ((OverlayWindowManager) this.target).removeOverlay();
                break;
            }
        }
    }
}
