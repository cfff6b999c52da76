/*
 * Shows the driver's open tasks in a pull-to-refresh list and lets the driver pick one to navigate
 * to, update or chat about. GetTaskInfo fetches tasks from the server, keeps only the open ones in
 * AllList and rebuilds the list adapter. A long press stores a row index in selection, and the
 * navigation, status, chat and menu handlers read the task at that index. The Google API client is
 * built in onCreate, passed to every adapter, connected in onStart and disconnected in onStop.
 * Logging out clears the session and the stored user and then opens the login screen.
 */
package dravanix.godotask.com.driverapp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import dravanix.godotask.com.driverapp.adapters.PendingJobsAdapter;
import dravanix.godotask.com.driverapp.gettersetters.Group;
import dravanix.godotask.com.driverapp.gettersetters.PendingJobsGetterSetter;
import dravanix.godotask.com.driverapp.utils.AppConfig;
import dravanix.godotask.com.driverapp.utils.DbHandler;
import dravanix.godotask.com.driverapp.utils.SessionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own swipe-refresh listener, so a pull gesture calls onRefresh, and as the connection
 * callback for the Google API client built in createGoogleApi.
 */
public class PendingJobList extends ActionBarActivity implements SwipeRefreshLayout.OnRefreshListener, GoogleApiClient.ConnectionCallbacks {


    private GoogleMap map;
    String mActivityTitle = null;
    private PendingJobsAdapter adapterAll;
    ListView lv;
    DbHandler db;
    private SessionManager session;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The same list instance is handed to every adapter; GetTaskInfo clears and refills it in
     * place rather than replacing it.
     */
    private List<PendingJobsGetterSetter> AllList = new ArrayList<PendingJobsGetterSetter>();
    PendingJobsGetterSetter PGS;

