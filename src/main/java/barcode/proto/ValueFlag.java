package barcode.proto;

// Barcode value type enum: numbers 0..12 (unknown, contact info, e-mail, ISBN, phone, product,
// SMS, text, URL, Wi-Fi, geo point, calendar event, driver licence) map to values 1..13, others to 0
final class ValueFlag
{
    private static final int COUNT = 13;

    private ValueFlag() {
    }

    static int fromNumber(final int n) {
        return (n >= 0 && n < COUNT) ? n + 1 : 0;
    }
}
