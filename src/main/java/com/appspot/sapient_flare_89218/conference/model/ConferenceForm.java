/*
 * Carries the fields a client sends to create a conference, serialised to JSON under the same key
 * names. Fields left null are not sent, and setters return the form so calls can be chained.
 */
package com.appspot.sapient_flare_89218.conference.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for ConferenceForm: The data of a new conference.
 */
public final class ConferenceForm extends GenericJson {

  @Key
  private String name;

  @Key
  private String description;

  /**
   * Null and an empty list differ here: a null list is left out of the JSON, while an empty one is
   * sent.
   */
  @Key
  private List<String> topics;

  @Key
  private String city;

  /**
   * Sent as an RFC 3339 date-time string by the Google client DateTime.
   */
  @Key
  private DateTime startDate;

  /**
   * A boxed Integer, so an unset limit stays null and is left out of the request instead of being
   * sent as 0.
   */
  @Key
  private Integer maxAttendees;

  public String getName() {
    return name;
  }

  public ConferenceForm setName(String name) {
    this.name = name;
    return this;
  }

  public String getDescription() {
    return description;
  }

  public ConferenceForm setDescription(String description) {
    this.description = description;
    return this;
  }

  public List<String> getTopics() {
    return topics;
  }

  public ConferenceForm setTopics(List<String> topics) {
    this.topics = topics;
    return this;
  }

  public String getCity() {
    return city;
  }

  public ConferenceForm setCity(String city) {
    this.city = city;
    return this;
  }

  public DateTime getStartDate() {
    return startDate;
  }

  public ConferenceForm setStartDate(DateTime startDate) {
    this.startDate = startDate;
    return this;
  }

  public Integer getMaxAttendees() {
    return maxAttendees;
  }

  public ConferenceForm setMaxAttendees(Integer maxAttendees) {
    this.maxAttendees = maxAttendees;
    return this;
  }
}
