package com.google.android.gms.internal;

import android.os.RemoteException;

import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionStartRequest;

class ZzpzClosure
  extends zzoy.zzc
{
  Session val$a;
  
  @Override
  protected void a(zzoy paramClient)
    throws RemoteException
  {
    zzqa localStatusCallback = new zzqa(this);
    ((zzpj)paramClient.w()).a(new SessionStartRequest(this.val$a, localStatusCallback));
  }
}
