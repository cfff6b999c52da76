package dravanix.godotask.com.driverapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import dravanix.godotask.com.driverapp.utils.AppConfig;
import dravanix.godotask.com.driverapp.utils.DbHandler;
import dravanix.godotask.com.driverapp.utils.SessionManager;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.ScheduleServer;

/** Starts the server stand-in for each test and points the app at it. */
public abstract class AppTest {
    protected ScheduleServer server;

    @Before
    public void startServer() throws Exception {
        server = ScheduleServer.start();
        AppConfig.URL_REGISTER = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @After
    public void resetClock() {
        TimeZone.setDefault(null);
    }

    /** Puts the phone in a time zone where it is now six in the evening. */
    protected static void evening() {
        int offset = 18 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 14 ? offset - 24 : offset)));
    }

    /** Stores driver 101 as LoginActivity does after a good sign-in. */
    protected static void signIn() throws Exception {
        signIn("101");
    }

    protected static void signIn(String empId) throws Exception {
        DbHandler db = new DbHandler(RuntimeEnvironment.getApplication());
        db.updateUserLogin();
        db.insertUser(empId, "1", "11", "drive123");
        new SessionManager(RuntimeEnvironment.getApplication()).setLogin(true);
    }

    /** Puts the phone's GPS fix at the given place, with location permission granted. */
    protected static void at(double latitude, double longitude) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Runs the main looper until the condition holds, as the server's answers arrive. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }

    /** Runs the main looper until the server holds the order at that status. */
    protected void waitForStatus(String orderId, String status) throws InterruptedException {
        waitFor(() -> server.order(orderId).optString("order_status").equals(status));
    }

    /** Starts the activity that the given activity asked for last. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            fail("expected " + expected.getSimpleName() + " to open, got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}
