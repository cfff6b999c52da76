/*
 * Checks sign-in through LoginActivity against the test server. fill builds the screen, types a
 * username and password, and taps the login button. A good sign-in must store driver 101 with
 * business id 11 but not the plain password, finish the login screen, and open a dashboard whose
 * buttons start the four job lists. A wrong password must show a toast and store nothing, empty
 * fields must get errors, and a driver who is already signed in goes straight to the dashboard.
 */
package dravanix.godotask.com.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import dravanix.godotask.com.driverapp.utils.DbHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTest {

    private LoginActivity fill(String user, String pass) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(pass);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void goodSignInStoresTheDriverAndOpensTheDashboard() throws Exception {
        LoginActivity login = fill("driver1", "drive123");
        // The login screen finishes only after the server has answered, so the test waits for
        // isFinishing before it reads the database.
        waitFor(login::isFinishing);
        assertEquals(101, new DbHandler(login).getUserIdformDB());
        assertEquals("11", new DbHandler(login).getUserDetails().get("bussid"));
        // the password itself is not kept on the phone
        assertFalse(new DbHandler(login).getUserDetails().get("password").contains("drive123"));
        DashBoardActivity dashboard = follow(login, DashBoardActivity.class);
        // the dashboard opens each list
        int[] buttons = {R.id.alljobs, R.id.pendingjobs, R.id.completejobs, R.id.incompletejobs};
        Class<?>[] lists = {AllJobsList.class, PendingJobList.class, CompleteJobList.class, IncompleteJobList.class};
        for (int i = 0; i < buttons.length; i++) {
            dashboard.findViewById(buttons[i]).performClick();
            assertEquals(lists[i].getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() throws Exception {
        LoginActivity login = fill("driver1", "wrong");
        // The refusal arrives as a toast once the server answers, and getUserIdformDB reading 0
        // shows that no user row was stored.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Username or password is incorrect.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new DbHandler(login).getUserIdformDB());
        assertNull(shadowOf(login).getNextStartedActivity());

        // Errors for empty fields are checked at once, without waiting on the server.
        LoginActivity empty = fill("", "drive123");
        assertNotNull(((EditText) empty.findViewById(R.id.username)).getError());
        LoginActivity noPassword = fill("driver1", "");
        assertNotNull(((EditText) noPassword.findViewById(R.id.password)).getError());
    }

    @Test
    public void signedInDriverGoesStraightToTheDashboard() throws Exception {
        // signIn sets the session flag and stores the user, which is enough for LoginActivity to
        // send the driver straight to the dashboard when it starts.
        signIn();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(DashBoardActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
