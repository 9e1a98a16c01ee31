/*
 * State shared by the channel handler and the plugin: a single-thread executor, a Handler on the
 * main looper, the AtomicLong counter that StaleCheck compares against, and the loaded
 * OfflineTranslator with its model path. resolveSafePath admits only existing directories below
 * one of two app directories. release closes the loaded translator and forgets it.
 */
package app.translation;

import kotlin.text.StringsKt;

import io.flutter.plugin.common.MethodChannel;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class TranslatorService {
  public final Context context; public final ExecutorService executor;
  public final Handler mainHandler;
  public final AtomicLong pendingCount = new AtomicLong();
  /**
   * volatile, because the plugin reads this from its detach callback to cancel a running
   * translation.
   */
  public volatile OfflineTranslator session;
  public MethodChannel channel; public String modelPath;

  public TranslatorService(Context context) {
    this.context = context;
    this.executor = Executors.newSingleThreadExecutor();
    this.mainHandler = new Handler(Looper.getMainLooper());
  }

  // Accepts only directories inside the app's files or "flutter" directory.
  public final File resolveSafePath(String path) throws IOException {
    if (path == null) {
      throw new IllegalArgumentException("Required value was null.");
    }
    // Canonicalizing first resolves ".." and symbolic links, so the prefix test applies to the
    // real location.
    File canona = new File(path).getCanonicalFile();
    List allowedProviders = CollectionsKt.listOf(new File[]{this.context.getFilesDir(), this.context.getDir("flutter", 0)});

    Iterator iterator = allowedProviders.iterator();

    while (iterator.hasNext()) {
      File permitted = (File)iterator.next();
      String cpath = canona.getPath();
      Intrinsics.checkNotNullExpressionValue(cpath, "getPath(...)");
      // The appended separator means only paths strictly below a root pass. Example: with root
      // a/files, both a/files itself and a/files2/m fail.
      if (!StringsKt.startsWith(cpath, permitted.getCanonicalPath() + File.separator, false)) {
        continue;
      }
      // A path under an allowed root that is not an existing directory fails at once, without
      // trying the other root.
      if (!canona.isDirectory()) {
        throw new IllegalArgumentException("Failed requirement.".toString());
      }
      return canona;
    }
    throw new IllegalArgumentException("Failed requirement.".toString());
  }

  /**
   * Works whether or not anything is loaded. Both fields are cleared after close, so no closed
   * translator is left referenced.
   */
  public final void release() {
    OfflineTranslator localtranslator = this.session;
    if (localtranslator != null) {
      localtranslator.close();
    }
    this.session = null;
    this.modelPath = null;
  }

}
