/*
 * Robolectric tests that drive the pending job list screen and check the rows it shows, the state
 * it leaves in the server field, the intents it starts, and its toasts and dialogs. open signs in,
 * calls at with fixed coordinates, builds the activity into list and returns the ListView once
 * loaded sees two rows. longPress works through that list field, so each test must build the
 * activity first. Status changes are checked through server.order after waitForStatus, because the
 * test does not read them straight after the click.
 */
package dravanix.godotask.com.driverapp;

import static dravanix.godotask.com.driverapp.JobListsTest.loaded;
import static dravanix.godotask.com.driverapp.JobListsTest.row;
import static dravanix.godotask.com.driverapp.JobListsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PendingJobListTest extends AppTest {
    /**
     * Set by open or by a test that builds the activity itself. longPress and the button clicks
     * read it.
     */
    private PendingJobList list;

    private ListView open() throws Exception {
        signIn();
        at(25.0805, 55.1403);
        list = Robolectric.buildActivity(PendingJobList.class).setup().get();
        return loaded(list, 2);
    }

    /**
     * Calls the long-click listener directly, with no row view and the position passed as both
     * position and id. It then looks the list up again, so callers read the rows as they stand
     * after the press.
     */
    private ListView longPress(int position) {
        ListView lv = (ListView) list.findViewById(R.id.list);
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, position, position);
        return (ListView) list.findViewById(R.id.list);
    }

    /**
     * INVISIBLE and GONE both count as not shown.
     */
    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void keepsOpenTasksAndActsOnTheSelectedOne() throws Exception {
        // a task whose date does not parse is listed with the date as sent
        server.order("5001").put("order_date", "");
        ListView lv = open();
        assertEquals("Pending", text(row(lv, 0), R.id.status));
        // The date part before the newline is empty, so only the time line remains.
        assertEquals("\n10:30 AM", text(row(lv, 0), R.id.time));
        assertEquals("In Progress", text(row(lv, 1), R.id.status));
        assertEquals("16-12-2026\n11:00 AM", text(row(lv, 1), R.id.time));

        // No task is selected yet, so the button only shows a toast.
        list.findViewById(R.id.statusupdate).performClick();
        assertEquals("Please select a task.", ShadowToast.getTextOfLatestToast());

        lv = longPress(0);
        assertTrue(shown(row(lv, 0), R.id.rlstart));
        list.findViewById(R.id.startnavigation).performClick();
        assertEquals("google.navigation:q=25.0805,55.1403", shadowOf(list).getNextStartedActivity().getDataString());
        list.findViewById(R.id.statusupdate).performClick();
        // The update screen receives the selected task's order number and id as extras.
        Intent update = shadowOf(list).getNextStartedActivity();
        assertEquals(JobStatusUpdate.class.getName(), update.getComponent().getClassName());
        assertEquals("ORD-5001", update.getStringExtra("ord_no"));
        assertEquals("5001", update.getStringExtra("id"));

        // a second long press clears the selection
        lv = longPress(0);
        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.rlstart).getVisibility());
        // With no task selected, the map button still opens the map screen.
        list.findViewById(R.id.mapview).performClick();
        assertEquals(PendingMapActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // a refresh clears the selection, as the selected task may be gone
        longPress(0);
        server.order("5001").put("order_status", "complete");
        list.onRefresh();
        // 5001 is now complete and drops out of the list, so only one row loads.
        loaded(list, 1);
        list.findViewById(R.id.statusupdate).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void startAndCancelReachTheServer() throws Exception {
        open();
        ListView lv = longPress(0);
        // the list's adapters keep no location updates running
        assertTrue(shadowOf(list.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
        View row = row(lv, 0);
        evening();
        row.findViewById(R.id.startbutton).performClick();
        waitForStatus("5001", "inprogress");
        JSONObject order = server.order("5001");
        assertEquals("true", order.getString("update_status"));
        // The server appends each new remark to the earlier ones, so only the end of the remarks
        // is checked.
        assertTrue(order.getString("remarks").endsWith("^*blank*^inprogress"));
        // sent at six in the evening: the hour reads 18, not 06
        assertTrue(order.getString("lastdatetime").startsWith("1", 11));
        assertEquals("In Progress", text(row(lv, 0), R.id.status));

        row = row(lv, 0);
        // Once the task is in progress, the selected row shows the cancel block.
        assertTrue(shown(row, R.id.rlcancel));
        row.findViewById(R.id.cancelbutton).performClick();
        waitForStatus("5001", "pending");

        // a failed update is reported
        server.stop();
        // With the server stopped the request fails, and the failure toast is waited for rather
        // than read at once.
        row(lv, 0).findViewById(R.id.startbutton).performClick();
        waitFor(() -> "Status not updated. Please check your internet connection and try again.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void startAndCancelBlocksFollowTheBlankMarkerOfTheLastRemark() throws Exception {
        // 5002's last remark was written by the job status screen, without the marker
        ListView lv = open();
        lv = longPress(1);
        assertTrue(shown(row(lv, 1), R.id.rlboth));
        // the same row view, reused for the unselected first task, hides the block
        assertFalse(shown(lv.getAdapter().getView(0, row(lv, 1), lv), R.id.rlboth));
        row(lv, 1).findViewById(R.id.cancelbuttonb).performClick();
        // Cancel and then start each reach the server, which is checked through the status each
        // one leaves.
        waitForStatus("5002", "pending");
        row(lv, 1).findViewById(R.id.startbuttonb).performClick();
        waitForStatus("5002", "inprogress");
        // far from the site (5002 is some 10 km away) the update is flagged
        assertEquals("false", server.order("5002").getString("update_status"));

        // after a refresh the last remark carries the marker, so only Cancel shows
        list.onRefresh();
        lv = loaded(list, 2);
        lv = longPress(0);
        lv = longPress(1);
        // After these two presses the selection rests on the second row, whose blocks are checked
        // next.
        assertTrue(shown(row(lv, 1), R.id.rlcancel));
        assertEquals(View.GONE, row(lv, 1).findViewById(R.id.rlboth).getVisibility());
    }

    @Test
    public void withoutAFixStartIsSentAsOffSite() throws Exception {
        // Unlike open, this test makes no at call before it builds the activity.
        signIn();
        list = Robolectric.buildActivity(PendingJobList.class).setup().get();
        loaded(list, 2);
        row(longPress(0), 0).findViewById(R.id.startbutton).performClick();
        waitForStatus("5001", "inprogress");
        assertEquals("false", server.order("5001").getString("update_status"));
    }

    @Test
    public void callAndAttachmentsOpenTheirViewers() throws Exception {
        ListView lv = open();
        // ACTION_DIAL only opens the dialer with the task's number; it does not place the call.
        row(lv, 0).findViewById(R.id.call).performClick();
        Intent dial = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+971500000001", dial.getDataString());

        String[] types = {"application/pdf", "image/*"};
        String[] files = {"invoice5001.pdf", "door5001.jpg"};
        for (int i = 0; i < 2; i++) {
            row(lv, 0).findViewById(R.id.llattachment).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(2, dialog.getListView().getAdapter().getCount());
            shadowOf(dialog.getListView()).performItemClick(i);
            Intent open = shadowOf(list).getNextStartedActivity();
            assertEquals(types[i], open.getType());
            assertTrue(open.getDataString().endsWith("/order_image/" + files[i]));
        }
    }
}
