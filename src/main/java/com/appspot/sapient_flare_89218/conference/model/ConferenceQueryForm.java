package com.appspot.sapient_flare_89218.conference.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for ConferenceQueryForm: the filters of queryConferences. Each filter is a field
 * (CITY, TOPIC, MONTH, MAX_ATTENDEES), an operator (EQ, NE, LT, LTEQ, GT, GTEQ) and a value.
 */
public final class ConferenceQueryForm extends GenericJson {

  /**
   * A null list sends no filters key at all.
   */
  @Key
  private List<Filter> filters;

  public List<Filter> getFilters() {
    return filters;
  }

  public ConferenceQueryForm setFilters(List<Filter> filters) {
    this.filters = filters;
    return this;
  }

  /** One filter of a conference query. */
  public static final class Filter extends GenericJson {

    @Key
    private String field;

    @Key
    private String operator;

    /**
     * The value is a string for every field, including numeric ones like MONTH and MAX_ATTENDEES.
     */
    @Key
    private String value;

    public String getField() {
      return field;
    }

    public Filter setField(String field) {
      this.field = field;
      return this;
    }

    public String getOperator() {
      return operator;
    }

    public Filter setOperator(String operator) {
      this.operator = operator;
      return this;
    }

    public String getValue() {
      return value;
    }

    public Filter setValue(String value) {
      this.value = value;
      return this;
    }
  }
}
