/*
 * Schedules refresh work for the countdown widgets, but only when at least one widget of either
 * provider exists. It gathers the ids of both providers, and if any remain after removing
 * duplicates it enqueues a one-time refresh named "countdown-refresh" and a 30-minute periodic job
 * named "countdown-periodic", both running CountdownWidgetWorker. Both use KEEP, so repeated calls
 * do not replace a job already queued under the same name.
 */
package app.input;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.quatetra.azruiyoi.CountdownAppWidgetProvider;
import com.quatetra.azruiyoi.CountdownSquareWidgetProvider;
import com.quatetra.azruiyoi.CountdownWidgetWorker;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import androidx.work.PeriodicWorkRequest;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.Logger;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.OneTimeWorkRequest;

public abstract class CountdownWidgetScheduler {
    public static void scheduleWidgetRefresh(Context context) {
        context.getSharedPreferences("countdown_widgets", 0);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName provider1 = new ComponentName(context, CountdownAppWidgetProvider.class);
        ComponentName provider2 = new ComponentName(context, CountdownSquareWidgetProvider.class);
        int[] ids = manager.getAppWidgetIds(provider1);
        List appWidgetIds = ArraysKt.toList(ids);
        ids = manager.getAppWidgetIds(provider2);
        // The two id lists are joined, and the result of distinct is checked only for being empty.
        List all = CollectionsKt.plus(appWidgetIds, ArraysKt.toList(ids));
        if (!(CollectionsKt.toIntArray(CollectionsKt.distinct(all)).length == 0)) {
            WorkManagerImpl scheduler = WorkManagerImpl.getInstance(context);
            List<OneTimeWorkRequest> refreshRequests = Collections.singletonList((new OneTimeWorkRequest.Builder(CountdownWidgetWorker.class)).build());
            scheduler.enqueueUniqueWork("countdown-refresh", ExistingWorkPolicy.KEEP, refreshRequests);
            TimeUnit unit = TimeUnit.MINUTES;
            // 30 minutes is 1800000 ms, which is used below as both interval and flex.
            long toMillis = unit.toMillis(30L);
            // 900000 ms is the shortest period allowed.
            String warning = unit.toMillis(30L) < 900000L ? "Interval duration lesser than minimum allowed value; Changed to 900000" : null;
            if (warning != null) {
                Logger.get().warning(Logger.tagWithPrefix("WorkSpec"), warning);
            }

            // Interval and flex are each raised to at least 900000 ms. Here both are 1800000 ms,
            // so flex spans the full interval.
            PeriodicWorkRequest.Builder builder = new PeriodicWorkRequest.Builder(CountdownWidgetWorker.class, toMillis < 900000L ? 900000L : toMillis, TimeUnit.MILLISECONDS, toMillis < 900000L ? 900000L : toMillis, TimeUnit.MILLISECONDS);
            scheduler.enqueueUniquePeriodicWork("countdown-periodic", ExistingPeriodicWorkPolicy.KEEP, builder.build());
        }
    }
}
