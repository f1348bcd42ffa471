package com.google.android.gms.internal;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.SensorsApi;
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
}