    GoogleApiClient googleApiClient;
    /**
     * -1 means no task is picked; any other value is an index into AllList. GetTaskInfo resets it
     * to -1 after each successful fetch, because the indexes may then point at different tasks.
     */
    int selection = -1;
    CircleImageView mapview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pending_list_activity);
        db = new DbHandler(PendingJobList.this);
        // Must run before the adapter is built below, because the adapter receives googleApiClient
        // and would otherwise get null.
        createGoogleApi();

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar_dashboard);

        setSupportActionBar(myToolbar);

        session = new SessionManager(PendingJobList.this);


        session = new SessionManager(getApplicationContext());
        mActivityTitle = getTitle().toString();

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.appcolor);
        swipeRefreshLayout.setOnRefreshListener(this);

        lv = (ListView) findViewById(R.id.list);
        // The adapter receives selection as a plain int, so it never sees later changes to the
        // field; every change of selection builds a new adapter instead.
        adapterAll = new PendingJobsAdapter(PendingJobList.this, AllList, selection, googleApiClient);
        lv.setAdapter(adapterAll);
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int i, long l) {
                // Long press toggles the pick. With selection at 2, pressing row 2 sets it to -1,
                // while pressing row 5 sets it to 5. Both branches then rebuild the adapter with
                // the new value.
                if (selection == i) {
                    selection = -1;
                    // The scroll state is saved before the adapter is swapped and restored
                    // afterwards, so the list stays where the driver had scrolled it instead of
                    // jumping back to the top.
                    Parcelable state = lv.onSaveInstanceState();
                    lv = (ListView) findViewById(R.id.list);
                    adapterAll = new PendingJobsAdapter(PendingJobList.this, AllList, selection, googleApiClient);

                    lv.setAdapter(adapterAll);
                    lv.setSelection(i);
                    lv.onRestoreInstanceState(state);
                } else {
                    selection = i;
                    System.out.println(i);

                    Parcelable state = lv.onSaveInstanceState();
                    lv = (ListView) findViewById(R.id.list);
                    adapterAll = new PendingJobsAdapter(PendingJobList.this, AllList, selection, googleApiClient);

                    lv.setAdapter(adapterAll);
                    lv.setSelection(i);
                    lv.onRestoreInstanceState(state);
                }
                // Returning true consumes the long press, so no ordinary click is fired after it.
                return true;
            }
        });

        mapview = (CircleImageView) findViewById(R.id.mapview);
        mapview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(PendingJobList.this, PendingMapActivity.class);
                startActivity(intent);
                // The list activity closes when the map opens, so coming back means starting it
                // again, which fetches the tasks anew.
                finish();
            }
        });
        // Posting defers the first load until the layout is attached, so the refresh spinner is
        // visible while the first request runs.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                GetTaskInfo();
            }
        });
        Button startnavigation = (Button) findViewById(R.id.startnavigation);
        startnavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a picked task the driver only gets a toast and nothing starts.
                if (selection > -1) {
                    try

                    {
                        // The latitude and longitude strings are used exactly as the server sent
                        // them, giving for example "google.navigation:q=" + lat + "," + lon. If no
                        // app can handle the intent, startActivity throws and the catch shows a
                        // toast.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + AllList.get(selection).getLat() + "," + AllList.get(selection).getLon()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Google Map Not Installed", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(PendingJobList.this, R.string.plsselecttask, Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button status = (Button) findViewById(R.id.statusupdate);
        status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selection > -1) {
                    Intent intent = new Intent(PendingJobList.this, JobStatusUpdate.class);

                    // The status screen receives both the order number and the order id of the
                    // picked task. This activity then finishes, so a later return reloads the
                    // list.
                    intent.putExtra("ord_no", AllList.get(selection).getOrder_no());
                    intent.putExtra("id", AllList.get(selection).getId());
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(PendingJobList.this, R.string.plsselecttask, Toast.LENGTH_SHORT).show();
                }
            }
        });


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#21282c"));
        getSupportActionBar().setBackgroundDrawable(colorDrawable);


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * The entries are created in one order but returned as Dashboard, Refresh Tasks, Logout;
     * callers that map positions to actions depend on that returned order.
     */
    public ArrayList<Group> SetStandardGroups() {

        Group groupAll = new Group();
        groupAll.setName("Refresh Tasks");
        groupAll.setImage(R.drawable.loop);

        Group groupDash = new Group();
        groupDash.setName("Dashboard");
        groupDash.setImage(R.drawable.dashboard);

        Group groupLogout = new Group();
        groupLogout.setName("Logout");
        groupLogout.setImage(R.drawable.poweroff);


        ArrayList<Group> contacts = new ArrayList<Group>();

        contacts.add(groupDash);
        contacts.add(groupAll);
        contacts.add(groupLogout);

        return contacts;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.chat:
                // Chat needs a picked task; without one the handler shows a toast and returns
                // false.
                if (selection > -1) {
                    Intent chat = new Intent(this, ChatActivity.class);
                    chat.putExtra("id", AllList.get(selection).getId());
                    startActivity(chat);
                    return true;
                } else {
                    Toast.makeText(PendingJobList.this, R.string.plsselecttask, Toast.LENGTH_SHORT).show();
                }
                return false;
            case android.R.id.home:

                // The up button opens the dashboard explicitly and closes this screen, rather than
                // relying on the back stack.
                Intent intent = new Intent(PendingJobList.this, DashBoardActivity.class);
                startActivity(intent);
                finish();
                return true;
            case R.id.logout:
                logoutUser();
                return true;
            default:

                return super.onOptionsItemSelected(item);

        }

    }

    /**
     * The order of these steps matters: updatechatstatus reads the user id from the database
     * before deleteUsers removes it.
     */
    private void logoutUser() {
        session.setLogin(false);
        updatechatstatus(db.getUserIdformDB() + "");
        db.deleteUsers();

        // Launching the login activity
        Intent intent = new Intent(PendingJobList.this, LoginActivity.class);
        intent.putExtra("logout", "logout");
        startActivity(intent);
        finish();
    }

    /**
     * Sends chat status 0 for the given user. Both handlers are empty, so neither success nor
     * failure changes anything on screen.
     */
    private void updatechatstatus(String userid) {

        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        params.put("tag", "updatechatstatus");
        params.put("emp_id", userid);
        params.put("status", 0);
        System.out.println("getting driver info");
        client.get(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] res) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] res, Throwable error) {

            }


        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Clears the map, then adds two markers: the source with the app's own icon and the
     * destination titled "Destination". It relies on map having been set by initilizeMap.
     */
    public void drawmap(LatLng source, LatLng destination) {
        map.clear();
        MarkerOptions options = new MarkerOptions();
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon));
        options.position(source);
        map.addMarker(options);

        map.addMarker(new MarkerOptions().position(destination).title("Destination"));
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();

        // Paired with the connect call in onStart, so the client is connected only while the
        // activity is visible.
        googleApiClient.disconnect();

    }

    @SuppressLint("NewApi")
    private void initilizeMap() {
        // The map is looked up and configured only once. Later calls leave it as it is, including
        // its camera position.
        if (map == null)

        {

            map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
            map.setTrafficEnabled(true);
            UiSettings uiSettings = map.getUiSettings();
            uiSettings.setAllGesturesEnabled(true);
            // The camera starts at fixed coordinates with traffic shown, then animates to zoom
            // level 10.
            LatLng cameraPosition = new LatLng(25.2048, 55.2708);
            map.moveCamera(CameraUpdateFactory.newLatLng(cameraPosition));
            map.animateCamera(CameraUpdateFactory.zoomTo(10));

            // check if map is created successfully or not
            if (map == null) {
                Toast.makeText(getApplicationContext(),
                        "Sorry! unable to create maps", Toast.LENGTH_SHORT)
                        .show();
            }

        }
    }

    /**
     * Requests tag "taskinfo" for the stored user id and replaces AllList with the result. On
     * failure the list stays as it was, the spinner stops and a toast tells the driver.
     */
    private void GetTaskInfo() {
        // Turning the spinner on here covers callers that did not already do so; both the swipe
        // gesture and the first load end up here.
        swipeRefreshLayout.setRefreshing(true);
        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        params.put("tag", "taskinfo");
        // The user id is read from the local database, so the request depends on a user having
        // been stored at login.
        params.put("emp_id", db.getUserIdformDB());
        System.out.println("getting driver info");
        client.get(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] res) {

                String response = new String(res);
                // Clearing comes first, so a literal "null" body gives an empty list. A JSON
                // error part way through leaves only the entries read before it.
                AllList.clear();
                System.out.println(response);
                Log.e("Task Info", response);
                try {

                    // A literal "null" body skips parsing, and the list stays empty because it was
                    // cleared above.
                    if (!response.equals("null")) {
                        JSONObject jObj = new JSONObject(response);
                        String status = jObj.getString("status");
                        if (status.equals("true")) {
                            JSONArray jsonArray = jObj.getJSONArray("info");

                            System.out.println();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                PGS = new PendingJobsGetterSetter();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Only tasks that are pending, inprogress or arrived are kept. For
                                // example, entries whose statuses are pending, delivered and
                                // arrived produce two rows. An entry without order_status makes
                                // getString throw, which stops the loop.
                                if (jsonObject.getString("order_status").equals("pending") || jsonObject.getString("order_status").equals("inprogress") || jsonObject.getString("order_status").equals("arrived")) {
                                    // Reorders the server's month/day/year date into
                                    // day-month-year. A missing or malformed order_date is shown
                                    // as sent, and the task stays in the list.
                                    String formattedDate = jsonObject.optString("order_date");
                                    try {
                                        Date date = new SimpleDateFormat("MM/dd/yyyy").parse(formattedDate);
                                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                                        formattedDate = sdf.format(date);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    // Order number and id use getString, so a missing key throws
                                    // and ends the loop. The optString calls below yield an empty
                                    // string for missing keys, and the task is still added.
                                    PGS.setOrder_no(jsonObject.getString("order_no"));
                                    PGS.setId(jsonObject.getString("order_id"));
                                    // Shown as the customer name and the location joined by two
                                    // spaces, a dash and two spaces; either part can be empty.
                                    PGS.setDestination(jsonObject.optString("cust_name") + "  -  " + jsonObject.optString("location"));
                                    PGS.setBuilding(jsonObject.optString("bldg_name"));
                                    PGS.setFloor(jsonObject.optString("floor_no"));
                                    PGS.setFlatno(jsonObject.optString("room_no"));
                                    PGS.setFile(jsonObject.optString("attachment"));
                                    PGS.setJob(jsonObject.optString("order_desc"));

                                    // Only inprogress is relabelled, as "In Progress"; pending and
                                    // arrived are shown as the raw server value.
                                    if (jsonObject.optString("order_status").equals("inprogress")) {
                                        PGS.setStatus("In Progress");
                                    } else {
                                        PGS.setStatus(jsonObject.optString("order_status"));
                                    }

                                    PGS.setPhoneno(jsonObject.optString("cust_phone"));
                                    PGS.setLat(jsonObject.optString("latitude"));
                                    PGS.setLon(jsonObject.optString("longitude"));
                                    // The date and the order time are shown on separate lines of
                                    // one field.
                                    PGS.setTime(formattedDate + "\n" + jsonObject.optString("order_time"));
                                    PGS.setShipmentid(jsonObject.optString("shipmentId"));
                                    PGS.setLastdelvdate(jsonObject.optString("lastdeliverydate"));
                                    PGS.setRemark(jsonObject.optString("remarks"));
                                    AllList.add(PGS);
                                }

                            }

                        } else {
                            // When status is not "true" a toast appears, and the list is left
                            // empty because it was already cleared.
                            Toast.makeText(PendingJobList.this, "Username or password is incorrect.", Toast.LENGTH_SHORT).show();

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs even after a caught exception, so a successful response always stops
                // the spinner. The tasks may have changed, so the selection is cleared with them.
                selection = -1;
                adapterAll = new PendingJobsAdapter(PendingJobList.this, AllList, selection, googleApiClient);
                lv.setAdapter(adapterAll);
                swipeRefreshLayout.setRefreshing(false);

            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] res, Throwable error) {
                // On failure the list, the adapter and the selection are left untouched, so the
                // previously loaded tasks stay usable.
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(PendingJobList.this, "Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
            }


        });

    }

    /**
     * Reads the whole response body and joins its lines without any separator. Any exception while
     * connecting or reading is logged, and the method then returns an empty string. Only an
     * IOException from closing the stream reaches the caller.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            // Creating an http connection to communcate with url
            urlConnection = (HttpURLConnection) url.openConnection();
            // Connecting to url
            urlConnection.connect();
            // Reading data from url
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            // The reader is closed here only when reading succeeds; the finally block still closes
            // the underlying stream and disconnects.
            br.close();
        } catch (Exception e) {
            Log.d(" downloading url", e.toString());
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    @Override
    public void onRefresh() {
        // The pull gesture turns the spinner on itself; GetTaskInfo turns it off when the response
        // or the failure arrives.
        GetTaskInfo();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Connecting here requires createGoogleApi to have run in onCreate; otherwise
        // googleApiClient would be null.
        googleApiClient.connect();

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // Connection only logs; the client is used through the adapter once it is connected.
        Log.e("onConnected", "onConnected");
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * The null check means only one client is ever built per activity instance. This activity is
     * registered for connection callbacks, and only the location services API is added.
     */
    private void createGoogleApi() {
        Log.e("Google Api", "createGoogleApi()");
        // Create an instance of GoogleAPIClient.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }
}
