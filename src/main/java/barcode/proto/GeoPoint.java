package barcode.proto;

// A geo point value of a barcode result
public final class GeoPoint
{
    private static final GeoPoint DEFAULT_INSTANCE = new GeoPoint();

    private GeoPoint() {
    }

    public static GeoPoint getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
