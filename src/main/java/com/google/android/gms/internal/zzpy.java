package com.google.android.gms.internal;

import android.app.PendingIntent;
import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.SensorsApi;
import com.google.android.gms.fitness.request.DataSourcesRequest;
import com.google.android.gms.fitness.request.OnDataPointListener;
import com.google.android.gms.fitness.request.SensorRegistrationRequest;
import com.google.android.gms.fitness.request.SensorRequest;
import com.google.android.gms.fitness.request.SensorUnregistrationRequest;
import com.google.android.gms.fitness.result.DataSourcesResult;

public class zzpy
  implements SensorsApi
{
  static class zzb
    extends zzpb.zza
  {
    private final zzlx.zzb<DataSourcesResult> a;
    
    zzb(zzlx.zzb<DataSourcesResult> paramCallback)
    {
      this.a = paramCallback;
    }
    
    @Override
    public void a(DataSourcesResult paramDataSourcesResult)
    {
      this.a.a(paramDataSourcesResult);
    }
  }
  
  static class zzc
    extends zzpp.zza
  {
    private final zzlx.zzb<Status> a;
    private final zzpy.zza b;
    
    zzc(zzlx.zzb<Status> paramCallback, zzpy.zza paramAction)
    {
      this.a = paramCallback;
      this.b = paramAction;
    }
    
    @Override
    public void a(Status paramStatus)
    {
      // run the follow-up action only once the call succeeded
      if ((this.b != null) && (paramStatus.isSuccess())) {
        this.b.a();
      }
      this.a.a(paramStatus);
    }
  }
  
  static abstract interface zza
  {
    public abstract void a();
  }
  
  static class FindDataSources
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
  
  static class AddSensorListener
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
  
  static class DropDataPointListener
    implements zzpy.zza
  {
    OnDataPointListener val$a;
    
    @Override
    public void a()
    {
      com.google.android.gms.fitness.data.zzk.zza.a().a(this.val$a);
    }
  }
  
  static class RemoveSensorListener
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
}
