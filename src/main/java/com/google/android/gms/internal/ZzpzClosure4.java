package com.google.android.gms.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.request.SessionReadRequest;
import com.google.android.gms.fitness.result.SessionReadResult;

class ZzpzClosure4
  extends zzoy.zza
{
  SessionReadRequest val$a;
  
  protected SessionReadResult a(Status paramStatus)
  {
    return SessionReadResult.a(paramStatus);
  }
  
  @Override
  protected void a(Api.zzb paramClient)
    throws RemoteException
  {
    a((zzoy)paramClient);
  }
  
  protected void a(zzoy paramClient)
    throws RemoteException
  {
    zzpz.zza localSessionReadResultCallback = new zzpz.zza(this);
    ((zzpj)paramClient.w()).a(new SessionReadRequest(this.val$a, localSessionReadResultCallback));
  }
  
  @Override
  protected Result b(Status paramStatus)
  {
    return a(paramStatus);
  }
}
