/*
 * Registers one object encoder per class of the client info tree with a Firebase encoder config. A
 * list writes its clients, an entry writes its client info, a client info writes its type and
 * device part, and the device part writes its three fields. Nested values go through ctx.add,
 * which encodes them with the encoders registered here. CONFIG is the single shared instance,
 * because the constructor is private.
 */
package app.client;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.config.Configurator;
import com.google.firebase.encoders.config.EncoderConfig;

/**
 * Registers an encoder for each class of a ClientInfoList. Encoders are looked up by the
 * object's own class, so the implementation classes are registered too.
 */
public final class RequestEncoderConfig implements Configurator {
  public static final Configurator CONFIG = new RequestEncoderConfig();

  private RequestEncoderConfig() {
  }

  @Override
  public void configure(EncoderConfig<?> cfg) {
    // The lambda takes the abstract ClientInfoList, so getClients dispatches to the implementation
    // that was registered.
    cfg.registerEncoder(ClientInfoListImpl.class,
        (ClientInfoList value, ObjectEncoderContext ctx) ->
            ctx.add(FieldDescriptor.of("clients"), value.getClients()));
    cfg.registerEncoder(BatchEntry.class,
        (BatchEntry value, ObjectEncoderContext ctx) ->
            ctx.add(FieldDescriptor.of("clientInfo"), value.getClientInfo()));
    cfg.registerEncoder(ClientInfoImpl.class,
        (ClientInfo value, ObjectEncoderContext ctx) ->
            ctx.add(FieldDescriptor.of("clientType"), value.getClientType())
                .add(FieldDescriptor.of("androidClientInfo"), value.getAndroidClientInfo()));
    cfg.registerEncoder(AndroidClientInfo.class,
        (AndroidClientInfo value, ObjectEncoderContext ctx) ->
            ctx.add(FieldDescriptor.of("sdkVersion"), value.getSdkVersion())
                .add(FieldDescriptor.of("model"), value.getModel())
                .add(FieldDescriptor.of("manufacturer"), value.getManufacturer()));
  }
}
