// Stands in for the Facebook Android SDK, a sign-in service that is not rebuilt here: a Graph request's response.
package com.facebook;

public class GraphResponse {
    private final FacebookRequestError error;

    GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
