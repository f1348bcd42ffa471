// Stands in for Google Play services fitness' binder callback zzpn (Google Play services is not served here);
// the decompiled com.google.android.gms.internal files extend its zza.
package com.google.android.gms.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.fitness.result.SessionReadResult;

public interface zzpn extends IInterface {
    void a(SessionReadResult result) throws RemoteException;

    abstract class zza extends Binder implements zzpn {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
