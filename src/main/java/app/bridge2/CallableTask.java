/*
 * A single function object whose behavior is picked by the index given at construction, with each
 * branch acting on the shared FloatingPlayerOverlay. Index 0 loads and downsamples a bundled image
 * from the app's assets and returns the bitmap. Index 1 records which half of the screen the
 * overlay's center lies in, marks the overlay attached and repositions it. Index 2 rebuilds and
 * repositions the view, and any other index collapses an expanded overlay. Only branch 0 yields a
 * value other than Unit.
 */
package app.bridge2;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;

public final class CallableTask implements Function0 {
    public final int index;
    public final FloatingPlayerOverlay owner;
    
    public CallableTask(FloatingPlayerOverlay owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch(index) {
            case 0:
                Object result;
                try {
                    Bitmap bitmap = null;
                    AssetManager assets = this.owner.context.getAssets();
                    String key = "flutter_assets/assets/features/music/record.png";
                    InputStream input = assets.open(key);

                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A sample size of 4 keeps every fourth pixel in each direction, so a
                        // 400x400 image decodes to 100x100 and uses about a sixteenth of the
                        // memory.
                        options.inSampleSize = 4;
                        bitmap = BitmapFactory.decodeStream(input, null, options);
                    } catch (Throwable e) {
                        // On a decode failure the stream is closed with the failure attached, and
                        // the original throwable still propagates.
                        try {
                            throw e;
                        } finally {
                            CloseableKt.closeFinally(input, e);
                        }
                    }

                    // On the normal path the stream is closed here, and the bitmap is returned as
                    // decoded, which may be null if the data could not be decoded.
                    CloseableKt.closeFinally(input, null);
                    result = bitmap;
                } catch (IOException e) {
                    // An IOException from opening or closing the asset is rethrown unchecked,
                    // because invoke cannot declare checked exceptions.
                    throw rethrowUnchecked(e);
                }
             
                return result;
            case 1:
                FloatingPlayerOverlay overlay = this.owner;
                Pair screenSize = this.owner.getScreenSize();
                WindowManager.LayoutParams params = this.owner.layoutParams;
                // With x=100 and width=200, centerX is 200; on a 1080-wide screen 200 < 540, so
                // snapLeft becomes true.
                int centerX = params.x + (params.width / 2);
                Number screenWidth = (Number) screenSize.getFirst();
                overlay.snapLeft = centerX < screenWidth.intValue() / 2;
                this.owner.attached = true;
                this.owner.refreshPosition();
                return Unit.INSTANCE;
            case 2:
                this.owner.buildView();
                this.owner.refreshPosition();
                return Unit.INSTANCE;
            default:
                // Only an expanded overlay is rebuilt, so calling this on a collapsed overlay
                // changes nothing.
                if (this.owner.expanded) {
                    this.owner.expanded = false;
                    this.owner.buildView();
                    this.owner.refreshPosition();
                }

                return Unit.INSTANCE;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original checked exception is thrown
        // unchanged and the declared return value is never produced.
        throw (T) thrown;
    }
}
