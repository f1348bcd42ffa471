// Stands in for the Facebook Android SDK, a sign-in service that is not rebuilt here: its error type.
package com.facebook;

/**
 * Has only the no-argument constructor; the SDK's also takes a message.
 */
public class FacebookException extends RuntimeException {
}
