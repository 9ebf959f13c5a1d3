/*
 * Builds a login request: a 4-byte type followed by the Base64 text, without line wrapping, of
 * user and pass joined by a colon, sized to exactly 4 plus the encoded length.
 */
package camera.protocol;

import android.util.Base64;
import util.Logger;
import util.ByteUtils;

public class LoginPayload {
    public static byte[] buildLoginPacket(int type, String user, String pass) {
        byte[] packet = new byte[1000];
        String userPass = user + ":" + pass;
        byte[] typeBytes = ByteUtils.intToBytes(type);
        System.arraycopy(typeBytes, 0, packet, 0, 4);

        // Credentials longer than 512 bytes in the default charset return the whole 1000-byte
        // buffer with only the type filled in.
        if (userPass.getBytes().length > 512) {
            return packet;
        }

        byte[] encoded = Base64.encode(userPass.getBytes(), Base64.NO_WRAP);
        if (encoded.length > 1000) {
            return packet;
        }

        // Logs the user name only.
        Logger.log("HI_P2P_LOGIN_INFO：" + user, 1, 0);
        System.arraycopy(encoded, 0, packet, 4, encoded.length);

        // For example, "a:b" is 3 bytes, encodes to 4 characters and yields an 8-byte result.
        byte[] result = new byte[encoded.length + 4];
        System.arraycopy(packet, 0, result, 0, encoded.length + 4);
        return result;
    }
}
