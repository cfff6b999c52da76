/*
 * Checks the three map screens and the geofence flow for a started task, reusing JobListsTest's
 * list helpers. Each map screen must place one marker per task of its list, in list order, and
 * each marker's info window must show its order number, place and description. transition plays a
 * geofence enter or exit through LocationServices.GeofencingApi. It then runs
 * GeofenceTrasitionService on each service intent the app received and requires one of those
 * intents to carry order 5001.
 */
package dravanix.godotask.com.driverapp;

import static dravanix.godotask.com.driverapp.JobListsTest.loaded;
import static dravanix.godotask.com.driverapp.JobListsTest.row;
import static dravanix.godotask.com.driverapp.JobListsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapsAndGeofenceTest extends AppTest {

    private static MapFragment mapOf(Activity activity) {
        return (MapFragment) activity.getFragmentManager().findFragmentById(R.id.map);
    }

    @Test
    public void mapScreensShowOneMarkerPerTaskOfTheirList() throws Exception {
        signIn();
        Class<?>[] screens = {PendingMapActivity.class, CompleteMapActivity.class, IncompleteMapActivity.class};
        String[][] orders = {{"ORD-5001", "ORD-5002"}, {"ORD-5003"}, {"ORD-5004"}};
        for (int s = 0; s < screens.length; s++) {
            // The unchecked cast lets one loop build each of the map screen classes.
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) screens[s]).setup().get();
            GoogleMap map = mapOf(screen).getMap();
            int count = orders[s].length;
            waitFor(() -> map.markers().size() == count);
            for (int i = 0; i < count; i++) {
                Marker marker = map.markers().get(i);
                // Showing the info window fills the map fragment's ordno view with this marker's
                // order, so the check follows each marker in turn.
                marker.showInfoWindow();
                View info = mapOf(screen).getView().findViewById(R.id.ordno);
                assertEquals(orders[s][i], ((TextView) info).getText().toString());
            }
        }
        Activity complete = Robolectric.buildActivity(CompleteMapActivity.class).setup().get();
        waitFor(() -> mapOf(complete).getMap().markers().size() == 1);
        assertEquals(25.2697, mapOf(complete).getMap().markers().get(0).getPosition().latitude, 1e-9);
        View info = mapOf(complete).getView();
        mapOf(complete).getMap().markers().get(0).showInfoWindow();
        assertEquals("Deira", ((TextView) info.findViewById(R.id.location)).getText().toString());
        assertEquals("Parcel", ((TextView) info.findViewById(R.id.desc)).getText().toString());
    }

    /**
     * Plays the device's transition and runs the service for every intent it sends (geofences
     * started by earlier tests stay registered in the stand-in, as on a device).
     */
    private void transition(int type, Location where) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationServices.GeofencingApi.transition(app, type, where);
        boolean started = false;
        Intent sent;
        // Each call takes one intent off the queue, so the loop ends once every sent intent has
        // been handled.
        while ((sent = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(GeofenceTrasitionService.class.getName(), sent.getComponent().getClassName());
            started |= "5001".equals(sent.getStringExtra("orderid"));
            // onHandleIntent is called directly on a created service, so the service's work runs
            // here, before the server is checked.
            Robolectric.buildService(GeofenceTrasitionService.class, sent).create().get().onHandleIntent(sent);
        }
        // The loop must have handled at least one intent for order 5001, not only intents left by
        // geofences from earlier tests.
        assertTrue(started);
    }

    @Test
    public void arrivalAndLeavingAreReportedForTheStartedTask() throws Exception {
        signIn();
        at(25.0805, 55.1403);
        PendingJobList list = Robolectric.buildActivity(PendingJobList.class).setup().get();
        ListView lv = loaded(list, 2);
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        lv = (ListView) list.findViewById(R.id.list);
        // Starting the task sets order 5001 to inprogress on the server; the transitions below
        // then need a service intent for that order.
        row(lv, 0).findViewById(R.id.startbutton).performClick();
        waitForStatus("5001", "inprogress");

        Location site = new Location("gps");
        site.setLatitude(25.0805);
        site.setLongitude(55.1403);
        // Entering the site must report arrived with update_status true, and a refresh must show
        // "Arrived" on the task's row.
        transition(Geofence.GEOFENCE_TRANSITION_ENTER, site);
        assertEquals("arrived", server.order("5001").getString("order_status"));
        assertEquals("true", server.order("5001").getString("update_status"));
        list.onRefresh();
        lv = loaded(list, 2);
        assertEquals("Arrived", text(row(lv, 0), R.id.status));

        // Leaving the site must report leftjobsite with update_status false.
        transition(Geofence.GEOFENCE_TRANSITION_EXIT, site);
        assertEquals("leftjobsite", server.order("5001").getString("order_status"));
        assertEquals("false", server.order("5001").getString("update_status"));
    }
}
