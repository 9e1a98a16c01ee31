package app.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import app.bridge2.ActivityHolder;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobTaskTest {
    @Test
    public void shareHandsTheImageToTheChooserThroughTheFileProvider() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);

        DartExecutor.Reply shared = new DartExecutor.Reply();
        new JobTask(new ActivityHolder(activity), png.toByteArray(), "分享至", shared, 5).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, shared.value);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.quatetra.azruiyoi.fileprovider", stream.getAuthority());

        DartExecutor.Reply refused = new DartExecutor.Reply();
        new JobTask(new ActivityHolder(activity), new byte[] {1, 2, 3}, "分享至", refused, 5).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SHARE_FAILED", refused.errorCode);
    }
}
