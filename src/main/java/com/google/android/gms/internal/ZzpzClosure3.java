package com.google.android.gms.internal;

import android.os.RemoteException;

import com.google.android.gms.fitness.request.SessionInsertRequest;

class ZzpzClosure3
  extends zzoy.zzc
{
  SessionInsertRequest val$a;
  
  @Override
  protected void a(zzoy paramClient)
    throws RemoteException
  {
    zzqa localStatusCallback = new zzqa(this);
    ((zzpj)paramClient.w()).a(new SessionInsertRequest(this.val$a, localStatusCallback));
  }
}
