/*
 * Implements the Fitness sensors API as request objects. Each one sends a single request to the
 * zzpi interface it gets from the client's w(), and a binder callback routes the reply back to the
 * pending call. FindDataSources gets its reply through zzb, which hands the DataSourcesResult to
 * the call. AddSensorListener and RemoveSensorListener get only a Status back. For removal, zzc
 * can run an optional zza action before it delivers the status. DropDataPointListener is one such
 * action: it passes its listener to the object returned by zzk.zza.a().
 */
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
    /**
     * The one pending call this stub completes; the stub does no conversion of its own.
     */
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
    /**
     * Optional follow-up action; when null, only the status is forwarded.
     */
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
      // The status is delivered whether or not the action ran, and only after it, so the caller
      // sees the result once the action has finished.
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
    DataSourcesRequest request;
    
    /**
     * b(Status) delegates here, so a call that ends with only a status still yields a
     * DataSourcesResult carrying that status.
     */
    protected DataSourcesResult a(Status paramStatus)
    {
      return DataSourcesResult.a(paramStatus);
    }
    
    @Override
    protected void a(Api.zzb paramClient) throws RemoteException
    {
      a((zzox)paramClient);
    }
    
    /**
     * Rebuilds the caller's request with a zzb callback bound to this call, so the service's reply
     * completes it.
     */
    protected void a(zzox paramClient)
      throws RemoteException
    {
      ((zzpi)paramClient.w()).a(new DataSourcesRequest(this.request, new zzpy.zzb(this)));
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
    SensorRequest request;
    com.google.android.gms.fitness.data.zzj listener;
    PendingIntent intent;
    
    /**
     * For this request the status is itself the result, so a failure status comes back unchanged.
     */
    @Override
    protected Status a(Status paramStatus)
    {
      return paramStatus;
    }
    
    /**
     * Sends request, listener and intent together with a zzqa callback that forwards the service's
     * Status to this call.
     */
    @Override
    protected void a(zzox paramClient)
      throws RemoteException
    {
      ((zzpi)paramClient.w()).a(new SensorRegistrationRequest(this.request, this.listener, this.intent, new zzqa(this)));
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
    /**
     * Handed to zzk.zza.a().a(...) when the action runs; zzc calls the action only after a
     * successful status.
     */
    OnDataPointListener listener;
    
    @Override
    public void a()
    {
      com.google.android.gms.fitness.data.zzk.zza.a().a(this.listener);
    }
  }
  
  static class RemoveSensorListener
    extends zzox.zzc
  {
    zzpy.zza action;
    com.google.android.gms.fitness.data.zzj listener;
    PendingIntent intent;
    
    @Override
    protected Status a(Status paramStatus)
    {
      return paramStatus;
    }
    
    /**
     * Unlike AddSensorListener, this uses zzc, so the stored action runs on success before the
     * status reaches this call.
     */
    @Override
    protected void a(zzox paramClient)
      throws RemoteException
    {
      ((zzpi)paramClient.w()).a(new SensorUnregistrationRequest(this.listener, this.intent, new zzpy.zzc(this, this.action)));
    }
    
    @Override
    protected Result b(Status paramStatus)
    {
      return a(paramStatus);
    }
  }
}
