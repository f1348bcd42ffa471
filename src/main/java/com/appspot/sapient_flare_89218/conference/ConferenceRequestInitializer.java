package com.appspot.sapient_flare_89218.conference;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.googleapis.services.json.CommonGoogleJsonClientRequestInitializer;

import java.io.IOException;

/**
 * Conference request initializer for setting properties like key and userIp.
 *
 * <p>
 * Override {@link #initializeConferenceRequest} to set more properties on every request, for
 * example {@code request.setOauthToken(token)}.
 * </p>
 */
public class ConferenceRequestInitializer extends CommonGoogleJsonClientRequestInitializer {

  public ConferenceRequestInitializer() {
    super();
  }

  /**
   * @param key API key or {@code null} to leave it unchanged
   */
  public ConferenceRequestInitializer(String key) {
    super(key);
  }

  /**
   * @param key API key or {@code null} to leave it unchanged
   * @param userIp user IP or {@code null} to leave it unchanged
   */
  public ConferenceRequestInitializer(String key, String userIp) {
    super(key, userIp);
  }

  /**
   * This method is final so the common key and userIp handling in super always runs first.
   * Subclasses customize requests through initializeConferenceRequest instead.
   */
  @Override
  public final void initializeJsonRequest(AbstractGoogleJsonClientRequest<?> request)
      throws IOException {
    super.initializeJsonRequest(request);
    // Every request given to this initializer must be a ConferenceRequest. Any other request type
    // throws ClassCastException here.
    initializeConferenceRequest((ConferenceRequest<?>) request);
  }

  /**
   * Initializes Conference request. Default implementation does nothing.
   *
   * @param request Conference request
   */
  protected void initializeConferenceRequest(ConferenceRequest<?> request) throws IOException {
  }
}
