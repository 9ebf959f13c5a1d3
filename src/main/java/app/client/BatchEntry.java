package app.client;

/**
 * One entry of a ClientInfoList: the client that the batch was sent from.
 */
public final class BatchEntry {
  private final ClientInfo clientInfo;

  private BatchEntry(ClientInfo clientInfo) {
    this.clientInfo = clientInfo;
  }

  public static BatchEntry create(ClientInfo clientInfo) {
    return new BatchEntry(clientInfo);
  }

  public ClientInfo getClientInfo() {
    return clientInfo;
  }
}
