package com.bradato.sdk.transport;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

/**
 * Defines a transport of the platform: the transport, configured by its bean properties. In JSON
 * the transport's class name stands beside it as {@code className}, so the configuration is read
 * back into an instance of that class.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE)
public class TransportDefinition {

  /**
   * EXTERNAL_PROPERTY writes className beside transport in this object, e.g.
   * {"transport":{...},"className":"a.b.MyTransport"}.
   */
  @JsonProperty
  @JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.EXTERNAL_PROPERTY, property = "className")
  private Transport<?, ?> transport;

  /**
   * The no-argument constructor lets Jackson create the definition before setting the transport
   * field.
   */
  public TransportDefinition() {
  }

  public TransportDefinition(Transport<?, ?> transport) {
    this.transport = transport;
  }

  /**
   * @return the class name of the transport, which keys the definition in its store
   */
  public String getClassName() {
    // A definition with no transport throws NullPointerException here.
    return transport.getClass().getName();
  }

  public Transport<?, ?> getTransport() {
    return transport;
  }

  public void setTransport(Transport<?, ?> transport) {
    this.transport = transport;
  }

  /**
   * Equality and hash depend on the transport alone, so two definitions without a transport are
   * equal.
   */
  @Override
  public int hashCode() {
    return Objects.hashCode(transport);
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof TransportDefinition && Objects.equals(transport, ((TransportDefinition) obj).transport);
  }
}
