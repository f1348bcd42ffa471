package com.google.android.gms.internal;

import android.app.PendingIntent;
import android.os.RemoteException;

import com.google.android.gms.fitness.request.SessionRegistrationRequest;

class ZzpzClosure5
  extends zzoy.zzc
{
  PendingIntent val$a;
  int val$b;
  
  @Override
  protected void a(zzoy paramClient)
    throws RemoteException
  {
    zzqa localStatusCallback = new zzqa(this);
    ((zzpj)paramClient.w()).a(new SessionRegistrationRequest(this.val$a, localStatusCallback, this.val$b));
  }
}
