package encoding;

import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.Quirk;

/**
 * A quirk that encodes an image itself, for devices whose first plane is not usable as it is.
 */
public interface ImageEncoder extends Quirk {
    byte[] encode(ImageProxy image);
}
