// Stand-in for emoji2's FontRequestEmojiCompatConfig.FontRequestMetadataLoader under its obfuscated
// name (O.p_2): the lock n, the loading executor p and load as a(callback). The served loader keeps
// these private; a(callback) hands the executor to the served config and loads through its loader.
package O;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;

public final class p_2 {
    public final Object n = new Object();
    public Executor p;
    private final FontRequestEmojiCompatConfig config;

    public p_2(FontRequestEmojiCompatConfig config) {
        this.config = config;
    }

    public void a(EmojiCompat.MetadataRepoLoaderCallback callback) {
        synchronized (n) {
            if (p != null) config.setLoadingExecutor(p);
        }
        final EmojiCompat.MetadataRepoLoader loader;
        try {
            final Method getter = EmojiCompat.Config.class.getDeclaredMethod("getMetadataRepoLoader");
            getter.setAccessible(true);
            loader = (EmojiCompat.MetadataRepoLoader) getter.invoke(config);
        } catch (ReflectiveOperationException e) {
            callback.onFailed(e);
            return;
        }
        loader.load(callback);
    }
}
