/*
 * Keeps countdown home-screen widgets current by reacting to widget lifecycle broadcasts.
 * Enabling, option changes, updates and clock or package-replacement broadcasts schedule a
 * background refresh through CountdownWidgetScheduler. Updates also redraw the given widgets from
 * CountdownWidgetStore. Deletion removes each widget's preferences and cached image under
 * CountdownWidgetStore.LOCK. Disabling cancels the refresh work only when neither provider has
 * widgets left.
 */
package com.quatetra.azruiyoi;

import kotlin.jvm.internal.Intrinsics;

import app.bridge2.CountdownWidgetStore;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.File;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import app.input.CountdownWidgetScheduler;

import androidx.work.impl.WorkManagerImpl;

public class CountdownAppWidgetProvider extends AppWidgetProvider {
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager, int widgetId, Bundle options) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(manager, "manager");
        Intrinsics.checkNotNullParameter(options, "options");
        CountdownWidgetScheduler.scheduleWidgetRefresh(context);
    }

    @Override
    public final void onDeleted(Context context, int[] ids) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(ids, "ids");
        SharedPreferences preferences = context.getSharedPreferences("countdown_widgets", 0);
        for (int widgetId : ids) {
            synchronized (CountdownWidgetStore.LOCK) {
                // Removes "event:<id>" and "theme:<id>" and bumps "generation", which starts from
                // 0, so the first delete stores 1. Holding the lock keeps this read-increment and
                // the file delete from interleaving with other holders. For widget 42 the cached
                // file is countdown-widgets/42.png.
                preferences.edit().remove("event:" + widgetId).remove("theme:" + widgetId).putLong("generation", preferences.getLong("generation", 0) + 1).apply();
                File file = new File(context.getCacheDir(), "countdown-widgets");
                // mkdirs ensures the directory exists; deleting a missing file just returns false.
                file.mkdirs();
                new File(file, widgetId + ".png").delete();
            }
        }
    }

    @Override
    public final void onDisabled(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        context.getSharedPreferences("countdown_widgets", 0);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] intArray = appWidgetManager.getAppWidgetIds(new ComponentName(context, CountdownAppWidgetProvider.class));
        Intrinsics.checkNotNullExpressionValue(intArray, "getAppWidgetIds(...)");
        List listCopy = ArraysKt.toList(intArray);
        int[] intArray2 = appWidgetManager.getAppWidgetIds(new ComponentName(context, CountdownSquareWidgetProvider.class));
        Intrinsics.checkNotNullExpressionValue(intArray2, "getAppWidgetIds(...)");
        // Merges both providers' ids and drops duplicates, e.g. [3, 5] and [5] give [3, 5].
        int[] intArray3 = CollectionsKt.toIntArray(CollectionsKt.distinct(CollectionsKt.plus(listCopy, ArraysKt.toList(intArray2))));
        // The work is cancelled only when both lists are empty, so remaining widgets of the other
        // provider keep their refreshes running.
        if (intArray3.length == 0) {
            WorkManagerImpl.getInstance(context).cancelUniqueWork("countdown-periodic");
            WorkManagerImpl.getInstance(context).cancelUniqueWork("countdown-refresh");
        }
    }

    @Override
    public final void onEnabled(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        CountdownWidgetScheduler.scheduleWidgetRefresh(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // super dispatches the standard widget broadcasts to onUpdate, onDeleted and the other
        // callbacks before the clock-change check.
        super.onReceive(context, intent);
        List<String> asList = ArraysKt.asList(new String[]{"android.intent.action.DATE_CHANGED", "android.intent.action.TIME_SET", "android.intent.action.TIMEZONE_CHANGED", "android.intent.action.MY_PACKAGE_REPLACED"});
        // A null action is not in the list, so nothing is scheduled.
        if (CollectionsKt.contains(asList, intent.getAction())) {
            CountdownWidgetScheduler.scheduleWidgetRefresh(context);
        }
    }

    /**
     * Redraws every placed widget from the stored catalog and images now, and schedules the
     * background render that brings their images up to date.
     */
    public static void requestRefresh(Context context) {
        CountdownWidgetStore store = new CountdownWidgetStore(context);
        for (int widgetId : store.getWidgetIds()) {
            store.refreshWidget(widgetId, false);
        }
        CountdownWidgetScheduler.scheduleWidgetRefresh(context);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(manager, "manager");
        Intrinsics.checkNotNullParameter(ids, "ids");
        CountdownWidgetStore countdownWidgetStore = new CountdownWidgetStore(context);
        // Redraws only the ids in this broadcast, then schedules the shared refresh.
        for (int widgetId : ids) {
            countdownWidgetStore.refreshWidget(widgetId, false);
        }
        CountdownWidgetScheduler.scheduleWidgetRefresh(context);
    }
}
