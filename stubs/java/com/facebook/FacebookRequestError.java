// Stands in for the Facebook Android SDK, a sign-in service that is not rebuilt here: a Graph request's error.
package com.facebook;

public final class FacebookRequestError {
    public enum Category {
        LOGIN_RECOVERABLE,
        OTHER,
        TRANSIENT
    }

    private final Category category;
    private final String errorMessage;

    FacebookRequestError(Category category, String errorMessage) {
        this.category = category;
        this.errorMessage = errorMessage;
    }

    public Category getCategory() {
        return category;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
