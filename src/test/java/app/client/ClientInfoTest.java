/*
 * Checks ClientInfo's value behaviour on builder-made instances (equality, hashCode, toString) and
 * the JSON that the default ClientInfoList encoder writes for a batch of entries.
 */
package app.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Arrays;

import org.junit.Test;

public class ClientInfoTest {
    /**
     * Builds an ANDROID_FIREBASE client with SDK 35 and the given model, so two calls with one
     * model should be equal and calls with different models should not.
     */
    private static ClientInfo build(String model) {
        return ClientInfo.builder()
                .setClientType(ClientInfo.ClientType.ANDROID_FIREBASE)
                .setAndroidClientInfo(AndroidClientInfo.builder().setSdkVersion(35).setModel(model).build())
                .build();
    }

    @Test
    public void builtTwiceTheSameWayIsEqualWithTheSameHash() {
        assertEquals(build("Pixel"), build("Pixel"));
        assertEquals(build("Pixel").hashCode(), build("Pixel").hashCode());
        assertNotEquals(build("Pixel"), build("Other"));
        // toString prints every field, including the unset manufacturer as null.
        assertEquals("ClientInfo{clientType=ANDROID_FIREBASE, androidClientInfo=AndroidClientInfo{"
                + "sdkVersion=35, model=Pixel, manufacturer=null}}", build("Pixel").toString());
        // All fields null: the hash comment's figure.
        assertEquals(-721379959, ClientInfo.builder().build().hashCode());
    }

    @Test
    public void defaultEncoderWritesAListAsJson() {
        ClientInfoList list = ClientInfoList.of(Arrays.asList(
                BatchEntry.create(build("Pixel")),
                BatchEntry.create(ClientInfo.builder().setClientType(ClientInfo.ClientType.UNKNOWN).build())));
        // The encoder leaves null fields out: the first entry has no manufacturer key, and the
        // second entry, which has only a client type, has no androidClientInfo.
        assertEquals("{\"clients\":[{\"clientInfo\":{\"clientType\":\"ANDROID_FIREBASE\",\"androidClientInfo\":"
                + "{\"sdkVersion\":35,\"model\":\"Pixel\"}}},{\"clientInfo\":{\"clientType\":\"UNKNOWN\"}}]}",
                ClientInfoList.createDefault().encode(list));
    }
}
