package com.appspot.sapient_flare_89218.conference.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for ClientTokenRequestForm: Asks for a client token for the payment form.
 */
public final class ClientTokenRequestForm extends GenericJson {

  /**
   * While null, this field is left out of the request JSON entirely.
   */
  @Key
  private String customerId;

  public String getCustomerId() {
    return customerId;
  }

  public ClientTokenRequestForm setCustomerId(String customerId) {
    this.customerId = customerId;
    return this;
  }
}
