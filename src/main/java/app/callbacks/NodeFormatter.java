package app.callbacks;

import android.app.Activity;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import kotlin.jvm.functions.Function1;

/**
 * A one-argument function picked by kind. Kind 1 (CameraLauncher) turns a cache file into a
 * content URI of the app's FileProvider, so the camera app may write to it.
 */
public final class NodeFormatter implements Function1 {
    public final int kind;
    public final Object owner;

    public NodeFormatter(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 1: {
                Activity activity = (Activity) this.owner;
                // The same authority DiagnosticExporter shares its files under.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", (File) value);
                return uri;
            }
            default:
                throw new UnsupportedOperationException("NodeFormatter kind " + this.kind);
        }
    }
}
