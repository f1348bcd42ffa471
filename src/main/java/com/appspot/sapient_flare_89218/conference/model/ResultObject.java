/*
 * Holds the outcome of a payment call: a success flag and a message.
 */
package com.appspot.sapient_flare_89218.conference.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for ResultObject: The result of a payment.
 */
public final class ResultObject extends GenericJson {

  /**
   * A boxed Boolean, so a response without the key gives null, not false, and must be checked
   * before unboxing.
   */
  @Key
  private Boolean success;

  @Key
  private String message;

  public Boolean getSuccess() {
    return success;
  }

  public ResultObject setSuccess(Boolean success) {
    this.success = success;
    return this;
  }

  public String getMessage() {
    return message;
  }

  public ResultObject setMessage(String message) {
    this.message = message;
    return this;
  }
}
