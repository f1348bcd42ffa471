package com.appspot.sapient_flare_89218.conference.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for Announcement: a message for every user, e.g. the nearly sold out conferences.
 */
public final class Announcement extends GenericJson {

  /**
   * This field maps to the JSON key message and stays null when the response has none.
   */
  @Key
  private String message;

  public String getMessage() {
    return message;
  }

  public Announcement setMessage(String message) {
    this.message = message;
    return this;
  }
}
