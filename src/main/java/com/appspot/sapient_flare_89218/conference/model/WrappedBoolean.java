package com.appspot.sapient_flare_89218.conference.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for WrappedBoolean: A boolean result of the API.
 */
public final class WrappedBoolean extends GenericJson {

  /**
   * This is null when the response omits result, so check it before unboxing.
   */
  @Key
  private Boolean result;

  public Boolean getResult() {
    return result;
  }

  public WrappedBoolean setResult(Boolean result) {
    this.result = result;
    return this;
  }
}
