package com.google.android.gms.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.request.DataSourcesRequest;
import com.google.android.gms.fitness.result.DataSourcesResult;

class ZzpyClosure
  extends zzox.zza
{
  DataSourcesRequest val$a;
  
  protected DataSourcesResult a(Status paramStatus)
  {
    return DataSourcesResult.a(paramStatus);
  }
  
  @Override
  protected void a(Api.zzb paramClient) throws RemoteException
  {
    a((zzox)paramClient);
  }
  
  protected void a(zzox paramClient)
    throws RemoteException
  {
    zzpy.zzb localDataSourcesResultCallback = new zzpy.zzb(this);
    ((zzpi)paramClient.w()).a(new DataSourcesRequest(this.val$a, localDataSourcesResultCallback));
  }
  
  @Override
  protected Result b(Status paramStatus)
  {
    return a(paramStatus);
  }
}
