// Stands in for Google Play services fitness' listener registry, zzk (Google Play services is not served here); what the
// decompiled com.google.android.gms.internal.zzpy.DropDataPointListener calls to drop a data-point listener.
package com.google.android.gms.fitness.data;

import com.google.android.gms.fitness.request.OnDataPointListener;

public final class zzk {
    private zzk() {
    }

    public static final class zza {
        private static final zza INSTANCE = new zza();

        private zza() {
        }

        public static zza a() {
            return INSTANCE;
        }

        public void a(OnDataPointListener listener) {
        }
    }
}
