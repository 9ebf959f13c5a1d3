package barcode.proto;

// The corner points of a barcode of a barcode result
public final class CornerPoints
{
    private static final CornerPoints DEFAULT_INSTANCE = new CornerPoints();

    private CornerPoints() {
    }

    public static CornerPoints getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
