/*
 * WorkManager job that refreshes bound widgets. A static lock lets only one run in the process
 * proceed at a time. With no widget ids it succeeds at once. Otherwise it posts a BackgroundTask
 * to the main looper and blocks on a latch. It succeeds only if the latch opens within 90 seconds
 * and ok is set; otherwise it redraws each widget with flag true and returns Retry. The finally
 * posts a CallbackTask with the same refs whichever way it ends.
 */
package com.quatetra.azruiyoi;

import kotlin.jvm.internal.Ref.ObjectRef;

import app.bridge2.CountdownWidgetStore;
import app.bridge2.BackgroundTask;

import app.constraints.tracker.CallbackTask;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CountdownWidgetWorker extends Worker {
  public static final Object lock = new Object();

  public CountdownWidgetWorker(Context context, WorkerParameters parameters) {
    super(context, parameters);
  }

  @Override public final ListenableWorker.Result doWork() {
    try {
      synchronized (lock) {
        final CountdownWidgetStore store = new CountdownWidgetStore(getApplicationContext());
        // Returns before any main-thread task is posted, so the finally cleanup is not needed
        // here.
        if (store.getWidgetIds().length == 0) { return new ListenableWorker.Result.Success(Data.EMPTY); }
        android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
        CountDownLatch latch = new CountDownLatch(1);
        AtomicBoolean ok = new AtomicBoolean(false);
        final ObjectRef task = new ObjectRef();
        ObjectRef completion = new ObjectRef();
        handler.post(new BackgroundTask(this, latch, task, completion, ok, 0));
        try {
          // Waits up to 90 seconds for the refresh on the main thread.
          if (latch.await(90, TimeUnit.SECONDS) && ok.get()) {
            return new ListenableWorker.Result.Success(Data.EMPTY);
          }
          // Reached on timeout or when ok stays false.
          for (int widgetId : store.getWidgetIds()) {
            store.updateWidgetView(widgetId, true);
          }
          return new ListenableWorker.Result.Retry();
        } finally {
          // Runs on both the success and retry paths.
          handler.post(new CallbackTask(completion, 21, task));
        }
      }
    } catch (InterruptedException e) {
      // Interruption is rethrown unchecked instead of returning a result.
      throw sneakyThrow(e);
    }
  }

  // Rethrows a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
