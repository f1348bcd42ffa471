package com.google.android.gms.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.request.SessionStopRequest;
import com.google.android.gms.fitness.result.SessionStopResult;

class ZzpzClosure2
  extends zzoy.zza
{
  String val$a;
  String val$b;
  
  protected SessionStopResult a(Status paramStatus)
  {
    return SessionStopResult.a(paramStatus);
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
    zzpz.zzb localSessionStopResultCallback = new zzpz.zzb(this);
    ((zzpj)paramClient.w()).a(new SessionStopRequest(this.val$a, this.val$b, localSessionStopResultCallback));
  }
  
  @Override
  protected Result b(Status paramStatus)
  {
    return a(paramStatus);
  }
}
