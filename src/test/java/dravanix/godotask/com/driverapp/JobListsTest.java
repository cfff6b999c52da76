/*
 * Drives the four job-list screens, the dashboard and logout against the test server.
 * MapsAndGeofenceTest reuses the static helpers. loaded waits until a list has the given row count
 * and its swipe spinner has stopped. row builds a row view from the adapter, and text and icon
 * read a row's text or the resource its photo came from. open signs in driver 101 before building
 * a list. The tests cover row contents and status icons, selection and the chat menu, empty and
 * refused loads, a server that is down, and logout from a list.
 */
package dravanix.godotask.com.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dravanix.godotask.com.driverapp.utils.DbHandler;
import dravanix.godotask.com.driverapp.utils.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JobListsTest extends AppTest {

    /**
     * Both conditions are needed: with rows 0 the count already matches before any answer arrives,
     * so only the stopped spinner shows that the load has finished.
     */
    static ListView loaded(Activity list, int rows) throws InterruptedException {
        ListView lv = (ListView) list.findViewById(R.id.list);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.findViewById(R.id.swipe_refresh_layout);
        waitFor(() -> lv.getAdapter().getCount() == rows && !refresh.isRefreshing());
        return lv;
    }

    /**
     * No view is passed for reuse, so each call gives a row built from the adapter's current data;
     * the tests call it again after a change rather than keep an old row.
     */
    static View row(ListView lv, int position) {
        return lv.getAdapter().getView(position, null, lv);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Compares by resource id, since Robolectric records which drawable resource an image was
     * created from, so assertions can name R.drawable values directly.
     */
    static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.photo)).getDrawable()).getCreatedFromResId();
    }

    static <T extends Activity> T open(Class<T> list) throws Exception {
        signIn();
        return Robolectric.buildActivity(list).setup().get();
    }

    @Test
    public void allJobsShowsEveryTaskWithItsStatus() throws Exception {
        // Driver 101 has four tasks on the server, ordered pending, in progress, complete and
        // incomplete; the pending and in-progress rows share the pendingpackage icon.
        AllJobsList list = open(AllJobsList.class);
        ListView lv = loaded(list, 4);
        String[] labels = {"Pending", "In Progress", "Complete", "Incomplete"};
        int[] icons = {R.drawable.pendingpackage, R.drawable.pendingpackage, R.drawable.completepackage, R.drawable.incompletepackage};
        for (int i = 0; i < 4; i++) {
            assertEquals(labels[i], text(row(lv, i), R.id.status));
            assertEquals(icons[i], icon(row(lv, i)));
        }
        assertEquals("Amal Haddad - Marina Walk", text(row(lv, 0), R.id.destination));

        // a tapped row is highlighted, its details open and close
        shadowOf(lv).performItemClick(1);
        lv = (ListView) list.findViewById(R.id.list);
        // The tapped row's llmain gets the rowbackground drawable, which marks it as the selected
        // row.
        assertEquals(R.drawable.rowbackground, shadowOf(row(lv, 1).findViewById(R.id.llmain).getBackground()).getCreatedFromResId());
        View row = row(lv, 1);
        // llmoredetails toggles llmore: the first click shows it and the second hides it again.
        row.findViewById(R.id.llmoredetails).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.llmore).getVisibility());
        row.findViewById(R.id.llmoredetails).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.llmore).getVisibility());

        // chat for the selected task, the up arrow and the map image open their screens
        list.onOptionsItemSelected(new RoboMenuItem(R.id.chat));
        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("5002", chat.getStringExtra("id"));
        // On this list both the home arrow and the mapview image lead to DashBoardActivity, while
        // the complete and incomplete lists open their own map screens.
        list.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(DashBoardActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        list.findViewById(R.id.mapview).performClick();
        assertEquals(DashBoardActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void allJobsIsEmptyForNoTasksAndToastsWhenRefused() throws Exception {
        // Driver 102 has no tasks, so the list loads empty with no toast. Driver 999 is refused by
        // the server, which also leaves an empty list but shows a toast.
        signIn("102");
        ListView lv = loaded(Robolectric.buildActivity(AllJobsList.class).setup().get(), 0);
        assertNull(ShadowToast.getTextOfLatestToast());
        signIn("999");
        AllJobsList list = Robolectric.buildActivity(AllJobsList.class).setup().get();
        loaded(list, 0);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // pull-to-refresh reloads, and a chat without a selected task is refused
        list.onRefresh();
        loaded(list, 0);
        // With no row selected, the chat item returns false and shows a toast instead of starting
        // ChatActivity.
        assertFalse(list.onOptionsItemSelected(new RoboMenuItem(R.id.chat)));
        assertEquals("Please select a task.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void completeAndIncompleteListsKeepTheirStatusAndOpenTheirMaps() throws Exception {
        CompleteJobList complete = open(CompleteJobList.class);
        ListView lv = loaded(complete, 1);
        assertEquals("ORD-5003", text(row(lv, 0), R.id.order_no));
        // The time cell shows the date, day first, and the time on a second line.
        assertEquals("15-12-2026\n10:05:00", text(row(lv, 0), R.id.time));
        assertEquals("SHP-3", text(row(lv, 0), R.id.shipmentid));
        assertEquals(R.drawable.completepackage, icon(row(lv, 0)));
        complete.findViewById(R.id.mapview).performClick();
        assertEquals(CompleteMapActivity.class.getName(), shadowOf(complete).getNextStartedActivity().getComponent().getClassName());

        IncompleteJobList incomplete = Robolectric.buildActivity(IncompleteJobList.class).setup().get();
        lv = loaded(incomplete, 1);
        assertEquals("ORD-5004", text(row(lv, 0), R.id.order_no));
        assertEquals("Incomplete", text(row(lv, 0), R.id.status));
        assertEquals(R.drawable.incompletepackage, icon(row(lv, 0)));
        incomplete.findViewById(R.id.mapview).performClick();
        assertEquals(IncompleteMapActivity.class.getName(), shadowOf(incomplete).getNextStartedActivity().getComponent().getClassName());
        // Selecting row 0 here makes the chat item return true and carry order 5004.
        shadowOf(lv).performItemClick(0);
        assertTrue(incomplete.onOptionsItemSelected(new RoboMenuItem(R.id.chat)));
        assertEquals("5004", shadowOf(incomplete).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void listsShowTheChatItemAndStopTheSpinnerWhenTheServerIsDown() throws Exception {
        signIn();
        // Stopping the server before any list opens makes every load fail. Each list must still
        // stop its spinner, show the connection toast and keep its Chat menu item.
        server.stop();
        for (Class<? extends Activity> type : new Class[] {AllJobsList.class, PendingJobList.class, CompleteJobList.class, IncompleteJobList.class}) {
            // The toast is reset so that the one checked comes from this list and not from the one
            // before it.
            ShadowToast.reset();
            Activity list = Robolectric.buildActivity(type).setup().get();
            loaded(list, 0);
            assertEquals("Please check your internet connection and try again.", ShadowToast.getTextOfLatestToast());
            Toolbar bar = (Toolbar) list.findViewById(R.id.my_awesome_toolbar_dashboard);
            assertEquals("Chat", bar.getMenu().findItem(R.id.chat).getTitle().toString());
        }
    }

    @Test
    public void logoutFromAListSignsTheDriverOut() throws Exception {
        signIn();
        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        dashboard.findViewById(R.id.pendingjobs).performClick();
        // follow checks that the dashboard asked for PendingJobList and builds the list from that
        // same intent, as a real tap would.
        PendingJobList list = follow(dashboard, PendingJobList.class);
        loaded(list, 2);
        Toolbar bar = (Toolbar) list.findViewById(R.id.my_awesome_toolbar_dashboard);
        // Logout must finish the list and open a login screen that stays open. It must also clear
        // the session flag and the stored user, so getUserIdformDB reads 0.
        assertTrue(bar.getMenu().performIdentifierAction(R.id.logout, 0));
        assertTrue(list.isFinishing());
        LoginActivity login = follow(list, LoginActivity.class);
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.username) instanceof EditText);
        assertFalse(new SessionManager(login).isLoggedIn());
        assertEquals(0, new DbHandler(login).getUserIdformDB());
    }
}
