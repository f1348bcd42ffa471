package com.google.android.gms.internal;

import android.app.PendingIntent;
import android.os.RemoteException;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.request.SensorRegistrationRequest;
import com.google.android.gms.fitness.request.SensorRequest;

class ZzpyClosure2
  extends zzox.zzc
{
  SensorRequest val$a;
  com.google.android.gms.fitness.data.zzj val$b;
  PendingIntent val$c;
  
  @Override
  protected Status a(Status paramStatus)
  {
    return paramStatus;
  }
  
  @Override
  protected void a(zzox paramClient)
    throws RemoteException
  {
    zzqa localStatusCallback = new zzqa(this);
    ((zzpi)paramClient.w()).a(new SensorRegistrationRequest(this.val$a, this.val$b, this.val$c, localStatusCallback));
  }
  
  @Override
  protected Result b(Status paramStatus)
  {
    return a(paramStatus);
  }
}
