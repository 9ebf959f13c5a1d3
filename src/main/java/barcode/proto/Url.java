package barcode.proto;

// A URL value of a barcode result; only its default instance is used
public final class Url
{
    private static final Url DEFAULT_INSTANCE = new Url();

    private Url() {
    }

    public static Url getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
