/*
 * Implements BleApi and holds a single constant Status created once for the class.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.BleApi;

public class zzqb
  implements BleApi
{
  private static final Status a = new Status(5007);
}
