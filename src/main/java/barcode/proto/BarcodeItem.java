package barcode.proto;

// One item of a barcode result's item list
public final class BarcodeItem
{
}
