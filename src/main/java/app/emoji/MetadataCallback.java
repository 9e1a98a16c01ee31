package app.emoji;

import app.screen.dispatch.ConfigBuilder;

/** Told when the emoji metadata has loaded or failed to. */
public interface MetadataCallback {
    void onLoaded(ConfigBuilder metadataRepo);

    void onFailed(Throwable throwable);
}
