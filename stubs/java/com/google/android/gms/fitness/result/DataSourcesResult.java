// Stands in for Google Play services fitness' DataSourcesResult (Google Play services is not served here); only the failure
// factory, under its shrunk name a, that the decompiled com.google.android.gms.internal files call.
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class DataSourcesResult implements Result {
    private DataSourcesResult() {
    }

    public static DataSourcesResult a(Status status) {
        return new DataSourcesResult();
    }
}
