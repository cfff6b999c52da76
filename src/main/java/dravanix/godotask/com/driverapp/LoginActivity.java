/*
 * Signs a driver in against the server and opens the dashboard. onCreate first asks SessionManager
 * and skips the form when a sign-in is already recorded. Otherwise the button checks both fields
 * and checkLogin sends them. On a "true" status DbHandler replaces the stored driver and the
 * session flag is set before the dashboard starts; any other reply shows a toast.
 */
package dravanix.godotask.com.driverapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dravanix.godotask.com.driverapp.utils.AppConfig;
import dravanix.godotask.com.driverapp.utils.DbHandler;
import dravanix.godotask.com.driverapp.utils.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in screen. A driver who is already signed in goes straight to the dashboard.
 */
public class LoginActivity extends ActionBarActivity {

    EditText username, password;
    DbHandler db;
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = new DbHandler(this);
        session = new SessionManager(getApplicationContext());
        // Checked before setContentView so a signed-in driver never sees the form; the return
        // keeps the rest of onCreate from running on a finishing activity.
        if (session.isLoggedIn()) {
            startActivity(new Intent(LoginActivity.this, DashBoardActivity.class));
            // Finishing takes the login screen off the back stack, so Back from the dashboard does
            // not return here.
            finish();
            return;
        }
        setContentView(R.layout.login);
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        Button login = (Button) findViewById(R.id.btnLogin);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String user = username.getText().toString().trim();
                // The password is trimmed too, so leading or trailing spaces are never sent.
                String pass = password.getText().toString().trim();
                // Username is checked first, so with both fields empty only the username shows an
                // error.
                if (user.isEmpty()) {
                    username.setError("Enter Username");
                } else if (pass.isEmpty()) {
                    password.setError("Enter Password");
                } else {
                    checkLogin(user, pass);
                }
            }
        });
    }

    /**
     * Sends tag "login". On status "true" the driver from "info" replaces the stored one.
     */
    private void checkLogin(String user, final String pass) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tag", "login");
        params.put("username", user);
        params.put("password", pass);
        client.get(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    if (json.getString("status").equals("true")) {
                        JSONObject info = json.getJSONObject("info");
                        db.updateUserLogin();
                        db.insertUser(info.getString("emp_id"), info.getString("orgid"), info.getString("bussid"), pass);
                        // Set only after the driver row is written, so a later start that takes
                        // the shortcut in onCreate has a stored driver to work with.
                        session.setLogin(true);
                        startActivity(new Intent(LoginActivity.this, DashBoardActivity.class));
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, "Username or password is incorrect.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any parse or database exception is only logged, leaving the form on screen
                    // with no message to the driver.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // onFailure covers both network errors and non-2xx replies, so both get this same
                // message.
                Toast.makeText(LoginActivity.this, "Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
