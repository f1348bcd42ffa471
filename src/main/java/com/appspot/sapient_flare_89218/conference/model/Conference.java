/*
 * Holds one conference as the conference API returns it. It is a GenericJson whose @Key fields are
 * read from and written to JSON keys of the same names. Each setter returns the same object so
 * calls can be chained, and any field whose key was absent from the response stays null.
 */
package com.appspot.sapient_flare_89218.conference.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for Conference: A conference as the API answers it.
 */
public final class Conference extends GenericJson {

  @Key
  private String name;

  @Key
  private String description;

  /**
   * A list of topic names, which is null rather than empty when the response has no topics key.
   */
  @Key
  private List<String> topics;

  @Key
  private String city;

  /**
   * Uses the Google client DateTime, which the JSON parser reads from and writes as an RFC 3339
   * date-time string.
   */
  @Key
  private DateTime startDate;

  /**
   * The numeric fields are boxed Integers, so a missing key reads as null rather than 0 and
   * callers must check before unboxing.
   */
  @Key
  private Integer month;

  @Key
  private Integer maxAttendees;

  @Key
  private Integer seatsAvailable;

  @Key
  private String organizerDisplayName;

  /**
   * An opaque key string passed back to the API as it is; the code here does not interpret it.
   */
  @Key
  private String websafeKey;

  public String getName() {
    return name;
  }

  /**
   * Setters return this, so a conference can be built in one chained expression.
   */
  public Conference setName(String name) {
    this.name = name;
    return this;
  }

  public String getDescription() {
    return description;
  }

  public Conference setDescription(String description) {
    this.description = description;
    return this;
  }

  public List<String> getTopics() {
    return topics;
  }

  public Conference setTopics(List<String> topics) {
    this.topics = topics;
    return this;
  }

  public String getCity() {
    return city;
  }

  public Conference setCity(String city) {
    this.city = city;
    return this;
  }

  public DateTime getStartDate() {
    return startDate;
  }

  public Conference setStartDate(DateTime startDate) {
    this.startDate = startDate;
    return this;
  }

  public Integer getMonth() {
    return month;
  }

  public Conference setMonth(Integer month) {
    this.month = month;
    return this;
  }

  public Integer getMaxAttendees() {
    return maxAttendees;
  }

  public Conference setMaxAttendees(Integer maxAttendees) {
    this.maxAttendees = maxAttendees;
    return this;
  }

  public Integer getSeatsAvailable() {
    return seatsAvailable;
  }

  public Conference setSeatsAvailable(Integer seatsAvailable) {
    this.seatsAvailable = seatsAvailable;
    return this;
  }

  public String getOrganizerDisplayName() {
    return organizerDisplayName;
  }

  public Conference setOrganizerDisplayName(String organizerDisplayName) {
    this.organizerDisplayName = organizerDisplayName;
    return this;
  }

  public String getWebsafeKey() {
    return websafeKey;
  }

  public Conference setWebsafeKey(String websafeKey) {
    this.websafeKey = websafeKey;
    return this;
  }
}
