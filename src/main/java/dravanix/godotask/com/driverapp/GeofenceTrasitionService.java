/*
 * Handles geofencing events delivered by Play services and turns an enter or exit into a task
 * status update on the server. onHandleIntent maps the transition to a status word, stamps the
 * current time and the triggering position, and sends tag "updatetaskstatus". A blocking client is
 * used because the request must finish on the service's worker thread. Events with errors and
 * dwell or other transitions send nothing.
 */
package dravanix.godotask.com.driverapp;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import dravanix.godotask.com.driverapp.utils.AppConfig;
import dravanix.godotask.com.driverapp.utils.DbHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Receives the geofence transitions of the task started in PendingJobsAdapter (extra "orderid")
 * and reports entering the 200 m circle as "arrived" and leaving it as "leftjobsite".
 */
public class GeofenceTrasitionService extends IntentService {

    public GeofenceTrasitionService() {
        super("GeofenceTrasitionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // An errored event carries no usable transition, so it is logged and dropped.
        if (event.hasError()) {
            Log.e("Geofence", "Geofencing error");
            return;
        }
        String orderstatus;
        if (event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER) {
            orderstatus = "arrived";
        } else if (event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_EXIT) {
            orderstatus = "leftjobsite";
        } else {
            // Dwell and any other transition codes report nothing.
            return;
        }
        // May be null; latitude and longitude are then sent as the bare "|" prefix with no number.
        Location where = event.getTriggeringLocation();
        // Day-month-year with 24-hour time, the same pattern Photogridview uses for its status
        // update.
        String currentDateTimeString = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",
                Locale.ENGLISH).format(Calendar.getInstance().getTime());
        RequestParams params = new RequestParams();
        params.put("tag", "updatetaskstatus");
        params.put("status", new DbHandler(this).ConvertStatus(orderstatus));
        params.put("orderid", intent.getStringExtra("orderid"));
        // Entering means the driver is within the 200 m circle, leaving that it is not.
        params.put("update_status", orderstatus.equals("arrived") ? "true" : "false");
        params.put("latitude", "|" + (where == null ? "" : where.getLatitude()));
        params.put("longitude", "|" + (where == null ? "" : where.getLongitude()));
        // Remark layout is |time^*blank*^status, the same ^-separated form Photogridview builds
        // with the driver's own remark in the middle.
        params.put("remarks", "|" + currentDateTimeString + "^*blank*^" + orderstatus);
        params.put("lastdatetime", currentDateTimeString);
        // The service's thread ends with this method, so the request runs on it.
        new SyncHttpClient().get(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.e("Geofence", new String(responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("Geofence", "update failed: " + error);
            }
        });
    }
}
