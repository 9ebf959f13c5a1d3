package barcode.proto;

// A driver licence value of a barcode result; only its default instance is used
public final class DriverLicense
{
    private static final DriverLicense DEFAULT_INSTANCE = new DriverLicense();

    private DriverLicense() {
    }

    public static DriverLicense getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
