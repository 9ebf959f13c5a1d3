package barcode.proto;

// A Wi-Fi network value of a barcode result; only its default instance is used
public final class Wifi
{
    private static final Wifi DEFAULT_INSTANCE = new Wifi();

    private Wifi() {
    }

    public static Wifi getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
