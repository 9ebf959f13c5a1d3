package app.client;

import java.util.List;

public abstract class ClientInfoList {

  /**
   * Wraps the given list as it is. Nothing here copies it or checks it for null.
   */
  public static ClientInfoList of(List<BatchEntry> clients) {
    return new app.client.ClientInfoListImpl(clients);
  }

  /**
   * Builds a b5.a_2 from RequestEncoderConfig.CONFIG, with flag h set to true.
   */
  public static b5.a_2 createDefault() {
    return new d5.d_2()
        .g(RequestEncoderConfig.CONFIG)
        .h(true)
        .f();
  }

  public abstract List<BatchEntry> getClients();
}
