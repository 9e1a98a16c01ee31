/*
 * Shows the camera preview in a TextureView and keeps it in step with the shared camera session in
 * CameraBridge.cameraSession. When the texture becomes available, a Surface is wrapped around it
 * and handed to the session as its fallback surface, and when the texture is destroyed it is taken
 * back. updateTransform sizes the buffer and builds the matrix that rotates, scales and centers
 * the frames. It runs when the texture appears or resizes, and a task is posted for it after
 * configuration changes. A session that is absent falls back to fixed default sizes.
 */
package app.bridge2;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import kotlin.jvm.internal.Intrinsics;
import app.task.RunnableTask;

public final class CameraPreviewView
        extends TextureView
        implements TextureView.SurfaceTextureListener {
    /**
     * Surface wrapped around the current SurfaceTexture; null until the texture is available and
     * again after it is destroyed, when it has been released.
     */
    public Surface surface;

    public CameraPreviewView(Context context) {
        super(context);
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int n, int n2) {
        Intrinsics.checkNotNullParameter(surfaceTexture, "texture");
        CameraController cameraController = CameraBridge.cameraSession;
        // The buffer takes the session's preview size, or 640x480 when no session exists, so
        // frames arrive at camera resolution whatever the view's size.
        int bufferWidth = cameraController != null ? cameraController.previewSize.getWidth() : 640;
        CameraController cameraController2 = CameraBridge.cameraSession;
        surfaceTexture.setDefaultBufferSize(bufferWidth, cameraController2 != null ? cameraController2.previewSize.getHeight() : 480);
        Surface surface = new Surface(surfaceTexture);
        CameraController cameraController3 = CameraBridge.cameraSession;
        // The comparison skips the handoff when the session already holds this surface, so no
        // restart happens for it.
        if (cameraController3 != null && cameraController3.fallbackSurface != surface) {
            cameraController3.fallbackSurface = surface;
            // An open camera has to be restarted to render into the new surface
            if (cameraController3.cameraDevice != null && !cameraController3.usePreviewSurface) {
                cameraController3.restartCapture(cameraController3.generation);
            }
        }
        this.surface = surface;
        this.updateTransform();
    }

    public final void updateTransform() {
        // Returns before layout, when a zero width or height would make the scale ratios divide by
        // zero.
        if (this.getWidth() <= 0 || this.getHeight() <= 0) {
            return;
        }
        SurfaceTexture surfaceTexture = this.getSurfaceTexture();
        if (surfaceTexture != null) {
            CameraController cameraController = CameraBridge.cameraSession;
            int bufferWidth = cameraController != null ? cameraController.previewSize.getWidth() : 640;
            CameraController cameraController2 = CameraBridge.cameraSession;
            surfaceTexture.setDefaultBufferSize(bufferWidth, cameraController2 != null ? cameraController2.previewSize.getHeight() : 480);
        }
        int n6 = this.getWidth();
        int n7 = this.getHeight();
        CameraController cameraController = CameraBridge.cameraSession;
        // Preview info is read three times, and with no session the defaults are 480x640 with no
        // rotation, a portrait frame unlike the 640x480 buffer default.
        int n = cameraController != null ? cameraController.computePreviewInfo().width : 480;
        CameraController cameraController2 = CameraBridge.cameraSession;
        int n8 = cameraController2 != null ? cameraController2.computePreviewInfo().height : 640;
        CameraController cameraController3 = CameraBridge.cameraSession;
        int n3 = cameraController3 != null ? cameraController3.computePreviewInfo().rotationDegrees : 0;
        Matrix matrix = new Matrix();
        if (n6 > 0 && n7 > 0) {
            float f = (float) n6;
            float f2 = (float) n7;
            // Example: view 1080x1920, preview 480x640, rotation 90. The scale is 0.444 by 0.333,
            // mapping the view rect to 480x640, and the rotation turns it to 640x480.
            matrix.setScale((float) n / f, (float) n8 / f2);
            matrix.postRotate((float) n3);
            RectF rectF = new RectF(0.0f, 0.0f, f, f2);
            matrix.mapRect(rectF);
            // Moves the rotated rect back to the origin, since rotating about (0,0) leaves part of
            // it at negative coordinates.
            matrix.postTranslate(-rectF.left, -rectF.top);
            // Scale up so the rotated preview fills the view, then center it
            float f3 = Math.max(f / rectF.width(), f2 / rectF.height());
            matrix.postScale(f3, f3);
            // In the example the fill factor is max(1080/640, 1920/480) = 4, giving 2560x1920 and
            // an x shift of (1080-2560)/2 = -740, so the sides are cropped equally.
            matrix.postTranslate((f - rectF.width() * f3) / 2.0f, (f2 - rectF.height() * f3) / 2.0f);
        }
        this.setTransform(matrix);
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int n, int n2) {
        Intrinsics.checkNotNullParameter(surfaceTexture, "texture");
        this.updateTransform();
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Intrinsics.checkNotNullParameter(surfaceTexture, "texture");
        // Clearing the fallback surface makes an open camera that is not using the preview surface
        // restart without a target it can no longer draw to.
        CameraController cameraController = CameraBridge.cameraSession;
        if (cameraController != null && cameraController.fallbackSurface != null) {
            cameraController.fallbackSurface = null;
            if (cameraController.cameraDevice != null && !cameraController.usePreviewSurface) {
                cameraController.restartCapture(cameraController.generation);
            }
        }
        // Released here because this view created the Surface.
        Surface surface = this.surface;
        if (surface != null) {
            surface.release();
        }
        this.surface = null;
        this.setSurfaceTextureListener(null);
        // Returning true tells TextureView that no more rendering will go to the SurfaceTexture,
        // so the view releases it.
        return true;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        Intrinsics.checkNotNullParameter(surfaceTexture, "texture");
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        Intrinsics.checkNotNullParameter(configuration, "newConfig");
        super.onConfigurationChanged(configuration);
        // Posted rather than run inline, so it runs on the UI thread once this callback has
        // returned.
        this.post(new RunnableTask(7, this));
    }
}
