// Stands in for Google Play services maps' UiSettings (Google Play services is not served here).
package com.google.android.gms.maps;

// The app calls three of its boolean setters under their shrunk names a, b and c; which real setters
// they are (zoom controls, compass, my-location button, ...) cannot be told from the code. The stand-in
// map draws no controls, so the three accept the setting and do nothing.
public final class UiSettings {
    UiSettings() {
    }

    public void a(boolean enabled) {
    }

    public void b(boolean enabled) {
    }

    public void c(boolean enabled) {
    }
}
