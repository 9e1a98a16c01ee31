// Stand-in for Flutter's io.flutter.embedding.engine.renderer.FlutterRenderer: hands out numbered
// SurfaceTextures that nothing draws.
package io.flutter.embedding.engine.renderer;

import android.graphics.SurfaceTexture;

import io.flutter.view.TextureRegistry;

import java.util.concurrent.atomic.AtomicLong;

public final class FlutterRenderer implements TextureRegistry {
    private final AtomicLong nextId = new AtomicLong();

    @Override public SurfaceTextureEntry createSurfaceTexture() {
        long id = nextId.getAndIncrement();
        SurfaceTexture texture = new SurfaceTexture((int) id);
        return new SurfaceTextureEntry() {
            @Override public SurfaceTexture surfaceTexture() {
                return texture;
            }

            @Override public long id() {
                return id;
            }

            @Override public void release() {
                texture.release();
            }
        };
    }
}
