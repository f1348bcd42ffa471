package com.google.android.gms.internal;

import android.app.PendingIntent;
import android.os.RemoteException;

import com.google.android.gms.fitness.request.SessionUnregistrationRequest;

class ZzpzClosure6
  extends zzoy.zzc
{
  PendingIntent val$a;
  
  @Override
  protected void a(zzoy paramClient)
    throws RemoteException
  {
    zzqa localStatusCallback = new zzqa(this);
    ((zzpj)paramClient.w()).a(new SessionUnregistrationRequest(this.val$a, localStatusCallback));
  }
}
