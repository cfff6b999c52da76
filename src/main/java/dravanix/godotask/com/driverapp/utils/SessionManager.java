/*
 * Stores one sign-in flag in a private preferences file; LoginActivity reads it to skip the form
 * and sets it after a successful sign-in.
 */
package dravanix.godotask.com.driverapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps whether a driver is signed in, in the app's shared preferences.
 */
public class SessionManager {
    private static final String PREF_NAME = "DriverAppLogin";
    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";
    private SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setLogin(boolean isLoggedIn) {
        // apply writes in the background, so the method returns before the flag reaches disk.
        pref.edit().putBoolean(KEY_IS_LOGGEDIN, isLoggedIn).apply();
    }

    public boolean isLoggedIn() {
        // Defaults to false, so a fresh install shows the login form.
        return pref.getBoolean(KEY_IS_LOGGEDIN, false);
    }
}
