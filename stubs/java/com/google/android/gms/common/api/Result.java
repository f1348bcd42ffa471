// Stands in for Google Play services' Result (Google Play services is not served here); a type only.
package com.google.android.gms.common.api;

public interface Result {
}
