package barcode.proto;

// Marks the package's builder constructors; never made, callers pass null
final class BuilderToken
{
    private BuilderToken() {
    }
}
