// Stand-in for Google Play services' GeofencingApi (the device's geofence monitor cannot run
// here): keeps each request with its PendingIntent and answers success. transition() plays the
// device: it sends every kept PendingIntent whose geofence asks for that transition, with the
// transition and the location filled in as GeofencingEvent reads them.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GeofencingApi {
    private final Map<GeofencingRequest, PendingIntent> requests = new LinkedHashMap<GeofencingRequest, PendingIntent>();

    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent intent) {
        requests.put(request, intent);
        return new PendingResult<Status>(new Status(0));
    }

    public void transition(Context context, int transition, Location where) throws PendingIntent.CanceledException {
        for (Map.Entry<GeofencingRequest, PendingIntent> e : requests.entrySet()) {
            for (Geofence g : e.getKey().geofences) {
                if ((g.transitionTypes & transition) != 0) {
                    Intent fill = new Intent()
                            .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                            .putExtra(GeofencingEvent.EXTRA_LOCATION, where);
                    e.getValue().send(context, 0, fill);
                }
            }
        }
    }
}
