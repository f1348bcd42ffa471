package com.appspot.sapient_flare_89218.conference;

import com.appspot.sapient_flare_89218.conference.model.Announcement;
import com.appspot.sapient_flare_89218.conference.model.ClientToken;
import com.appspot.sapient_flare_89218.conference.model.ClientTokenRequestForm;
import com.appspot.sapient_flare_89218.conference.model.ConferenceCollection;
import com.appspot.sapient_flare_89218.conference.model.ConferenceForm;
import com.appspot.sapient_flare_89218.conference.model.ConferenceQueryForm;
import com.appspot.sapient_flare_89218.conference.model.PaymentRequestForm;
import com.appspot.sapient_flare_89218.conference.model.Profile;
import com.appspot.sapient_flare_89218.conference.model.ProfileForm;
import com.appspot.sapient_flare_89218.conference.model.ResultObject;
import com.appspot.sapient_flare_89218.conference.model.WrappedBoolean;
import com.google.api.client.googleapis.GoogleUtils;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Key;
import com.google.api.client.util.Preconditions;

import java.io.IOException;

/**
 * Service definition for Conference (v1).
 *
 * <p>
 * API for the Conference App.
 * </p>
 *
 * <p>
 * This service uses {@link ConferenceRequestInitializer} to initialize global parameters via its
 * {@link Builder}.
 * </p>
 */
public class Conference extends AbstractGoogleJsonClient {

  // Requires google-api-client 1.x with minor version of at least 15.
  static {
    // This check runs once, when the class loads. Any 1.x release from 1.15 on passes. So 1.20
    // passes, 1.14 fails, and 2.0 fails because the major version must equal 1. A failing
    // checkState throws IllegalStateException, which the JVM wraps in ExceptionInInitializerError.
    // The first use of Conference fails, before any request is built.
    Preconditions.checkState(
        GoogleUtils.MAJOR_VERSION == 1 && GoogleUtils.MINOR_VERSION >= 15,
        "You are currently running with version %s of google-api-client. " +
        "You need at least version 1.15 of google-api-client to run version " +
        "1.20.0 of the conference library.", GoogleUtils.VERSION);
  }

  /**
   * The default encoded root URL of the service.
   */
  public static final String DEFAULT_ROOT_URL = "https://conference-api.example/_ah/api/";

  /**
   * The default encoded service path of the service.
   */
  public static final String DEFAULT_SERVICE_PATH = "conference/v1/";

  /**
   * The default encoded base URL of the service.
   */
  public static final String DEFAULT_BASE_URL = DEFAULT_ROOT_URL + DEFAULT_SERVICE_PATH;

  /**
   * Constructor.
   *
   * <p>
   * Use {@link Builder} if you need to specify any of the optional parameters.
   * </p>
   *
   * @param transport HTTP transport
   * @param jsonFactory JSON factory
   * @param httpRequestInitializer HTTP request initializer or {@code null} for none
   */
  public Conference(HttpTransport transport, JsonFactory jsonFactory,
      HttpRequestInitializer httpRequestInitializer) {
    // This is equivalent to new Builder(...).build(). It uses the default root URL and service
    // path, and no request initializer beyond the one given; null leaves HTTP requests
    // unconfigured.
    this(new Builder(transport, jsonFactory, httpRequestInitializer));
  }

  /**
   * @param builder builder
   */
  Conference(Builder builder) {
    // This constructor is package-private. Code outside the package gets a Conference from the
    // public constructor or from Builder.build(), and both end here.
    super(builder);
  }

  /**
   * This delegates straight to the library, which passes the request to the initializer set on the
   * Builder. Anything added here would run for every request the factory methods create, since
   * they all call it.
   */
  @Override
  protected void initialize(AbstractGoogleClientRequest<?> httpClientRequest) throws IOException {
    super.initialize(httpClientRequest);
  }

  /**
   * Returns the "conferenceApi" collection of methods.
   *
   * @return the collection
   */
  public ConferenceApi conferenceApi() {
    // Each call returns a new wrapper that holds no state of its own. As an inner class it is tied
    // to this client, so its requests use this client's settings.
    return new ConferenceApi();
  }

  /**
   * The "conferenceApi" collection of methods.
   */
  public class ConferenceApi {

    /**
     * Create a request for the method "conferenceApi.filtersPlayground".
     *
     * This request holds the parameters needed by the conference server.  After setting any optional
     * parameters, call the {@link FiltersPlayground#execute()} method to invoke the remote operation.
     *
     * @return the request
     */
    public FiltersPlayground filtersPlayground() throws IOException {
      FiltersPlayground result = new FiltersPlayground();
      // This applies the builder's request initializer, if one was set, to the new request. Every
      // factory method does this right after construction, as the constructors' docs require. A
      // request built without it misses those shared parameters.
      initialize(result);
      return result;
    }

    /**
     * The path is relative to the service path, the same as the top-level calls. The conferenceApi
     * grouping adds nothing to the URL.
     */
    public class FiltersPlayground extends ConferenceRequest<ConferenceCollection> {

      private static final String REST_PATH = "filtersPlayground";

      /**
       * Create a request for the method "conferenceApi.filtersPlayground".
       *
       * This request holds the parameters needed by the the conference server.  After setting any
       * optional parameters, call the {@link FiltersPlayground#execute()} method to invoke the remote
       * operation. <p> {@link
       * Conference#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
       * must be called to initialize this instance immediately after invoking the constructor. </p>
       */
      protected FiltersPlayground() {
        // This is a POST with null content. For POST the library sends an empty body rather than
        // omitting it. The reply is parsed as ConferenceCollection.
        super(Conference.this, "POST", REST_PATH, null, ConferenceCollection.class);
      }

