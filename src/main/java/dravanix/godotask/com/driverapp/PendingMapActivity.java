/*
 * Loads every task of the driver from the server and places a map marker for each whose
 * order_status keeps accepts; subclasses override keeps to show other statuses. onCreate gets the
 * map and installs an info window that looks the tapped marker up in tasks. GetTaskInfo then fills
 * that map as it adds markers. The camera follows each added marker, so it ends on the last kept
 * task.
 */
package dravanix.godotask.com.driverapp;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dravanix.godotask.com.driverapp.utils.AppConfig;
import dravanix.godotask.com.driverapp.utils.DbHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The driver's tasks that the pending list keeps, one marker each, with an info window of order
 * no, location and description. CompleteMapActivity and IncompleteMapActivity keep other statuses.
 */
public class PendingMapActivity extends ActionBarActivity {

    GoogleMap map;
    DbHandler db;
    /**
     * Links each marker to its task's JSON so the info window can read order_no, location and
     * order_desc; filled only in GetTaskInfo.
     */
    final Map<Marker, JSONObject> tasks = new HashMap<Marker, JSONObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jobs_map);
        db = new DbHandler(this);
        // Looked up after setContentView, which is what puts the fragment with id map in place.
        map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Markers are added only in GetTaskInfo, together with their entry here, so a
                // tapped marker has a task.
                JSONObject task = tasks.get(marker);
                // Returning a full view from getInfoWindow replaces the default window frame, so
                // getInfoContents is not consulted.
                View view = getLayoutInflater().inflate(R.layout.tooltip_complete_incomplete, null);
                ((TextView) view.findViewById(R.id.ordno)).setText(task.optString("order_no"));
                ((TextView) view.findViewById(R.id.location)).setText(task.optString("location"));
                ((TextView) view.findViewById(R.id.desc)).setText(task.optString("order_desc"));
                return view;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Null keeps the default contents, which would matter only if getInfoWindow
                // returned null.
                return null;
            }
        });
        GetTaskInfo();
    }

    /**
     * Matching is exact and case-sensitive, so a task with status "Pending" is left off the map.
     */
    protected boolean keeps(String status) {
        return status.equals("pending") || status.equals("inprogress") || status.equals("arrived");
    }

    private void GetTaskInfo() {
        RequestParams params = new RequestParams();
        params.put("tag", "taskinfo");
        params.put("emp_id", db.getUserIdformDB());
        new AsyncHttpClient().get(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    // A body of the bare text null is treated as no tasks rather than handed to
                    // the JSON parser.
                    JSONObject json = response.equals("null") ? null : new JSONObject(response);
                    if (json != null && json.getString("status").equals("true")) {
                        JSONArray info = json.getJSONArray("info");
                        for (int i = 0; i < info.length(); i++) {
                            JSONObject task = info.getJSONObject(i);
                            if (keeps(task.getString("order_status"))) {
                                // Coordinates arrive as strings; one that does not parse throws,
                                // is caught below, and ends the loop with the markers added so far
                                // kept.
                                LatLng at = new LatLng(Double.parseDouble(task.getString("latitude")), Double.parseDouble(task.getString("longitude")));
                                tasks.put(map.addMarker(new MarkerOptions().position(at).title(task.getString("order_no"))), task);
                                // Moves without changing zoom; after the loop the camera sits on
                                // the last kept task.
                                map.moveCamera(CameraUpdateFactory.newLatLng(at));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }
}
