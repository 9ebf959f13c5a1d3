/*
 * Keeps the list of batch entries passed to its constructor and returns that same reference from
 * getClients.
 */
package app.client;

import java.util.List;

final class ClientInfoListImpl extends ClientInfoList {
  private final List<BatchEntry> clients;

  ClientInfoListImpl(List<BatchEntry> clients) {
    this.clients = clients;
  }

  @Override
  public List<BatchEntry> getClients() {
    return clients;
  }
}