      @Override
      public FiltersPlayground setAlt(String alt) {
        // The superclass returns this same object, so the cast only restores the concrete type for
        // chained calls. Every typed setter in the request classes follows this rule.
        return (FiltersPlayground) super.setAlt(alt);
      }

      @Override
      public FiltersPlayground setFields(String fields) {
        return (FiltersPlayground) super.setFields(fields);
      }

      @Override
      public FiltersPlayground setKey(String key) {
        return (FiltersPlayground) super.setKey(key);
      }

      @Override
      public FiltersPlayground setOauthToken(String oauthToken) {
        return (FiltersPlayground) super.setOauthToken(oauthToken);
      }

      @Override
      public FiltersPlayground setPrettyPrint(Boolean prettyPrint) {
        return (FiltersPlayground) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public FiltersPlayground setQuotaUser(String quotaUser) {
        return (FiltersPlayground) super.setQuotaUser(quotaUser);
      }

      @Override
      public FiltersPlayground setUserIp(String userIp) {
        return (FiltersPlayground) super.setUserIp(userIp);
      }

      @Override
      public FiltersPlayground set(String parameterName, Object value) {
        // This sets any parameter by name. A name that no field or path placeholder consumes is
        // added to the URL as a query parameter.
        return (FiltersPlayground) super.set(parameterName, value);
      }
    }

  }

  /**
   * Create a request for the method "createConference".
   *
   * This request holds the parameters needed by the the conference server.  After setting any
   * optional parameters, call the {@link CreateConference#execute()} method to invoke the remote
   * operation.
   *
   * @param content the {@link com.appspot.sapient_flare_89218.conference.model.ConferenceForm}
   * @return the request
   */
  public CreateConference createConference(ConferenceForm content) throws IOException {
    CreateConference result = new CreateConference(content);
    initialize(result);
    return result;
  }

  public class CreateConference extends ConferenceRequest<com.appspot.sapient_flare_89218.conference.model.Conference> {

    private static final String REST_PATH = "conference";

    /**
     * Create a request for the method "createConference".
     *
     * This request holds the parameters needed by the the conference server.  After setting any
     * optional parameters, call the {@link CreateConference#execute()} method to invoke the remote
     * operation. <p> {@link
     * Conference#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     *
     * @param content the {@link com.appspot.sapient_flare_89218.conference.model.ConferenceForm}
     */
    protected CreateConference(ConferenceForm content) {
      // The fully qualified type is needed because the simple name Conference here means this
      // client class, not the model type the server returns.
      super(Conference.this, "POST", REST_PATH, content, com.appspot.sapient_flare_89218.conference.model.Conference.class);
    }

    @Override
    public CreateConference setAlt(String alt) {
      return (CreateConference) super.setAlt(alt);
    }

    @Override
    public CreateConference setFields(String fields) {
      return (CreateConference) super.setFields(fields);
    }

    @Override
    public CreateConference setKey(String key) {
      return (CreateConference) super.setKey(key);
    }

    @Override
    public CreateConference setOauthToken(String oauthToken) {
      return (CreateConference) super.setOauthToken(oauthToken);
    }

