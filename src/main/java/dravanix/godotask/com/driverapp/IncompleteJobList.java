/*
 * Shows the driver's incomplete jobs in a pull-to-refresh list and lets the driver open chat for a
 * tapped job, switch to a map, go to the dashboard or log out. onCreate wires the views and posts
 * the first load. GetTaskInfo then requests tasks for the employee id stored in DbHandler, refills
 * AllList with the incomplete rows and refreshes the adapter. A tapped row's index is kept in
 * selection, which the chat menu item reads. AllList, selection and adapterAll are shared by the
 * click handler, the network callback and the menu code.
 */
package dravanix.godotask.com.driverapp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import dravanix.godotask.com.driverapp.adapters.IncompleteJobsAdapter;
import dravanix.godotask.com.driverapp.gettersetters.Group;
import dravanix.godotask.com.driverapp.gettersetters.IncompleteJobsGetterSetter;
import dravanix.godotask.com.driverapp.utils.AppConfig;
import dravanix.godotask.com.driverapp.utils.DbHandler;
import dravanix.godotask.com.driverapp.utils.SessionManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncompleteJobList extends ActionBarActivity implements
        SwipeRefreshLayout.OnRefreshListener {
    ListView lv;

    /**
     * Index into AllList of the tapped row, with -1 meaning none. A refresh does not reset it, so
     * the chat handler checks it against the list size before use.
     */
    int selection = -1;
    /**
     * Holds the row being built in the parse loop. Each iteration assigns a new object, so every
     * entry added to AllList is distinct.
     */
    IncompleteJobsGetterSetter ICGS;

    private IncompleteJobsAdapter adapterAll;
    /**
     * The adapter is given this same list object, so it is cleared and refilled in place rather
     * than replaced, and notifyDataSetChanged then shows the new rows.
     */
    private List<IncompleteJobsGetterSetter> AllList = new ArrayList<IncompleteJobsGetterSetter>();
    CircleImageView mapview;
    private SessionManager session;
    String mActivityTitle;
    private SwipeRefreshLayout swipeRefreshLayout;
    DbHandler db;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_list_layout);
        // Must exist before the first request, because GetTaskInfo reads the employee id from it.
        db=new DbHandler(this);
        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar_dashboard);
        setSupportActionBar(mActionBarToolbar);
        session = new SessionManager(this);
        mActivityTitle = getTitle().toString();

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.appcolor);
        swipeRefreshLayout.setOnRefreshListener(this);
        lv = (ListView) findViewById(R.id.list);

        // The adapter takes the selected index in its constructor, and -1 here means no row starts
        // highlighted.
        adapterAll = new IncompleteJobsAdapter(this, AllList, selection);
        lv.setAdapter(adapterAll);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int i,
                                    long id) {
                selection = i;
                System.out.println(selection);
                lv = (ListView) findViewById(R.id.list);
                // A new adapter is built because the selection can only be passed through the
                // constructor. setAdapter resets the scroll position, so setSelection(i) brings
                // the tapped row back into view.
                adapterAll = new IncompleteJobsAdapter(IncompleteJobList.this,
                        AllList, selection);
                lv.setAdapter(adapterAll);
                lv.setSelection(i);
            }
        });


        session = new SessionManager(getApplicationContext());
        mapview = (CircleImageView) findViewById(R.id.mapview);

        mapview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IncompleteJobList.this,
                        IncompleteMapActivity.class);

                startActivity(intent);
                // Finishing here means Back from the map screen does not return to this list.
                finish();
            }
        });
        session = new SessionManager(getApplicationContext());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#21282c")));

        // Posted so it runs after the layout is attached, which lets the spinner show on first
        // load. This first fetch calls GetTaskInfo directly rather than going through onRefresh.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                GetTaskInfo();
            }
        });



    }

    /**
     * Builds three fixed entries in the order Dashboard, Refresh Tasks, Logout. group1 is added
     * before group2, so the list order differs from the creation order.
     */
    public ArrayList<Group> SetStandardGroups() {

        Group group2 = new Group();
        group2.setName("Refresh Tasks");
        group2.setImage(R.drawable.loop);
        Group group1 = new Group();
        group1.setName("Dashboard");
        group1.setImage(R.drawable.dashboard);
        Group group3 = new Group();
        group3.setName("Logout");
        group3.setImage(R.drawable.poweroff);

        ArrayList<Group> list = new ArrayList<Group>();
        list.add(group1);
        list.add(group2);

        list.add(group3);
        return list;
    }



    /**
     * Reached from both the initial post and onRefresh. Turning the spinner on here covers both
     * paths, and only the response callbacks turn it off.
     */
    private void GetTaskInfo() {
        swipeRefreshLayout.setRefreshing(true);
        AsyncHttpClient mHttpclient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The tag chooses the server action, and emp_id scopes the tasks to the driver stored
        // locally.
        params.put("tag", "taskinfo");
        params.put("emp_id", db.getUserIdformDB());
        System.out.println("getting driver info");
        mHttpclient.get(AppConfig.URL_REGISTER, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String response = new String(responseBody);
                        // The list is cleared before any checks. A "null" body, a status other
                        // than "true" or a parse error therefore leaves the list empty rather than
                        // showing old rows.
                        AllList.clear();
                        System.out.println(response);

                        try {
                            if (!response.equals("null")) {

                                JSONObject mainjsonobject = new JSONObject(response);
                                if (mainjsonobject.getString("status").equals(
                                        "true")) {
                                    JSONArray jsonarray = mainjsonobject
                                            .getJSONArray("info");

                                    System.out.println();
                                    // Only rows whose order_status is "incomplete" are kept, and
                                    // all others are dropped. For example, an info array of 3 rows
                                    // with one "complete" yields 2 list entries.
                                    for (int i = 0; i < jsonarray.length(); i++) {
                                        ICGS = new IncompleteJobsGetterSetter();
                                        JSONObject jsonobject = jsonarray
                                                .getJSONObject(i);


                                        // getString throws if order_status is absent. The outer
                                        // catch then ends the loop, so rows added before that row
                                        // stay and any later rows are lost.
                                        if (jsonobject.getString("order_status").equals("incomplete")) {
                                            // order_date must be in MM/dd/yyyy, for example
                                            // "03/15/2024". A missing or differently shaped value
                                            // is skipped and the row is still added.
                                            try {
                                                SimpleDateFormat formatter = new SimpleDateFormat(
                                                        "MM/dd/yyyy");
                                                Date date = formatter.parse(jsonobject
                                                        .optString("order_date"));
                                                formatter.applyPattern("dd-M-yy");
                                                formatter.format(date);
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }

                                            // order_no and order_id are read with getString, so a
                                            // missing key aborts the remaining rows the same way.
                                            // The optString fields below fall back to an empty
                                            // string instead.
                                            ICGS.setOrder_no(jsonobject.getString("order_no"));
                                            ICGS.setId(jsonobject.getString("order_id"));
                                            // Joins the two values with " - ". For example,
                                            // cust_name "Tower Cafe" and location "Sector 5" give
                                            // "Tower Cafe - Sector 5". If both are missing, only "
                                            // - " remains.
                                            ICGS.setDestination(jsonobject
                                                    .optString("cust_name")
                                                    + " - "
                                                    + jsonobject
                                                    .optString("location"));
                                            ICGS.setBuilding(jsonobject
                                                    .optString("bldg_name"));
                                            ICGS.setFloor(jsonobject
                                                    .optString("floor_no"));
                                            ICGS.setFlatno(jsonobject
                                                    .optString("room_no"));
                                            ICGS.setJob(jsonobject
                                                    .optString("order_desc"));
                                            ICGS.setStatus(jsonobject
                                                    .optString("order_status"));
                                            ICGS.setPhoneno(jsonobject.optString("cust_phone"));
                                            ICGS.setLat(jsonobject.optString("latitude"));
                                            ICGS.setLon(jsonobject.optString("longitude"));
                                            // Every space becomes a line break, so a date and time
                                            // separated by one space display on two lines.
                                            ICGS.setTime(jsonobject
                                                    .optString("lastdatetime").replace(
                                                            " ", "\n"));
                                            ICGS.setShipmentid(jsonobject.optString("shipmentId"));
                                            AllList.add(ICGS);

                                        }

                                    }




                                } else {

                                    // Reached when status is not "true". The list has already been
                                    // cleared, so the screen shows no rows.
                                    Toast.makeText(
                                            IncompleteJobList.this,
                                            "Username or password is incorrect.",
                                            Toast.LENGTH_SHORT).show();

                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // This is reached after caught JSON errors too, so the spinner always
                        // stops once a response arrives.
                        adapterAll.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        // On a network failure the list is left untouched, so the previous rows
                        // stay visible, and a toast tells the driver.
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(IncompleteJobList.this, "Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the chat and logout items handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar's up arrow opens the dashboard and closes this screen, so it is not left
            // on the back stack.
            Intent in = new Intent(IncompleteJobList.this, DashBoardActivity.class);
            startActivity(in);
            finish();
            return true;
        }
        if (id == R.id.chat) {

            // Both bounds matter. selection may still be -1, or it may point past the end after a
            // refresh returned fewer rows.
            if (selection > -1 && selection < AllList.size()) {
                Intent intent = new Intent(IncompleteJobList.this,
                        ChatActivity.class);
                // The order_id of the chosen row is passed under the key "id".
                intent.putExtra("id", AllList.get(selection).getId());
                startActivity(intent);
            } else {
                Toast.makeText(IncompleteJobList.this,
                        R.string.plsselecttask, Toast.LENGTH_SHORT).show();
                // After the toast the handler returns false, reporting the item as not consumed.
                return false;
            }
            return true;
        }
        if (id == R.id.logout) {
            logoutUser();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * The order of steps matters. updatechatstatus must read the employee id from db before
     * deleteUsers removes the stored user.
     */
    private void logoutUser() {
        session.setLogin(false);
        updatechatstatus(db.getUserIdformDB() + "");
        db.deleteUsers();

        // Launching the login activity
        Intent intent = new Intent(IncompleteJobList.this, LoginActivity.class);
        // The "logout" extra lets LoginActivity tell this launch apart from a normal start.
        intent.putExtra("logout", "logout");
        startActivity(intent);
        finish();
    }

    /**
     * Posts chat status 0 for the given employee. Both callbacks are empty, so the result is
     * ignored, and the caller finishes the activity without waiting for it.
     */
    private void updatechatstatus(String emp_id) {
        AsyncHttpClient mHttpclient = new AsyncHttpClient();
        RequestParams param = new RequestParams();
        param.put("tag", "updatechatstatus");
        param.put("emp_id", emp_id);
        param.put("status", 0);
        System.out.println("getting driver info");
        mHttpclient.post(AppConfig.URL_REGISTER, param,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                    }

                });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onRefresh() {
        // SwipeRefreshLayout calls this on a pull gesture with its indicator already showing.
        // GetTaskInfo then reloads the list in the same way as the first load.
        GetTaskInfo();
    }
}
