package com.quatetra.azruiyoi;

import runtime.Checks;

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

import collections.ArrayUtils;
import collections.CollectionUtilsKt;

import app.input.CountdownWidgetScheduler;

import scheduling.WorkScheduler;

/**
 * Regular countdown widget; CountdownSquareWidgetProvider reuses this behavior under its own
 * component.
 */
public class CountdownAppWidgetProvider extends AppWidgetProvider {
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager, int widgetId, Bundle options) {
        Checks.checkNotNullParameter(context, "context");
        Checks.checkNotNullParameter(manager, "manager");
        Checks.checkNotNullParameter(options, "options");
        CountdownWidgetScheduler.scheduleWidgetRefresh(context);
    }

    @Override
    public final void onDeleted(Context context, int[] ids) {
        Checks.checkNotNullParameter(context, "context");
        Checks.checkNotNullParameter(ids, "ids");
        SharedPreferences preferences = context.getSharedPreferences("countdown_widgets", 0);
        for (int widgetId : ids) {
            // Per widget, under the shared store lock: drops its event and theme, bumps generation
            // and deletes its cached image.
            synchronized (CountdownWidgetStore.LOCK) {
                // generation grows by one per deleted widget, e.g. 3 becomes 5 after deleting two.
                preferences.edit().remove("event:" + widgetId).remove("theme:" + widgetId).putLong("generation", preferences.getLong("generation", 0) + 1).apply();
                File file = new File(context.getCacheDir(), "countdown-widgets");
                file.mkdirs();
                // A missing image file is not an error; delete's result is not checked.
                new File(file, widgetId + ".png").delete();
            }
        }
    }

    @Override
    public final void onDisabled(Context context) {
        Checks.checkNotNullParameter(context, "context");
        context.getSharedPreferences("countdown_widgets", 0);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] intArray = appWidgetManager.getAppWidgetIds(new ComponentName(context, CountdownAppWidgetProvider.class));
        Checks.checkNotNullExpressionValue(intArray, "getAppWidgetIds(...)");
        List listCopy = ArrayUtils.toList(intArray);
        int[] intArray2 = appWidgetManager.getAppWidgetIds(new ComponentName(context, CountdownSquareWidgetProvider.class));
        Checks.checkNotNullExpressionValue(intArray2, "getAppWidgetIds(...)");
        // Ids from both providers are merged and deduplicated; scheduled work is cancelled only
        // when neither has any widget left.
        int[] intArray3 = CollectionUtilsKt.toArray(CollectionUtilsKt.distinct(CollectionUtilsKt.plus(listCopy, ArrayUtils.toList(intArray2))));
        if (intArray3.length == 0) {
            WorkScheduler.get(context).cancel("countdown-periodic");
            WorkScheduler.get(context).cancel("countdown-refresh");
        }
    }

    @Override
    public final void onEnabled(Context context) {
        Checks.checkNotNullParameter(context, "context");
        CountdownWidgetScheduler.scheduleWidgetRefresh(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Checks.checkNotNullParameter(context, "context");
        Checks.checkNotNullParameter(intent, "intent");
        // super runs first so the standard update, delete and enable callbacks still dispatch.
        super.onReceive(context, intent);
        // Date, clock and time zone changes and app updates reschedule refreshes.
        List<String> asList = ArrayUtils.asList(new String[]{"android.intent.action.DATE_CHANGED", "android.intent.action.TIME_SET", "android.intent.action.TIMEZONE_CHANGED", "android.intent.action.MY_PACKAGE_REPLACED"});
        if (CollectionUtilsKt.contains(asList, intent.getAction())) {
            CountdownWidgetScheduler.scheduleWidgetRefresh(context);
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        Checks.checkNotNullParameter(context, "context");
        Checks.checkNotNullParameter(manager, "manager");
        Checks.checkNotNullParameter(ids, "ids");
        CountdownWidgetStore countdownWidgetStore = new CountdownWidgetStore(context);
        // Each widget is refreshed now, then future refreshes are scheduled.
        for (int widgetId : ids) {
            countdownWidgetStore.refreshWidget(widgetId, false);
        }
        CountdownWidgetScheduler.scheduleWidgetRefresh(context);
    }
}
