package camera.protocol;

public class LoginKeyPair {
    public QosParams firstKey;
    public QosParams secondKey;

    public LoginKeyPair(QosParams k1, QosParams k2) {
        this.firstKey = k1;
        this.secondKey = k2;
    }

    public static byte[] combineKeys(QosParams k1, QosParams k2) {
        byte[] result = new byte[56];
        byte[] k1bytes = k1.toBytes();
        byte[] k2bytes = k2.toBytes();
        System.arraycopy(k1bytes, 0, result, 0, 28);
        System.arraycopy(k2bytes, 0, result, 28, 28);
        return result;
    }

    public byte[] toBytes() {
        return combineKeys(this.firstKey, this.secondKey);
    }
}
