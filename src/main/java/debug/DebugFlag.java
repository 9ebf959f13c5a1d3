package debug;

/**
 * Debug switch and the frame buffer size for a stream width.
 */
public final class DebugFlag {
    public static volatile boolean enabled = false;

    private DebugFlag() {}

    /** Bytes to hold one received frame: larger pictures get larger buffers. */
    public static int frameBufferSize(int width) {
        if (width > 1920) {
            return 2 * 1024 * 1024;
        }
        return width > 1280 ? 1024 * 1024 : 512 * 1024;
    }
}
