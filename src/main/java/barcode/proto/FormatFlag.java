package barcode.proto;

// Barcode format enum: numbers 0..13 (unknown, Code 128, Code 39, Code 93, Codabar, Data Matrix,
// EAN-13, EAN-8, ITF, QR Code, UPC-A, UPC-E, PDF417, Aztec) map to values 1..14, others to 0
final class FormatFlag
{
    private static final int COUNT = 14;

    private FormatFlag() {
    }

    static int fromNumber(final int n) {
        return (n >= 0 && n < COUNT) ? n + 1 : 0;
    }
}
