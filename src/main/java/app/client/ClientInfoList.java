/*
 * Wraps a list of BatchEntry clients through of(), which returns ClientInfoListImpl. It also
 * supplies a JSON encoder configured from RequestEncoderConfig for encoding these objects.
 */
package app.client;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

import java.util.List;

public abstract class ClientInfoList {

  public static ClientInfoList of(List<BatchEntry> clients) {
    return new app.client.ClientInfoListImpl(clients);
  }

  /**
   * Builds a JSON DataEncoder from RequestEncoderConfig.CONFIG that leaves out null values.
   */
  public static DataEncoder createDefault() {
    return new JsonDataEncoderBuilder()
        .configureWith(RequestEncoderConfig.CONFIG)
        .ignoreNullValues(true)
        .build();
  }

  public abstract List<BatchEntry> getClients();
}
