/*
 * Concrete ClientInfo used by builder(). The builder gathers the two fields, and build() passes
 * them to the private constructor. Equality, hashing and the string form are all derived from
 * those same two fields, and each of them accepts null.
 */
package app.client;

final class ClientInfoImpl extends ClientInfo {
  private final ClientType clientType;
  private final AndroidClientInfo androidClientInfo;

  private ClientInfoImpl(ClientType clientType,
      AndroidClientInfo androidClientInfo) {
    this.clientType = clientType;
    this.androidClientInfo = androidClientInfo;
  }

  @Override
  public AndroidClientInfo getAndroidClientInfo() {
    return androidClientInfo;
  }

  @Override
  public ClientType getClientType() {
    return clientType;
  }

  /**
   * Matches any ClientInfo through its getters, not only this class, and counts two null fields as
   * equal.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    } else if (o instanceof ClientInfo) {
      ClientInfo that = (ClientInfo) o;
      return ((this.clientType == null) ? (that.getClientType() == null)
          : this.clientType.equals(that.getClientType())) && ((this.androidClientInfo == null)
          ? (that.getAndroidClientInfo() == null)
          : this.androidClientInfo.equals(that.getAndroidClientInfo()));
    } else {
      return false;
    }
  }

  /**
   * Starts at 1000003, XORs in the first field's hash, multiplies by 1000003, then XORs in the
   * second; a null field adds 0, so equal objects hash alike.
   */
  @Override
  public int hashCode() {
    int h$ = 1000003;
    h$ ^= (clientType == null) ? 0 : clientType.hashCode();
    h$ *= 1000003;
    h$ ^= (androidClientInfo == null) ? 0 : androidClientInfo.hashCode();
    return h$;
  }

  @Override
  public String toString() {
    return "ClientInfo{"
        + "clientType=" + clientType + ", "
        + "androidClientInfo=" + androidClientInfo
        + "}";
  }

  /**
   * Mutable builder whose fields stay null until set; build() does not check them, so the result
   * may carry nulls.
   */
  static final class ClientInfoBuilderImpl extends Builder {
    private ClientType clientType;
    private AndroidClientInfo androidClientInfo;

    ClientInfoBuilderImpl() {
    }

    @Override
    public ClientInfo build() {
      return new ClientInfoImpl(
          clientType,
          androidClientInfo);
    }

    /**
     * Returns this so setters can be chained before build().
     */
    @Override
    public Builder setAndroidClientInfo(AndroidClientInfo androidClientInfo) {
      this.androidClientInfo = androidClientInfo;
      return this;
    }

    @Override
    public Builder setClientType(ClientType clientType) {
      this.clientType = clientType;
      return this;
    }
  }
}
