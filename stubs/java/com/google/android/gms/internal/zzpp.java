// Stands in for Google Play services fitness' binder callback zzpp (Google Play services is not served here);
// the decompiled com.google.android.gms.internal files extend its zza.
package com.google.android.gms.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public interface zzpp extends IInterface {
    void a(Status result) throws RemoteException;

    abstract class zza extends Binder implements zzpp {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
