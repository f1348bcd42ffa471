// Stands in for Google Play services fitness' sessions service interface zzpj (Google Play services is not served here).
package com.google.android.gms.internal;

import android.os.RemoteException;

import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.fitness.request.SessionReadRequest;
import com.google.android.gms.fitness.request.SessionRegistrationRequest;
import com.google.android.gms.fitness.request.SessionStartRequest;
import com.google.android.gms.fitness.request.SessionStopRequest;
import com.google.android.gms.fitness.request.SessionUnregistrationRequest;

/**
 * Six overloads of a, one per session request type, each declared to throw RemoteException.
 */
public interface zzpj {
    void a(SessionStartRequest request) throws RemoteException;

    void a(SessionStopRequest request) throws RemoteException;

    void a(SessionInsertRequest request) throws RemoteException;

    void a(SessionReadRequest request) throws RemoteException;

    void a(SessionRegistrationRequest request) throws RemoteException;

    void a(SessionUnregistrationRequest request) throws RemoteException;
}
