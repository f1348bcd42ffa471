// Stands in for Google Play services fitness' sensors service interface zzpi (Google Play services is not served here).
package com.google.android.gms.internal;

import android.os.RemoteException;

import com.google.android.gms.fitness.request.DataSourcesRequest;
import com.google.android.gms.fitness.request.SensorRegistrationRequest;
import com.google.android.gms.fitness.request.SensorUnregistrationRequest;

public interface zzpi {
    void a(DataSourcesRequest request) throws RemoteException;

    void a(SensorRegistrationRequest request) throws RemoteException;

    void a(SensorUnregistrationRequest request) throws RemoteException;
}
