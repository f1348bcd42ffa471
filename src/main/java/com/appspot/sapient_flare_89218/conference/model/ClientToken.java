package com.appspot.sapient_flare_89218.conference.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for ClientToken: A client token for the payment form.
 */
public final class ClientToken extends GenericJson {

  /**
   * This field maps to the JSON key clientToken and stays null when the response leaves it out.
   */
  @Key
  private String clientToken;

  public String getClientToken() {
    return clientToken;
  }

  public ClientToken setClientToken(String clientToken) {
    this.clientToken = clientToken;
    return this;
  }
}
