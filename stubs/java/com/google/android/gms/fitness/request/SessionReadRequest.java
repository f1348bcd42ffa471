// Stands in for Google Play services fitness' SessionReadRequest (Google Play services is not served here); only the constructor the
// decompiled com.google.android.gms.internal files call. It carries nothing: nothing sends it.
package com.google.android.gms.fitness.request;

import com.google.android.gms.internal.zzpn;

public final class SessionReadRequest {
    public SessionReadRequest(SessionReadRequest request, zzpn callback) {
    }
}
