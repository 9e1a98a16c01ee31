/*
 * Wraps an EmojiCompat loader callback, forwarding each outcome to it and then shutting down the
 * given thread pool.
 */
package app.channel;

import java.util.concurrent.ThreadPoolExecutor;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.MetadataRepo;

// 回调结束后关闭线程池
public final class ShutdownCallback extends EmojiCompat.MetadataRepoLoaderCallback {

  /**
   * Receives every outcome first; the shutdown waits until this call returns or throws.
   */
  public final EmojiCompat.MetadataRepoLoaderCallback delegate;
  public final ThreadPoolExecutor executor;

  public ShutdownCallback(EmojiCompat.MetadataRepoLoaderCallback callback, ThreadPoolExecutor executor) {
    this.delegate = callback;
    this.executor = executor;
  }

  @Override
  public final void onFailed(Throwable exception) {
    final ThreadPoolExecutor resources = executor;
    // The finally block makes the shutdown run even when the delegate throws, and that exception
    // still propagates to the caller.
    try {
      delegate.onFailed(exception);
    } finally {
      resources.shutdown(); // 关闭线程池
    }
  }

  @Override
  public final void onLoaded(MetadataRepo callback) {
    final ThreadPoolExecutor resources = executor;
    try {
      delegate.onLoaded(callback);
    } finally {
      resources.shutdown(); // 关闭线程池
    }
  }
}
