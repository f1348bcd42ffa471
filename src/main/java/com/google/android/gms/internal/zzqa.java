/*
 * Binder callback that forwards each Status the service sends to the one pending call it wraps.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Status;

public class zzqa
  extends zzpp.zza
{
  private final zzlx.zzb<Status> a;
  
  public zzqa(zzlx.zzb<Status> paramCallback)
  {
    this.a = paramCallback;
  }
  
  @Override
  public void a(Status paramStatus)
  {
    this.a.a(paramStatus);
  }
}
