// Stands in for Google Play services' Api (Google Play services is not served here).
package com.google.android.gms.common.api;

// Names a service a GoogleApiClient is built with (LocationServices.API).
public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    // The client side of a service, implemented by the decompiled com.google.android.gms.internal files;
    // nothing calls its methods, so it declares none.
    public interface zzb {
    }
}