    @Override
    public CreateConference setPrettyPrint(Boolean prettyPrint) {
      return (CreateConference) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public CreateConference setQuotaUser(String quotaUser) {
      return (CreateConference) super.setQuotaUser(quotaUser);
    }

    @Override
    public CreateConference setUserIp(String userIp) {
      return (CreateConference) super.setUserIp(userIp);
    }

    @Override
    public CreateConference set(String parameterName, Object value) {
      return (CreateConference) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "createPaymentFirstTime".
   *
   * This request holds the parameters needed by the the conference server.  After setting any
   * optional parameters, call the {@link CreatePaymentFirstTime#execute()} method to invoke the
   * remote operation.
   *
   * @param content the {@link com.appspot.sapient_flare_89218.conference.model.PaymentRequestForm}
   * @return the request
   */
  public CreatePaymentFirstTime createPaymentFirstTime(PaymentRequestForm content) throws IOException {
    CreatePaymentFirstTime result = new CreatePaymentFirstTime(content);
    initialize(result);
    return result;
  }

  /**
   * This takes the same form and returns the same type as CreatePaymentSecondTime. Only the path
   * differs, so choosing the right class is what selects the server-side call.
   */
  public class CreatePaymentFirstTime extends ConferenceRequest<ResultObject> {

    private static final String REST_PATH = "createPaymentFirstTime";

    /**
     * Create a request for the method "createPaymentFirstTime".
     *
     * This request holds the parameters needed by the the conference server.  After setting any
     * optional parameters, call the {@link CreatePaymentFirstTime#execute()} method to invoke the
     * remote operation. <p> {@link
     * Conference#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     *
     * @param content the {@link com.appspot.sapient_flare_89218.conference.model.PaymentRequestForm}
     */
    protected CreatePaymentFirstTime(PaymentRequestForm content) {
      super(Conference.this, "POST", REST_PATH, content, ResultObject.class);
    }

    @Override
    public CreatePaymentFirstTime setAlt(String alt) {
      return (CreatePaymentFirstTime) super.setAlt(alt);
    }

    @Override
    public CreatePaymentFirstTime setFields(String fields) {
      return (CreatePaymentFirstTime) super.setFields(fields);
    }

    @Override
    public CreatePaymentFirstTime setKey(String key) {
      return (CreatePaymentFirstTime) super.setKey(key);
    }

    @Override
    public CreatePaymentFirstTime setOauthToken(String oauthToken) {
      return (CreatePaymentFirstTime) super.setOauthToken(oauthToken);
    }

    @Override
    public CreatePaymentFirstTime setPrettyPrint(Boolean prettyPrint) {
      return (CreatePaymentFirstTime) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public CreatePaymentFirstTime setQuotaUser(String quotaUser) {
      return (CreatePaymentFirstTime) super.setQuotaUser(quotaUser);
    }

    @Override
    public CreatePaymentFirstTime setUserIp(String userIp) {
      return (CreatePaymentFirstTime) super.setUserIp(userIp);
    }

    @Override
    public CreatePaymentFirstTime set(String parameterName, Object value) {
      return (CreatePaymentFirstTime) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "createPaymentSecondTime".
   *
   * This request holds the parameters needed by the the conference server.  After setting any
   * optional parameters, call the {@link CreatePaymentSecondTime#execute()} method to invoke the
   * remote operation.
   *
   * @param content the {@link com.appspot.sapient_flare_89218.conference.model.PaymentRequestForm}
   * @return the request
   */
  public CreatePaymentSecondTime createPaymentSecondTime(PaymentRequestForm content) throws IOException {
    CreatePaymentSecondTime result = new CreatePaymentSecondTime(content);
    initialize(result);
    return result;
  }

  /**
   * This mirrors CreatePaymentFirstTime in body and reply types. Only its path differs.
   */
  public class CreatePaymentSecondTime extends ConferenceRequest<ResultObject> {

    private static final String REST_PATH = "createPaymentSecondTime";

    /**
     * Create a request for the method "createPaymentSecondTime".
     *
     * This request holds the parameters needed by the the conference server.  After setting any
     * optional parameters, call the {@link CreatePaymentSecondTime#execute()} method to invoke the
     * remote operation. <p> {@link
     * Conference#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     *
     * @param content the {@link com.appspot.sapient_flare_89218.conference.model.PaymentRequestForm}
     */
    protected CreatePaymentSecondTime(PaymentRequestForm content) {
      super(Conference.this, "POST", REST_PATH, content, ResultObject.class);
    }

    @Override
    public CreatePaymentSecondTime setAlt(String alt) {
      return (CreatePaymentSecondTime) super.setAlt(alt);
    }

    @Override
    public CreatePaymentSecondTime setFields(String fields) {
      return (CreatePaymentSecondTime) super.setFields(fields);
    }

    @Override
    public CreatePaymentSecondTime setKey(String key) {
      return (CreatePaymentSecondTime) super.setKey(key);
    }

    @Override
    public CreatePaymentSecondTime setOauthToken(String oauthToken) {
      return (CreatePaymentSecondTime) super.setOauthToken(oauthToken);
    }

    @Override
    public CreatePaymentSecondTime setPrettyPrint(Boolean prettyPrint) {
      return (CreatePaymentSecondTime) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public CreatePaymentSecondTime setQuotaUser(String quotaUser) {
      return (CreatePaymentSecondTime) super.setQuotaUser(quotaUser);
    }

    @Override
    public CreatePaymentSecondTime setUserIp(String userIp) {
      return (CreatePaymentSecondTime) super.setUserIp(userIp);
    }

    @Override
    public CreatePaymentSecondTime set(String parameterName, Object value) {
      return (CreatePaymentSecondTime) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "getAnnouncement".
   *
   * This request holds the parameters needed by the the conference server.  After setting any
   * optional parameters, call the {@link GetAnnouncement#execute()} method to invoke the remote
   * operation.
   *
   * @return the request
   */
  public GetAnnouncement getAnnouncement() throws IOException {
    GetAnnouncement result = new GetAnnouncement();
    initialize(result);
    return result;
  }

  /**
   * This is a GET with no body and no path parameters. The reply is parsed into Announcement.
   */
  public class GetAnnouncement extends ConferenceRequest<Announcement> {

    private static final String REST_PATH = "announcement";

    /**
     * Create a request for the method "getAnnouncement".
     *
     * This request holds the parameters needed by the the conference server.  After setting any
     * optional parameters, call the {@link GetAnnouncement#execute()} method to invoke the remote
     * operation. <p> {@link Conference#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     */
    protected GetAnnouncement() {
      super(Conference.this, "GET", REST_PATH, null, Announcement.class);
    }

    /**
     * This makes the library's protected HEAD variant public. Only the GET-based requests here
     * expose it. A HEAD request uses the same URL and parameters but hands back the raw
     * HttpResponse, with no body parsed into Announcement.
     */
    @Override
    public HttpResponse executeUsingHead() throws IOException {
      return super.executeUsingHead();
    }

    @Override
    public HttpRequest buildHttpRequestUsingHead() throws IOException {
      return super.buildHttpRequestUsingHead();
    }

    @Override
    public GetAnnouncement setAlt(String alt) {
      return (GetAnnouncement) super.setAlt(alt);
    }

    @Override
    public GetAnnouncement setFields(String fields) {
      return (GetAnnouncement) super.setFields(fields);
    }

    @Override
    public GetAnnouncement setKey(String key) {
      return (GetAnnouncement) super.setKey(key);
    }

    @Override
    public GetAnnouncement setOauthToken(String oauthToken) {
      return (GetAnnouncement) super.setOauthToken(oauthToken);
    }

    @Override
    public GetAnnouncement setPrettyPrint(Boolean prettyPrint) {
      return (GetAnnouncement) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public GetAnnouncement setQuotaUser(String quotaUser) {
      return (GetAnnouncement) super.setQuotaUser(quotaUser);
    }

    @Override
    public GetAnnouncement setUserIp(String userIp) {
      return (GetAnnouncement) super.setUserIp(userIp);
    }

    @Override
    public GetAnnouncement set(String parameterName, Object value) {
      return (GetAnnouncement) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "getClientToken".
   *
   * This request holds the parameters needed by the the conference server.  After setting any
   * optional parameters, call the {@link GetClientToken#execute()} method to invoke the remote
   * operation.
   *
   * @param content the {@link com.appspot.sapient_flare_89218.conference.model.ClientTokenRequestForm}
   * @return the request
   */
  public GetClientToken getClientToken(ClientTokenRequestForm content) throws IOException {
    GetClientToken result = new GetClientToken(content);
    initialize(result);
    return result;
  }

  /**
   * Despite the name, this is a POST with a ClientTokenRequestForm body. For that reason it has no
   * HEAD variant.
   */
  public class GetClientToken extends ConferenceRequest<ClientToken> {

    private static final String REST_PATH = "getClientToken";

    /**
     * Create a request for the method "getClientToken".
     *
     * This request holds the parameters needed by the the conference server.  After setting any
     * optional parameters, call the {@link GetClientToken#execute()} method to invoke the remote
     * operation. <p> {@link
     * Conference#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     *
     * @param content the {@link com.appspot.sapient_flare_89218.conference.model.ClientTokenRequestForm}
     */
    protected GetClientToken(ClientTokenRequestForm content) {
      super(Conference.this, "POST", REST_PATH, content, ClientToken.class);
    }

    @Override
    public GetClientToken setAlt(String alt) {
      return (GetClientToken) super.setAlt(alt);
    }

    @Override
    public GetClientToken setFields(String fields) {
      return (GetClientToken) super.setFields(fields);
    }

    @Override
    public GetClientToken setKey(String key) {
      return (GetClientToken) super.setKey(key);
    }

    @Override
    public GetClientToken setOauthToken(String oauthToken) {
      return (GetClientToken) super.setOauthToken(oauthToken);
    }

    @Override
    public GetClientToken setPrettyPrint(Boolean prettyPrint) {
      return (GetClientToken) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public GetClientToken setQuotaUser(String quotaUser) {
      return (GetClientToken) super.setQuotaUser(quotaUser);
    }

    @Override
    public GetClientToken setUserIp(String userIp) {
      return (GetClientToken) super.setUserIp(userIp);
    }

    @Override
    public GetClientToken set(String parameterName, Object value) {
      return (GetClientToken) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "getConference".
   *
   * This request holds the parameters needed by the the conference server.  After setting any
   * optional parameters, call the {@link GetConference#execute()} method to invoke the remote
   * operation.
   *
   * @param websafeConferenceKey
   * @return the request
   */
  public GetConference getConference(java.lang.String websafeConferenceKey) throws IOException {
    GetConference result = new GetConference(websafeConferenceKey);
    initialize(result);
    return result;
  }

  /**
   * The model type is fully qualified for the same reason as in CreateConference: the bare name
   * Conference would resolve to this client.
   */
  public class GetConference extends ConferenceRequest<com.appspot.sapient_flare_89218.conference.model.Conference> {

    /**
     * The braces form a URI template that the library fills from the websafeConferenceKey field
     * when the request URL is built. The placeholder text and the field name must stay identical,
     * or the key does not land in the path.
     */
    private static final String REST_PATH = "conference/{websafeConferenceKey}";

    /**
     * Create a request for the method "getConference".
     *
     * This request holds the parameters needed by the the conference server.  After setting any
     * optional parameters, call the {@link GetConference#execute()} method to invoke the remote
     * operation. <p> {@link Conference#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     *
     * @param websafeConferenceKey
     */
    protected GetConference(java.lang.String websafeConferenceKey) {
      super(Conference.this, "GET", REST_PATH, null, com.appspot.sapient_flare_89218.conference.model.Conference.class);
      // A null key fails here with NullPointerException at construction, before any network use.
      // This is a direct Preconditions call, so the builder's suppress-check settings do not turn
      // it off. It runs after super because the superclass constructor must come first.
      this.websafeConferenceKey = Preconditions.checkNotNull(websafeConferenceKey, "Required parameter websafeConferenceKey must be specified.");
    }

    /**
     * This makes the HEAD variant public, as for the other GET calls. It still needs the same
     * websafeConferenceKey, because the path template is expanded the same way.
     */
    @Override
    public HttpResponse executeUsingHead() throws IOException {
      return super.executeUsingHead();
    }

    @Override
    public HttpRequest buildHttpRequestUsingHead() throws IOException {
      return super.buildHttpRequestUsingHead();
    }

    @Override
    public GetConference setAlt(String alt) {
      return (GetConference) super.setAlt(alt);
    }

    @Override
    public GetConference setFields(String fields) {
      return (GetConference) super.setFields(fields);
    }

    @Override
    public GetConference setKey(String key) {
      return (GetConference) super.setKey(key);
    }

    @Override
    public GetConference setOauthToken(String oauthToken) {
      return (GetConference) super.setOauthToken(oauthToken);
    }

    @Override
    public GetConference setPrettyPrint(Boolean prettyPrint) {
      return (GetConference) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public GetConference setQuotaUser(String quotaUser) {
      return (GetConference) super.setQuotaUser(quotaUser);
    }

    @Override
    public GetConference setUserIp(String userIp) {
      return (GetConference) super.setUserIp(userIp);
    }

    @Key
    private java.lang.String websafeConferenceKey;

    public java.lang.String getWebsafeConferenceKey() {
      return websafeConferenceKey;
    }

    /**
     * This replaces the key after construction. The path is expanded when the request is built, so
     * the last value set is the one used.
     */
    public GetConference setWebsafeConferenceKey(java.lang.String websafeConferenceKey) {
      this.websafeConferenceKey = websafeConferenceKey;
      return this;
    }

    @Override
    public GetConference set(String parameterName, Object value) {
      return (GetConference) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "getConferencesCreated".
   *
   * This request holds the parameters needed by the the conference server.  After setting any
   * optional parameters, call the {@link GetConferencesCreated#execute()} method to invoke the
   * remote operation.
   *
   * @return the request
   */
  public GetConferencesCreated getConferencesCreated() throws IOException {
    GetConferencesCreated result = new GetConferencesCreated();
    initialize(result);
    return result;
  }

  public class GetConferencesCreated extends ConferenceRequest<ConferenceCollection> {

    private static final String REST_PATH = "getConferencesCreated";

    /**
     * Create a request for the method "getConferencesCreated".
     *
     * This request holds the parameters needed by the the conference server.  After setting any
     * optional parameters, call the {@link GetConferencesCreated#execute()} method to invoke the
     * remote operation. <p> {@link
     * Conference#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     */
    protected GetConferencesCreated() {
      // This is a POST with no content, so an empty body is sent. The reply is parsed into the
      // same collection type that GetConferencesToAttend, QueryConferences and FiltersPlayground
      // return.
      super(Conference.this, "POST", REST_PATH, null, ConferenceCollection.class);
    }

    @Override
    public GetConferencesCreated setAlt(String alt) {
      return (GetConferencesCreated) super.setAlt(alt);
    }

    @Override
    public GetConferencesCreated setFields(String fields) {
      return (GetConferencesCreated) super.setFields(fields);
    }

    @Override
    public GetConferencesCreated setKey(String key) {
      return (GetConferencesCreated) super.setKey(key);
    }

    @Override
    public GetConferencesCreated setOauthToken(String oauthToken) {
      return (GetConferencesCreated) super.setOauthToken(oauthToken);
    }

    @Override
    public GetConferencesCreated setPrettyPrint(Boolean prettyPrint) {
      return (GetConferencesCreated) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public GetConferencesCreated setQuotaUser(String quotaUser) {
      return (GetConferencesCreated) super.setQuotaUser(quotaUser);
    }

    @Override
    public GetConferencesCreated setUserIp(String userIp) {
      return (GetConferencesCreated) super.setUserIp(userIp);
    }

    @Override
    public GetConferencesCreated set(String parameterName, Object value) {
      return (GetConferencesCreated) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "getConferencesToAttend".
   *
   * This request holds the parameters needed by the the conference server.  After setting any
   * optional parameters, call the {@link GetConferencesToAttend#execute()} method to invoke the
   * remote operation.
   *
   * @return the request
   */
  public GetConferencesToAttend getConferencesToAttend() throws IOException {
    GetConferencesToAttend result = new GetConferencesToAttend();
    initialize(result);
    return result;
  }

  /**
   * This is a GET, so unlike the POST-based GetConferencesCreated it exposes the HEAD variants.
   */
  public class GetConferencesToAttend extends ConferenceRequest<ConferenceCollection> {

    private static final String REST_PATH = "getConferencesToAttend";

    /**
     * Create a request for the method "getConferencesToAttend".
     *
     * This request holds the parameters needed by the the conference server.  After setting any
     * optional parameters, call the {@link GetConferencesToAttend#execute()} method to invoke the
     * remote operation. <p> {@link
     * Conference#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     */
    protected GetConferencesToAttend() {
      super(Conference.this, "GET", REST_PATH, null, ConferenceCollection.class);
    }

    @Override
    public HttpResponse executeUsingHead() throws IOException {
      return super.executeUsingHead();
    }

    @Override
    public HttpRequest buildHttpRequestUsingHead() throws IOException {
      return super.buildHttpRequestUsingHead();
    }

    @Override
    public GetConferencesToAttend setAlt(String alt) {
      return (GetConferencesToAttend) super.setAlt(alt);
    }

    @Override
    public GetConferencesToAttend setFields(String fields) {
      return (GetConferencesToAttend) super.setFields(fields);
    }

    @Override
    public GetConferencesToAttend setKey(String key) {
      return (GetConferencesToAttend) super.setKey(key);
    }

    @Override
    public GetConferencesToAttend setOauthToken(String oauthToken) {
      return (GetConferencesToAttend) super.setOauthToken(oauthToken);
    }

    @Override
    public GetConferencesToAttend setPrettyPrint(Boolean prettyPrint) {
      return (GetConferencesToAttend) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public GetConferencesToAttend setQuotaUser(String quotaUser) {
      return (GetConferencesToAttend) super.setQuotaUser(quotaUser);
    }

    @Override
    public GetConferencesToAttend setUserIp(String userIp) {
      return (GetConferencesToAttend) super.setUserIp(userIp);
    }

    @Override
    public GetConferencesToAttend set(String parameterName, Object value) {
      return (GetConferencesToAttend) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "getProfile".
   *
   * This request holds the parameters needed by the the conference server.  After setting any
   * optional parameters, call the {@link GetProfile#execute()} method to invoke the remote
   * operation.
   *
   * @return the request
   */
  public GetProfile getProfile() throws IOException {
    GetProfile result = new GetProfile();
    initialize(result);
    return result;
  }

  public class GetProfile extends ConferenceRequest<Profile> {

    /**
     * This path is shared with SaveProfile. Only the GET method keeps this call a read with no
     * body.
     */
    private static final String REST_PATH = "profile";

    /**
     * Create a request for the method "getProfile".
     *
     * This request holds the parameters needed by the the conference server.  After setting any
     * optional parameters, call the {@link GetProfile#execute()} method to invoke the remote operation.
     * <p> {@link
     * Conference#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     */
    protected GetProfile() {
      super(Conference.this, "GET", REST_PATH, null, Profile.class);
    }

    @Override
    public HttpResponse executeUsingHead() throws IOException {
      return super.executeUsingHead();
    }

    @Override
    public HttpRequest buildHttpRequestUsingHead() throws IOException {
      return super.buildHttpRequestUsingHead();
    }

    @Override
    public GetProfile setAlt(String alt) {
      return (GetProfile) super.setAlt(alt);
    }

    @Override
    public GetProfile setFields(String fields) {
      return (GetProfile) super.setFields(fields);
    }

    @Override
    public GetProfile setKey(String key) {
      return (GetProfile) super.setKey(key);
    }

    @Override
    public GetProfile setOauthToken(String oauthToken) {
      return (GetProfile) super.setOauthToken(oauthToken);
    }

    @Override
    public GetProfile setPrettyPrint(Boolean prettyPrint) {
      return (GetProfile) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public GetProfile setQuotaUser(String quotaUser) {
      return (GetProfile) super.setQuotaUser(quotaUser);
    }

    @Override
    public GetProfile setUserIp(String userIp) {
      return (GetProfile) super.setUserIp(userIp);
    }

    @Override
    public GetProfile set(String parameterName, Object value) {
      return (GetProfile) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "queryConferences".
   *
   * This request holds the parameters needed by the the conference server.  After setting any
   * optional parameters, call the {@link QueryConferences#execute()} method to invoke the remote
   * operation.
   *
   * @param content the {@link com.appspot.sapient_flare_89218.conference.model.ConferenceQueryForm}
   * @return the request
   */
  public QueryConferences queryConferences(ConferenceQueryForm content) throws IOException {
    QueryConferences result = new QueryConferences(content);
    initialize(result);
    return result;
  }

  /**
   * The query form travels in the POST body, not the URL, so its filters do not appear as query
   * parameters.
   */
  public class QueryConferences extends ConferenceRequest<ConferenceCollection> {

    private static final String REST_PATH = "queryConferences";

    /**
     * Create a request for the method "queryConferences".
     *
     * This request holds the parameters needed by the the conference server.  After setting any
     * optional parameters, call the {@link QueryConferences#execute()} method to invoke the remote
     * operation. <p> {@link
     * Conference#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     *
     * @param content the {@link com.appspot.sapient_flare_89218.conference.model.ConferenceQueryForm}
     */
    protected QueryConferences(ConferenceQueryForm content) {
      super(Conference.this, "POST", REST_PATH, content, ConferenceCollection.class);
    }

    @Override
    public QueryConferences setAlt(String alt) {
      return (QueryConferences) super.setAlt(alt);
    }

    @Override
    public QueryConferences setFields(String fields) {
      return (QueryConferences) super.setFields(fields);
    }

    @Override
    public QueryConferences setKey(String key) {
      return (QueryConferences) super.setKey(key);
    }

    @Override
    public QueryConferences setOauthToken(String oauthToken) {
      return (QueryConferences) super.setOauthToken(oauthToken);
    }

    @Override
    public QueryConferences setPrettyPrint(Boolean prettyPrint) {
      return (QueryConferences) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public QueryConferences setQuotaUser(String quotaUser) {
      return (QueryConferences) super.setQuotaUser(quotaUser);
    }

    @Override
    public QueryConferences setUserIp(String userIp) {
      return (QueryConferences) super.setUserIp(userIp);
    }

    @Override
    public QueryConferences set(String parameterName, Object value) {
      return (QueryConferences) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "registerForConference".
   *
   * This request holds the parameters needed by the the conference server.  After setting any
   * optional parameters, call the {@link RegisterForConference#execute()} method to invoke the
   * remote operation.
   *
   * @param websafeConferenceKey
   * @return the request
   */
  public RegisterForConference registerForConference(java.lang.String websafeConferenceKey) throws IOException {
    RegisterForConference result = new RegisterForConference(websafeConferenceKey);
    initialize(result);
    return result;
  }

  public class RegisterForConference extends ConferenceRequest<WrappedBoolean> {

    /**
     * This path is identical to UnregisterFromConference's. The HTTP method is the only thing that
     * tells the two calls apart: POST here, DELETE there. Changing either method string changes
     * which call the server sees.
     */
    private static final String REST_PATH = "conference/{websafeConferenceKey}/registration";

    /**
     * Create a request for the method "registerForConference".
     *
     * This request holds the parameters needed by the the conference server.  After setting any
     * optional parameters, call the {@link RegisterForConference#execute()} method to invoke the
     * remote operation. <p> {@link Conference#initialize(com.google.api.client
     * .googleapis.services.AbstractGoogleClientRequest)} must be called to initialize this instance
     * immediately after invoking the constructor. </p>
     *
     * @param websafeConferenceKey
     */
    protected RegisterForConference(java.lang.String websafeConferenceKey) {
      // This is a POST with null content, so an empty body is sent. The only input the call
      // carries is the key in the path.
      super(Conference.this, "POST", REST_PATH, null, WrappedBoolean.class);
      // A null key fails here with NullPointerException, before the request exists. The builder's
      // suppress flags do not reach this call.
      this.websafeConferenceKey = Preconditions.checkNotNull(websafeConferenceKey, "Required parameter websafeConferenceKey must be specified.");
    }

    @Override
    public RegisterForConference setAlt(String alt) {
      return (RegisterForConference) super.setAlt(alt);
    }

    @Override
    public RegisterForConference setFields(String fields) {
      return (RegisterForConference) super.setFields(fields);
    }

    @Override
    public RegisterForConference setKey(String key) {
      return (RegisterForConference) super.setKey(key);
    }

    @Override
    public RegisterForConference setOauthToken(String oauthToken) {
      return (RegisterForConference) super.setOauthToken(oauthToken);
    }

    @Override
    public RegisterForConference setPrettyPrint(Boolean prettyPrint) {
      return (RegisterForConference) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public RegisterForConference setQuotaUser(String quotaUser) {
      return (RegisterForConference) super.setQuotaUser(quotaUser);
    }

    @Override
    public RegisterForConference setUserIp(String userIp) {
      return (RegisterForConference) super.setUserIp(userIp);
    }

    @Key
    private java.lang.String websafeConferenceKey;

    public java.lang.String getWebsafeConferenceKey() {
      return websafeConferenceKey;
    }

    /**
     * The path is expanded from this field at build time, so a later set here changes which
     * conference is registered for.
     */
    public RegisterForConference setWebsafeConferenceKey(java.lang.String websafeConferenceKey) {
      this.websafeConferenceKey = websafeConferenceKey;
      return this;
    }

    @Override
    public RegisterForConference set(String parameterName, Object value) {
      return (RegisterForConference) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "saveProfile".
   *
   * This request holds the parameters needed by the the conference server.  After setting any
   * optional parameters, call the {@link SaveProfile#execute()} method to invoke the remote
   * operation.
   *
   * @param content the {@link com.appspot.sapient_flare_89218.conference.model.ProfileForm}
   * @return the request
   */
  public SaveProfile saveProfile(ProfileForm content) throws IOException {
    SaveProfile result = new SaveProfile(content);
    initialize(result);
    return result;
  }

  public class SaveProfile extends ConferenceRequest<Profile> {

    /**
     * This path is shared with GetProfile. GET there reads the profile, while POST here sends a
     * ProfileForm body and expects a Profile back.
     */
    private static final String REST_PATH = "profile";

    /**
     * Create a request for the method "saveProfile".
     *
     * This request holds the parameters needed by the the conference server.  After setting any
     * optional parameters, call the {@link SaveProfile#execute()} method to invoke the remote operation.
     * <p> {@link
     * Conference#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     *
     * @param content the {@link com.appspot.sapient_flare_89218.conference.model.ProfileForm}
     */
    protected SaveProfile(ProfileForm content) {
      super(Conference.this, "POST", REST_PATH, content, Profile.class);
    }

    @Override
    public SaveProfile setAlt(String alt) {
      return (SaveProfile) super.setAlt(alt);
    }

    @Override
    public SaveProfile setFields(String fields) {
      return (SaveProfile) super.setFields(fields);
    }

    @Override
    public SaveProfile setKey(String key) {
      return (SaveProfile) super.setKey(key);
    }

    @Override
    public SaveProfile setOauthToken(String oauthToken) {
      return (SaveProfile) super.setOauthToken(oauthToken);
    }

    @Override
    public SaveProfile setPrettyPrint(Boolean prettyPrint) {
      return (SaveProfile) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public SaveProfile setQuotaUser(String quotaUser) {
      return (SaveProfile) super.setQuotaUser(quotaUser);
    }

    @Override
    public SaveProfile setUserIp(String userIp) {
      return (SaveProfile) super.setUserIp(userIp);
    }

    @Override
    public SaveProfile set(String parameterName, Object value) {
      return (SaveProfile) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "unregisterFromConference".
   *
   * This request holds the parameters needed by the the conference server.  After setting any
   * optional parameters, call the {@link UnregisterFromConference#execute()} method to invoke the
   * remote operation.
   *
   * @param websafeConferenceKey
   * @return the request
   */
  public UnregisterFromConference unregisterFromConference(java.lang.String websafeConferenceKey) throws IOException {
    UnregisterFromConference result = new UnregisterFromConference(websafeConferenceKey);
    initialize(result);
    return result;
  }

  public class UnregisterFromConference extends ConferenceRequest<WrappedBoolean> {

    /**
     * This path is shared with RegisterForConference. DELETE is what separates this call from that
     * one's POST, so the method string must not be changed on either side.
     */
    private static final String REST_PATH = "conference/{websafeConferenceKey}/registration";

    /**
     * Create a request for the method "unregisterFromConference".
     *
     * This request holds the parameters needed by the the conference server.  After setting any
     * optional parameters, call the {@link UnregisterFromConference#execute()} method to invoke the
     * remote operation. <p> {@link Conference#initialize(com.google.api.client
     * .googleapis.services.AbstractGoogleClientRequest)} must be called to initialize this instance
     * immediately after invoking the constructor. </p>
     *
     * @param websafeConferenceKey
     */
    protected UnregisterFromConference(java.lang.String websafeConferenceKey) {
      // This is a DELETE with no body. The conference is identified only by the key expanded into
      // the path.
      super(Conference.this, "DELETE", REST_PATH, null, WrappedBoolean.class);
      // A null key fails here with NullPointerException, before the request exists. The builder's
      // suppress flags do not reach this call.
      this.websafeConferenceKey = Preconditions.checkNotNull(websafeConferenceKey, "Required parameter websafeConferenceKey must be specified.");
    }

    @Override
    public UnregisterFromConference setAlt(String alt) {
      return (UnregisterFromConference) super.setAlt(alt);
    }

    @Override
    public UnregisterFromConference setFields(String fields) {
      return (UnregisterFromConference) super.setFields(fields);
    }

    @Override
    public UnregisterFromConference setKey(String key) {
      return (UnregisterFromConference) super.setKey(key);
    }

    @Override
    public UnregisterFromConference setOauthToken(String oauthToken) {
      return (UnregisterFromConference) super.setOauthToken(oauthToken);
    }

    @Override
    public UnregisterFromConference setPrettyPrint(Boolean prettyPrint) {
      return (UnregisterFromConference) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public UnregisterFromConference setQuotaUser(String quotaUser) {
      return (UnregisterFromConference) super.setQuotaUser(quotaUser);
    }

    @Override
    public UnregisterFromConference setUserIp(String userIp) {
      return (UnregisterFromConference) super.setUserIp(userIp);
    }

    @Key
    private java.lang.String websafeConferenceKey;

    public java.lang.String getWebsafeConferenceKey() {
      return websafeConferenceKey;
    }

    /**
     * The path is expanded from this field at build time, so a later set here changes which
     * registration is removed.
     */
    public UnregisterFromConference setWebsafeConferenceKey(java.lang.String websafeConferenceKey) {
      this.websafeConferenceKey = websafeConferenceKey;
      return this;
    }

    @Override
    public UnregisterFromConference set(String parameterName, Object value) {
      return (UnregisterFromConference) super.set(parameterName, value);
    }
  }

  /**
   * Builder for {@link Conference}.
   */
  public static final class Builder extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient.Builder {

    /**
     * Returns an instance of a new builder.
     *
     * @param transport HTTP transport
     * @param jsonFactory JSON factory
     * @param httpRequestInitializer HTTP request initializer or {@code null} for none
     */
    public Builder(HttpTransport transport, JsonFactory jsonFactory,
        HttpRequestInitializer httpRequestInitializer) {
      // The trailing false is the library's legacy data wrapper flag. With it off, request and
      // response bodies are plain JSON objects with no outer "data" envelope.
      super(
          transport,
          jsonFactory,
          DEFAULT_ROOT_URL,
          DEFAULT_SERVICE_PATH,
          httpRequestInitializer,
          false);
    }

    /** Builds a new instance of {@link Conference}. */
    @Override
    public Conference build() {
      // Each call yields a new client with the builder's current settings.
      return new Conference(this);
    }

    /**
     * This changes only the root. The service path is kept, so the base URL becomes the new root
     * followed by "conference/v1/".
     */
    @Override
    public Builder setRootUrl(String rootUrl) {
      return (Builder) super.setRootUrl(rootUrl);
    }

    /**
     * The service path is joined directly after the root URL. The default root ends with a slash
     * and "conference/v1/" has no leading one, so the two meet with a single slash between them.
     */
    @Override
    public Builder setServicePath(String servicePath) {
      return (Builder) super.setServicePath(servicePath);
    }

    @Override
    public Builder setHttpRequestInitializer(HttpRequestInitializer httpRequestInitializer) {
      return (Builder) super.setHttpRequestInitializer(httpRequestInitializer);
    }

    @Override
    public Builder setApplicationName(String applicationName) {
      return (Builder) super.setApplicationName(applicationName);
    }

    /**
     * The suppress flags reach only the library's own checks. The checkNotNull calls in the
     * request constructors here still run.
     */
    @Override
    public Builder setSuppressPatternChecks(boolean suppressPatternChecks) {
      return (Builder) super.setSuppressPatternChecks(suppressPatternChecks);
    }

    @Override
    public Builder setSuppressRequiredParameterChecks(boolean suppressRequiredParameterChecks) {
      return (Builder) super.setSuppressRequiredParameterChecks(suppressRequiredParameterChecks);
    }

    @Override
    public Builder setSuppressAllChecks(boolean suppressAllChecks) {
      return (Builder) super.setSuppressAllChecks(suppressAllChecks);
    }

    /**
     * Set the {@link ConferenceRequestInitializer}.
     */
    public Builder setConferenceRequestInitializer(
        ConferenceRequestInitializer conferenceRequestInitializer) {
      // This setter writes the same slot as setGoogleClientRequestInitializer. A client holds one
      // initializer, and whichever of the two setters is called last wins.
      return (Builder) super.setGoogleClientRequestInitializer(conferenceRequestInitializer);
    }

    /**
     * This accepts any initializer type. The Conference-specific setter above writes to this same
     * slot.
     */
    @Override
    public Builder setGoogleClientRequestInitializer(
        GoogleClientRequestInitializer googleClientRequestInitializer) {
      return (Builder) super.setGoogleClientRequestInitializer(googleClientRequestInitializer);
    }
  }
}
