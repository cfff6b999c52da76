// Stand-in for Google Play services' CameraUpdate: the map area has no camera to move.
package com.google.android.gms.maps;

public final class CameraUpdate {
    CameraUpdate() {
    }
}
