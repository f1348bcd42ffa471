// Stands in for Google Play services fitness' DataSourcesRequest (Google Play services is not served here); only the constructor the
// decompiled com.google.android.gms.internal files call. It carries nothing: nothing sends it.
package com.google.android.gms.fitness.request;

import com.google.android.gms.internal.zzpb;

public final class DataSourcesRequest {
    public DataSourcesRequest(DataSourcesRequest request, zzpb callback) {
    }
}
