/*
 * Exercises the job status screen for order 5001 against the test server. open puts the GPS fix at
 * the order's site, then openWithoutAFix signs in and builds JobStatusUpdate with the "ord_no" and
 * "id" extras that the pending list passes. Both the controller and the activity are kept in
 * fields, so a test can destroy the screen or reach its views. statusDialog taps the status
 * button, types a remark and presses the given swipe button. The tests cover the map marker,
 * location updates, before and after photos, remarks and on-site flags, proof of delivery, and a
 * device with location off.
 */
package dravanix.godotask.com.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import dravanix.godotask.com.driverapp.utils.DbHandler;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JobStatusUpdateTest extends AppTest {
    /**
     * Set by openWithoutAFix and read by statusDialog and the tests, so open or openWithoutAFix
     * must run before either of them.
     */
    private JobStatusUpdate screen;
    /**
     * Kept so that a test can drive the screen's lifecycle, as the location test does with
     * destroy.
     */
    private ActivityController<JobStatusUpdate> controller;

    /** Opens the status screen of order 5001 as PendingJobList does, the driver at the site. */
    private JobStatusUpdate open() throws Exception {
        at(25.0805, 55.1403);
        return openWithoutAFix();
    }

    private JobStatusUpdate openWithoutAFix() throws Exception {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobStatusUpdate.class)
                .putExtra("ord_no", "ORD-5001").putExtra("id", "5001");
        controller = Robolectric.buildActivity(JobStatusUpdate.class, intent).setup();
        screen = controller.get();
        return screen;
    }

    /**
     * A blank 64 by 48 bitmap, returned under the "data" extra the way a camera returns its
     * thumbnail result.
     */
    private static Intent picture() {
        return new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
    }

    /**
     * The remark is typed before the button is pressed, so the screen checks the text at the
     * moment of the press. The returned field lets a test read any error it was given.
     */
    private View statusDialog(int button, String remark) {
        screen.findViewById(R.id.statusupdate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(remark);
        dialog.findViewById(button).performClick();
        return dialog.findViewById(R.id.editTextDialogUserInput);
    }

    @Test
    public void showsTheOrderOnTheMapWithItsInfoWindow() throws Exception {
        open();
        MapFragment fragment = (MapFragment) screen.getFragmentManager().findFragmentById(R.id.map);
        GoogleMap map = fragment.getMap();
        // The marker appears only once the screen's data has arrived, so the test waits instead of
        // checking at once.
        waitFor(() -> map.markers().size() == 1);
        assertEquals(55.1403, map.markers().get(0).getPosition().longitude, 1e-9);
        assertEquals("ORD-5001", ((TextView) fragment.getView().findViewById(R.id.ordno)).getText().toString());
        assertEquals("Marina Walk", ((TextView) fragment.getView().findViewById(R.id.location)).getText().toString());
        assertEquals("Two boxes of books", ((TextView) fragment.getView().findViewById(R.id.desc)).getText().toString());
    }

    @Test
    public void updatesTheJobLocationToTheCurrentFix() throws Exception {
        open();
        // Moving the fix after the screen opens means the update must send the newest fix, 25.09
        // and 55.15, and not the site where the screen started.
        at(25.09, 55.15);
        screen.findViewById(R.id.fab_poi).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.realywanttoupdatelocation_str), ((TextView) dialog.findViewById(R.id.mesg)).getText().toString());
        dialog.findViewById(R.id.positive).performClick();
        waitFor(() -> server.order("5001").optString("latitude").equals("25.09"));
        assertEquals("55.15", server.order("5001").getString("longitude"));
        // closing the screen ends its location updates
        LocationManager lm = screen.getSystemService(LocationManager.class);
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        // destroy runs the activity through onDestroy. An empty listener list afterwards shows
        // that the screen removed each location listener it had added.
        controller.destroy();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void beforePhotoIsStampedAndUploaded() throws Exception {
        // Makes MediaStore calls during this test resolve to MediaStoreProvider, so the screen's
        // saving of the photo has a provider to write to.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        openWithoutAFix();
        // with the storage gone, the photo is not uploaded and the driver is told
        assertTrue(Environment.getExternalStorageDirectory().delete());
        screen.findViewById(R.id.fab_before).performClick();
        // The screen asks for the result of an IMAGE_CAPTURE intent, and receiveResult hands back
        // picture() as if the camera had returned it.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, picture());
        waitFor(() -> "Photo could not be saved".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog must be closed again after a failed save, not just the toast shown.
        assertFalse(screen.prgDialog.isShowing());

        // Recreating the directory lets the second attempt save the photo and upload it.
        assertTrue(Environment.getExternalStorageDirectory().mkdirs());
        screen.findViewById(R.id.fab_before).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picture());
        // the upload is confirmed even without a location fix
        waitFor(() -> "Photo uploaded to system sucessfully".equals(ShadowToast.getTextOfLatestToast()));
        // the time is drawn in orange on the black picture
        byte[] png = server.image("ORD-5001");
        Bitmap stamped = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Counts the pixels whose red channel is above 128. The blank picture has no such pixel,
        // so any that are found come from the drawn time stamp.
        int orange = 0;
        for (int x = 0; x < stamped.getWidth(); x++) {
            for (int y = 0; y < stamped.getHeight(); y++) {
                orange += Color.red(stamped.getPixel(x, y)) > 128 ? 1 : 0;
            }
        }
        assertTrue(orange > 0);
        // The order is also recorded in the local database as having a before image.
        assertTrue(new DbHandler(screen).getImageOrderId("ORD-5001"));
    }

    @Test
    public void afterPhotosAreTakenIntoTheProofFolder() throws Exception {
        open();
        // fab_after starts CameraActivity with the order id rather than the system camera.
        screen.findViewById(R.id.fab_after).performClick();
        Intent after = shadowOf(screen).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), after.getComponent().getClassName());
        assertEquals("5001", after.getStringExtra("id"));
        // expanding the menu with its own toggle opens the camera too
        ViewGroup menu = (ViewGroup) screen.findViewById(R.id.fab_menu);
        // The menu's own toggle is found as its last child.
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fab_after).getVisibility());
        assertEquals(CameraActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // CameraActivity, built from the same intent, asks for a capture when it starts. Returning
        // a picture must make it save exactly one .jpg under godo/5001 on external storage and
        // then finish.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, after).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, picture());
        assertTrue(camera.isFinishing());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "godo/5001").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
    }

    @Test
    public void incompleteAndInProgressNeedARemark() throws Exception {
        open();
        // Buttons 2 and 3 both refuse an empty remark with the "Enter Remark" error on the field.
        assertEquals("Enter Remark", ((EditText) statusDialog(R.id.my_swipe_button2, "")).getError().toString());
        assertEquals("Enter Remark", ((EditText) statusDialog(R.id.my_swipe_button3, "")).getError().toString());
        // evening shifts the default time zone so the local hour is 18, which makes a 24-hour
        // clock and a 12-hour clock give different text.
        evening();
        statusDialog(R.id.my_swipe_button2, "Gate closed");
        waitForStatus("5001", "incomplete");
        assertTrue(server.order("5001").getString("remarks").endsWith("^Gate closed^incomplete"));
        // update_status is "true" because the fix is at the site; the off-site updates below send
        // "false".
        assertEquals("true", server.order("5001").getString("update_status"));
        // sent at six in the evening: the hour reads 18, not 06
        assertTrue(server.order("5001").getString("lastdatetime").startsWith("1", 11));
        // After a successful update the screen goes back to PendingJobList.
        assertEquals(PendingJobList.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // far from the site the update is flagged; leaving the site needs no remark
        open();
        at(25.2, 55.3);
        statusDialog(R.id.my_swipe_button4, "");
        waitForStatus("5001", "inprogress");
        // Button 4 sends inprogress with the fixed remark "leftjobsite." in place of the empty
        // text.
        assertTrue(server.order("5001").getString("remarks").endsWith("^leftjobsite.^inprogress"));
        assertEquals("false", server.order("5001").getString("update_status"));

        // a failed update is reported
        server.stop();
        // With the server stopped, a remark that passes the check still fails to send, and the
        // screen must show the connection toast.
        statusDialog(R.id.my_swipe_button3, "Stuck in traffic");
        waitFor(() -> "Status not updated. Please check your internet connection and try again.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void completeNeedsProofAndUploadsItFromTheGrid() throws Exception {
        open();
        // With no photo in godo/5001 yet, the complete status is refused with a toast.
        statusDialog(R.id.my_swipe_button1, "Delivered");
        assertEquals("Proof Of Delivery Not Attached", ShadowToast.getTextOfLatestToast());

        // The test creates no directory, so godo/5001 must already exist on external storage by
        // this point; one JPEG in it is enough proof.
        File dir = new File(Environment.getExternalStorageDirectory(), "godo/5001");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(dir, "1.jpg"))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        statusDialog(R.id.my_swipe_button1, "Delivered");
        // With proof present, the complete button opens Photogridview with type "complete" instead
        // of sending the status at once.
        Intent grid = shadowOf(screen).getNextStartedActivity();
        assertEquals(Photogridview.class.getName(), grid.getComponent().getClassName());
        assertEquals("complete", grid.getStringExtra("type"));

        Photogridview photos = Robolectric.buildActivity(Photogridview.class, grid).setup().get();
        assertEquals(1, ((GridView) photos.findViewById(R.id.grid)).getAdapter().getCount());
        photos.findViewById(R.id.upload).performClick();
        // The wait needs both the stored image and the complete status, so the checks below hold
        // whichever of the two the server records last.
        waitFor(() -> server.image("5001") != null && server.order("5001").optString("order_status").equals("complete"));
        assertTrue(server.order("5001").getString("remarks").endsWith("^Delivered^complete"));
        assertEquals("true", server.order("5001").getString("update_status"));
        assertEquals(PendingJobList.class.getName(), shadowOf(photos).getNextStartedActivity().getComponent().getClassName());

        // a failed upload is reported
        server.stop();
        // A fresh grid built from the same intent, with the server stopped, must report the failed
        // upload with a toast.
        Robolectric.buildActivity(Photogridview.class, grid).setup().get().findViewById(R.id.upload).performClick();
        waitFor(() -> "Please check your internet connection and try again.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withLocationOffItAsksToOpenTheSettings() throws Exception {
        signIn();
        // Both providers are off and neither at() nor a permission grant is used, so opening the
        // screen raises an alert whose positive button leads to the location settings.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Only "id" is passed here, with no "ord_no".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobStatusUpdate.class).putExtra("id", "5001");
        screen = Robolectric.buildActivity(JobStatusUpdate.class, intent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work posted by the click run before the started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

        // up and back lead to the pending list
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(PendingJobList.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Back leads to PendingJobList, the same screen as the home arrow.
        screen.onBackPressed();
        assertEquals(PendingJobList.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // without a fix the location is not sent, and a status update is sent as off-site
        screen.findViewById(R.id.fab_poi).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        assertEquals("Location Not Available. Make Sure Your GPS Is Turned On", ShadowToast.getTextOfLatestToast());
        statusDialog(R.id.my_swipe_button2, "Gate closed");
        waitForStatus("5001", "incomplete");
        assertEquals("false", server.order("5001").getString("update_status"));
        // The latitude stays at the site value the server already held, which shows that no
        // coordinates were sent with this status.
        assertEquals("25.0805", server.order("5001").getString("latitude"));
    }
}
