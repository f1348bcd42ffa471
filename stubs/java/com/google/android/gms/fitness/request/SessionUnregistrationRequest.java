// Stands in for Google Play services fitness' SessionUnregistrationRequest (Google Play services is not served here); only the constructor the
// decompiled com.google.android.gms.internal files call. It carries nothing: nothing sends it.
package com.google.android.gms.fitness.request;

import android.app.PendingIntent;

import com.google.android.gms.internal.zzpp;

public final class SessionUnregistrationRequest {
    public SessionUnregistrationRequest(PendingIntent intent, zzpp callback) {
    }
}
