package barcode.proto;

// An SMS value of a barcode result; only its default instance is used
public final class Sms
{
    private static final Sms DEFAULT_INSTANCE = new Sms();

    private Sms() {
    }

    public static Sms getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
