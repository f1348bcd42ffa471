// Stands in for Google Play services fitness' SessionReadResult (Google Play services is not served here); only the failure
// factory, under its shrunk name a, that the decompiled com.google.android.gms.internal files call.
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class SessionReadResult implements Result {
    private SessionReadResult() {
    }

    public static SessionReadResult a(Status status) {
        return new SessionReadResult();
    }
}
