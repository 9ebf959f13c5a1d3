package barcode.proto;

// A geo point value of a barcode result
public final class GeoPoint
{
    private GeoPoint() {
    }
}
