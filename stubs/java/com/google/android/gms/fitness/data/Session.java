// Stands in for Google Play services fitness' Session (Google Play services is not served here); a type only.
package com.google.android.gms.fitness.data;

public final class Session {
    private Session() {
    }
}
