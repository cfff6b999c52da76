// Stand-in for Google Play services' UiSettings: the map area takes no gestures here.
package com.google.android.gms.maps;

public class UiSettings {
    public void setAllGesturesEnabled(boolean enabled) {
    }
}
