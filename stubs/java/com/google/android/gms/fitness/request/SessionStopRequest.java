// Stands in for Google Play services fitness' SessionStopRequest (Google Play services is not served here); only the constructor the
// decompiled com.google.android.gms.internal files call. It carries nothing: nothing sends it.
package com.google.android.gms.fitness.request;

import com.google.android.gms.internal.zzpo;

public final class SessionStopRequest {
    public SessionStopRequest(String name, String identifier, zzpo callback) {
    }
}
