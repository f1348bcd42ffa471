package com.google.android.gms.internal;

import com.google.android.gms.fitness.request.OnDataPointListener;

class ZzpyClosure3
  implements zzpy.zza
{
  OnDataPointListener val$a;
  
  @Override
  public void a()
  {
    com.google.android.gms.fitness.data.zzk.zza.a().a(this.val$a);
  }
}
