/*
 * Waits for a Future even when interrupted. get is retried after each InterruptedException, and
 * the interrupt flag is restored before returning or throwing. Any other Throwable, such as
 * ExecutionException, is rethrown unchanged.
 */
package app.input;

import java.util.concurrent.Future;

public abstract class FutureUtils {

    public static Object getUninterruptibly(Future future) {
        int interrupted = 0;
        while (true) {
            try {
                Object result = future.get();
                if (interrupted != 0) {
                    Thread.currentThread().interrupt();
                }
                return result;
            } catch (InterruptedException e) {
                interrupted = 1;
            } catch (Throwable th) {
                if (interrupted != 0) {
                    Thread.currentThread().interrupt();
                }
                throw FutureUtils.<RuntimeException>sneakyThrow(th);
            }
        }
    }

    // Rethrows checked exceptions such as ExecutionException without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original Throwable is thrown as is without a
        // ClassCastException.
        throw (T) thrown;
    }
}
