// Stands in for Google Play services fitness' sessions client zzoy (Google Play services is not served here).
package com.google.android.gms.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

// Shaped like the sensors client zzox, whose w() and zza it shares; its own zzc runs a call on a zzoy.
public class zzoy extends zzox {
    // A call whose result is only a Status.
    public abstract static class zzc extends zza<Status> {
        protected Status a(Status status) {
            return status;
        }

        protected abstract void a(zzoy client) throws RemoteException;

        @Override
        protected Result b(Status status) {
            return a(status);
        }

        @Override
        protected void a(Api.zzb client) throws RemoteException {
            a((zzoy) client);
        }
    }
}
