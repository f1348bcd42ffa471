// Stands in for Google Play services fitness' data-point listener binder, zzj (Google Play services is not served
// here); a type only, named by the decompiled com.google.android.gms.internal files.
package com.google.android.gms.fitness.data;

public interface zzj {
}
