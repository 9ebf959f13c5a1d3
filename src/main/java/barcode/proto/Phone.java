package barcode.proto;

// A phone number value of a barcode result; only its default instance is used
public final class Phone
{
    private static final Phone DEFAULT_INSTANCE = new Phone();

    private Phone() {
    }

    public static Phone getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
