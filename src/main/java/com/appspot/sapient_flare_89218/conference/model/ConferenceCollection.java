/*
 * Wraps the list of conferences in a response; items is null when the response has no items key,
 * so callers check before iterating.
 */
package com.appspot.sapient_flare_89218.conference.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for ConferenceCollection: A list of conferences.
 */
public final class ConferenceCollection extends GenericJson {

  @Key
  private List<Conference> items;

  public List<Conference> getItems() {
    return items;
  }

  public ConferenceCollection setItems(List<Conference> items) {
    this.items = items;
    return this;
  }
}
