/*
 * Value holding a client type and Android client details. Instances come from builder(), which
 * returns the package's own implementation; callers set fields on it and then call build().
 */
package app.client;

public abstract class ClientInfo {

  public static Builder builder() {
    return new ClientInfoImpl.ClientInfoBuilderImpl();
  }

  /**
   * Each constant carries a fixed numeric code, 0 for UNKNOWN and 23 for ANDROID_FIREBASE.
   */
  public enum ClientType {
    UNKNOWN(0),

    ANDROID_FIREBASE(23);

    private final int value;

    ClientType(int value) {
      this.value = value;
    }

  }

  public abstract AndroidClientInfo getAndroidClientInfo();

  public abstract ClientInfo.ClientType getClientType();

  public abstract static class Builder {
    public abstract ClientInfo build();

    public abstract Builder setAndroidClientInfo(
        AndroidClientInfo value);

    public abstract Builder setClientType(
        ClientType value);
  }
}
