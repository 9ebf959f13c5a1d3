/*
 * Holds an immutable device description made of an SDK version, a model and a manufacturer. It is
 * built through a mutable Builder whose setters each return the builder, so calls can be chained.
 * build() passes the builder's current three values to a new instance, so setter calls made
 * afterwards don't change instances already built. equals, hashCode and toString all use the same
 * three fields.
 */
package app.client;

import java.util.Objects;

/**
 * The device part of a ClientInfo. Unset fields stay null.
 */
public final class AndroidClientInfo {
  private final Integer sdkVersion;
  private final String model;
  private final String manufacturer;

  private AndroidClientInfo(Integer sdkVersion, String model, String manufacturer) {
    this.sdkVersion = sdkVersion;
    this.model = model;
    this.manufacturer = manufacturer;
  }

  public static Builder builder() {
    return new Builder();
  }

  public Integer getSdkVersion() {
    return sdkVersion;
  }

  public String getModel() {
    return model;
  }

  public String getManufacturer() {
    return manufacturer;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    } else if (o instanceof AndroidClientInfo) {
      AndroidClientInfo that = (AndroidClientInfo) o;
      // Objects.equals treats two nulls as equal, so two instances with the same unset fields
      // compare equal, and hashCode uses the same fields so they also hash alike.
      return Objects.equals(sdkVersion, that.sdkVersion) && Objects.equals(model, that.model)
          && Objects.equals(manufacturer, that.manufacturer);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    return Objects.hash(sdkVersion, model, manufacturer);
  }

  @Override
  public String toString() {
    return "AndroidClientInfo{"
        + "sdkVersion=" + sdkVersion + ", "
        + "model=" + model + ", "
        + "manufacturer=" + manufacturer
        + "}";
  }

  /**
   * Fields start null, so any setter left uncalled gives a null field in the built instance.
   */
  public static final class Builder {
    private Integer sdkVersion;
    private String model;
    private String manufacturer;

    public AndroidClientInfo build() {
      return new AndroidClientInfo(sdkVersion, model, manufacturer);
    }

    public Builder setSdkVersion(Integer value) {
      this.sdkVersion = value;
      return this;
    }

    public Builder setModel(String value) {
      this.model = value;
      return this;
    }

    public Builder setManufacturer(String value) {
      this.manufacturer = value;
      return this;
    }
  }
}
