package com.appspot.sapient_flare_89218.conference;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.util.Key;

/**
 * Conference request.
 *
 * @param <T> type of the response
 */
public abstract class ConferenceRequest<T> extends AbstractGoogleJsonClientRequest<T> {

  /** Data format for the response. */
  @Key
  private String alt;

  /** Selector specifying which fields to include in a partial response. */
  @Key
  private String fields;

  /** API key. */
  @Key
  private String key;

  /** OAuth 2.0 token for the current user. */
  @Key("oauth_token")
  private String oauthToken;

  /** Returns response with indentations and line breaks. */
  @Key
  private Boolean prettyPrint;

  /** Available to use for quota purposes for server-side applications. */
  @Key
  private String quotaUser;

  /** IP address of the site where the request originates. */
  @Key
  private String userIp;

  /**
   * @param client Google client
   * @param method HTTP Method
   * @param uriTemplate URI template for the path relative to the base URL
   * @param content A POJO that can be serialized into JSON or {@code null} for none
   * @param responseClass response class to parse into
   */
  public ConferenceRequest(Conference client, String method, String uriTemplate, Object content,
      Class<T> responseClass) {
    // The client supplies the base URL that uriTemplate is resolved against, and content becomes
    // the JSON body of the request.
    super(client, method, uriTemplate, content, responseClass);
  }

  public ConferenceRequest<T> setAlt(String alt) {
    this.alt = alt;
    return this;
  }

  public ConferenceRequest<T> setFields(String fields) {
    this.fields = fields;
    return this;
  }

  public ConferenceRequest<T> setKey(String key) {
    this.key = key;
    return this;
  }

  public ConferenceRequest<T> setOauthToken(String oauthToken) {
    this.oauthToken = oauthToken;
    return this;
  }

  public ConferenceRequest<T> setPrettyPrint(Boolean prettyPrint) {
    this.prettyPrint = prettyPrint;
    return this;
  }

  public ConferenceRequest<T> setQuotaUser(String quotaUser) {
    this.quotaUser = quotaUser;
    return this;
  }

  public ConferenceRequest<T> setUserIp(String userIp) {
    this.userIp = userIp;
    return this;
  }

  @Override
  public ConferenceRequest<T> set(String fieldName, Object value) {
    // This override only narrows the return type so that chained calls stay typed as
    // ConferenceRequest. The cast relies on super.set returning this request.
    return (ConferenceRequest<T>) super.set(fieldName, value);
  }
}
