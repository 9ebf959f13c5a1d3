package barcode.proto;

// An e-mail value of a barcode result; only its default instance is used
public final class Email
{
    private static final Email DEFAULT_INSTANCE = new Email();

    private Email() {
    }

    public static Email getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
