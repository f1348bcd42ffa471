// Stands in for the Facebook Android SDK, a sign-in service that is not rebuilt here: named only as a type by ParseFacebookUtils' AccessToken constructor.
package com.facebook;

/**
 * Has no constants, unlike the SDK's enum.
 */
public enum AccessTokenSource {
}
