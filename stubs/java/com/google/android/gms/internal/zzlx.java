// Stands in for Google Play services' internal result holder zzlx (Google Play services is not served here).
package com.google.android.gms.internal;

public final class zzlx {
    private zzlx() {
    }

    // Receives a call's result. Declared a(Object), not a(R): the decompiled closures also declare
    // "Status a(Status)", which a(R) with R = Status would clash with.
    public interface zzb<R> {
        void a(Object result);
    }
}
