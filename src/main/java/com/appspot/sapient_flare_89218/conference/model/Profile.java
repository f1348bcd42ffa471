/*
 * Holds the signed-in user's profile as the API returns it, mapping each @Key field to the JSON
 * key of the same name. A field is null when the response leaves it out.
 */
package com.appspot.sapient_flare_89218.conference.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for Profile: The profile of the signed-in user.
 */
public final class Profile extends GenericJson {

  @Key
  private String displayName;

  /**
   * Comes only from the API response; the editable ProfileForm has no counterpart to this field.
   */
  @Key
  private String mainEmail;

  @Key
  private String teeShirtSize;

  /**
   * Conference keys the user will attend. It is null rather than empty when the key is absent.
   */
  @Key
  private List<String> conferenceKeysToAttend;

  public String getDisplayName() {
    return displayName;
  }

  public Profile setDisplayName(String displayName) {
    this.displayName = displayName;
    return this;
  }

  public String getMainEmail() {
    return mainEmail;
  }

  public Profile setMainEmail(String mainEmail) {
    this.mainEmail = mainEmail;
    return this;
  }

  public String getTeeShirtSize() {
    return teeShirtSize;
  }

  public Profile setTeeShirtSize(String teeShirtSize) {
    this.teeShirtSize = teeShirtSize;
    return this;
  }

  public List<String> getConferenceKeysToAttend() {
    return conferenceKeysToAttend;
  }

  public Profile setConferenceKeysToAttend(List<String> conferenceKeysToAttend) {
    this.conferenceKeysToAttend = conferenceKeysToAttend;
    return this;
  }
}
