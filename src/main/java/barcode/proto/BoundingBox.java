package barcode.proto;

// The bounding box of a barcode of a barcode result; only its default instance is used
public final class BoundingBox
{
    private static final BoundingBox DEFAULT_INSTANCE = new BoundingBox();

    private BoundingBox() {
    }

    public static BoundingBox getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
