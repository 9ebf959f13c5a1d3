/*
 * Pairs two QosParams and serializes them as 56 bytes: the first 28 bytes of stats, then the first
 * 28 bytes of current.
 */
package camera.protocol;

public class QosStatsPair {
    public QosParams stats;
    public QosParams current;

    public QosStatsPair(QosParams k1, QosParams k2) {
        this.stats = k1;
        this.current = k2;
    }

    public static byte[] combine(QosParams k1, QosParams k2) {
        // Each toBytes result must be at least 28 bytes long, or arraycopy throws.
        byte[] result = new byte[56];
        byte[] k1bytes = k1.toBytes();
        byte[] k2bytes = k2.toBytes();
        System.arraycopy(k1bytes, 0, result, 0, 28);
        System.arraycopy(k2bytes, 0, result, 28, 28);
        return result;
    }

    public byte[] toBytes() {
        return combine(this.stats, this.current);
    }
}
