package app.channel;

import java.util.concurrent.ThreadPoolExecutor;

import app.input.Q2_2;

// 回调结束后关闭线程池
public final class ShutdownCallback extends Q2_2 {

  public final Q2_2 delegate;
  public final ThreadPoolExecutor executor;

  public ShutdownCallback(Q2_2 callback, ThreadPoolExecutor executor) {
    this.delegate = callback;
    this.executor = executor;
  }

  /**
   * The executor is shut down after the delegate runs, even if the delegate throws. shutdown lets
   * already queued tasks finish.
   */
  @Override
  public final void a(Throwable exception) {
    final ThreadPoolExecutor resources = executor;
    try {
      delegate.a(exception);
    } finally {
      resources.shutdown(); // 关闭线程池
    }
  }

  @Override
  public final void b(D2.i_2 callback) {
    final ThreadPoolExecutor resources = executor;
    try {
      delegate.b(callback);
    } finally {
      resources.shutdown(); // 关闭线程池
    }
  }
}
