// Stand-in for Google Play services' GoogleMap: keeps the markers in the order they are added
// (markers() is what a renderer would draw) and shows one info window at a time in the map's area.
package com.google.android.gms.maps;

import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private InfoWindowAdapter adapter;
    private FrameLayout area;
    private View infoWindow;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    FrameLayout area(FrameLayout area) {
        this.area = area;
        return area;
    }

    public void clear() {
        markers.clear();
        showInfoWindow(null);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public List<Marker> markers() {
        return markers;
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
    }

    public void animateCamera(CameraUpdate update) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.adapter = adapter;
    }

    /** Called by Marker.showInfoWindow; null hides the window shown. */
    public void showInfoWindow(Marker marker) {
        if (infoWindow != null && area != null) {
            area.removeView(infoWindow);
        }
        infoWindow = null;
        if (marker != null && adapter != null) {
            infoWindow = adapter.getInfoWindow(marker);
            if (infoWindow == null) {
                infoWindow = adapter.getInfoContents(marker);
            }
        }
        if (infoWindow != null && area != null) {
            area.addView(infoWindow);
        }
    }
}
