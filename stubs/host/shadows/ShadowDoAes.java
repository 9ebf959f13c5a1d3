// Stand-in for DoAes' native P2P encryption (see the class comment).
package shadows;

import com.velrevia.AesCode.DoAes;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for DoAes' native P2P encryption: a plain link, so data passes unchanged and the
 * credential blocks hold the text itself.
 */
@Implements(DoAes.class)
public class ShadowDoAes {
    @Implementation
    protected static long P2PInitEDncrypt() {
        return 1L;
    }

    @Implementation
    protected static int InitMutex(long pointer) {
        return 0;
    }

    @Implementation
    protected static long P2PInitEDncryptpwd(long pointer, String uid, String password) {
        return 0L;
    }

    @Implementation
    protected static long P2PInitEDncryptpwdExt(long pointer, String uid, String password, String ip, int[] port) {
        return 0L;
    }

    @Implementation
    protected static long P2PEDncrypt2Ext(long pointer, int flag, String uid, String text, int len, int expire, byte[] out) {
        byte[] b = text.getBytes();
        System.arraycopy(b, 0, out, 0, Math.min(Math.min(len, b.length), out.length));
        return 0L;
    }

    @Implementation
    protected static long P2PPublicKey(long pointer, String password, String timeStamp, String fileName) {
        return 0L;
    }

    @Implementation
    protected static int P2PEDncrypt(long pointer, int flag, byte[] data, int len) {
        return 0;
    }

    @Implementation
    protected static int P2PEDncryptExt(long pointer, int flag, byte[] data, int len) {
        return 0;
    }
}
