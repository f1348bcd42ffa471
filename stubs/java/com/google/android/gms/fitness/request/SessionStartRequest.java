// Stands in for Google Play services fitness' SessionStartRequest (Google Play services is not served here); only the constructor the
// decompiled com.google.android.gms.internal files call. It carries nothing: nothing sends it.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.internal.zzpp;

public final class SessionStartRequest {
    public SessionStartRequest(Session session, zzpp callback) {
    }
}
