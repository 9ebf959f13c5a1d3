// Stand-in for the Flutter engine's texture registry: hands out surface textures under increasing ids.
package io.flutter.view;

import android.graphics.SurfaceTexture;

import java.util.concurrent.atomic.AtomicLong;

public class TextureRegistry {
    public interface SurfaceTextureEntry {
        SurfaceTexture surfaceTexture();

        long id();
    }

    private final AtomicLong nextId = new AtomicLong();

    public SurfaceTextureEntry createSurfaceTexture() {
        long id = nextId.getAndIncrement();
        SurfaceTexture texture = new SurfaceTexture(0);
        return new SurfaceTextureEntry() {
            public SurfaceTexture surfaceTexture() {
                return texture;
            }

            public long id() {
                return id;
            }
        };
    }
}
