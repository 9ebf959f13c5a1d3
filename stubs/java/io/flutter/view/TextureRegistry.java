// Stand-in for the Flutter engine's texture registry: hands out surface textures under increasing ids.
package io.flutter.view;

import android.graphics.SurfaceTexture;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class TextureRegistry {
    public interface SurfaceTextureEntry {
        SurfaceTexture surfaceTexture();

        long id();

        void release();
    }

    private final AtomicLong nextId = new AtomicLong();
    /** The ids of the textures made and not yet released. */
    public final Set<Long> registered = ConcurrentHashMap.newKeySet();

    public SurfaceTextureEntry createSurfaceTexture() {
        long id = nextId.getAndIncrement();
        SurfaceTexture texture = new SurfaceTexture(0);
        registered.add(id);
        return new SurfaceTextureEntry() {
            public SurfaceTexture surfaceTexture() {
                return texture;
            }

            public long id() {
                return id;
            }

            public void release() {
                registered.remove(id);
                texture.release();
            }
        };
    }
}
