package com.google.android.gms.internal;

import android.app.PendingIntent;
import android.os.RemoteException;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.request.SensorUnregistrationRequest;

class ZzpyClosure4
  extends zzox.zzc
{
  zzpy.zza val$a;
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
    zzpy.zzc localSensorStatusCallback = new zzpy.zzc(this, this.val$a);
    ((zzpi)paramClient.w()).a(new SensorUnregistrationRequest(this.val$b, this.val$c, localSensorStatusCallback));
  }
  
  @Override
  protected Result b(Status paramStatus)
  {
    return a(paramStatus);
  }
}
