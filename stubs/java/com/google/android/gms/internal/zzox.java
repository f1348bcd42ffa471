// Stands in for Google Play services fitness' sensors client zzox (Google Play services is not served here).
package com.google.android.gms.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

// The decompiled closures run a call against this client; no service is bound here, so w() (the
// service interface) is null and nothing runs the calls.
public class zzox implements Api.zzb {
    public Object w() {
        return null;
    }

    // A call on this client; a(Object) takes its result.
    public abstract static class zza<R extends Result> implements zzlx.zzb<R> {
        @Override
        public void a(Object result) {
        }

        protected abstract void a(Api.zzb client) throws RemoteException;

        protected abstract Result b(Status status);
    }

    // A call whose result is only a Status.
    public abstract static class zzc extends zza<Status> {
        protected Status a(Status status) {
            return status;
        }

        protected abstract void a(zzox client) throws RemoteException;

        @Override
        protected Result b(Status status) {
            return a(status);
        }

        @Override
        protected void a(Api.zzb client) throws RemoteException {
            a((zzox) client);
        }
    }
}
