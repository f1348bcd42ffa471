/*
 * Carries only the two profile fields a client may change, the display name and shirt size. Fields
 * left null are not sent.
 */
package com.appspot.sapient_flare_89218.conference.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for ProfileForm: The changeable fields of a profile.
 */
public final class ProfileForm extends GenericJson {

  @Key
  private String displayName;

  @Key
  private String teeShirtSize;

  public String getDisplayName() {
    return displayName;
  }

  public ProfileForm setDisplayName(String displayName) {
    this.displayName = displayName;
    return this;
  }

  public String getTeeShirtSize() {
    return teeShirtSize;
  }

  public ProfileForm setTeeShirtSize(String teeShirtSize) {
    this.teeShirtSize = teeShirtSize;
    return this;
  }
}
