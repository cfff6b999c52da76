/*
 * Runs the screen for a single job: on creation it requests the order's details from the server,
 * pins the job site on a map with an info window, and reads the device location. From here the
 * driver can take a photo, which is time-stamped, Base64-encoded and uploaded; send their current
 * position; or pick a completion status from a dialog. The status button first compares the
 * current fix with the site coordinates loaded by getOrderInfo to set an on-site flag. Shared
 * fields carry state between these paths: lati/longi come from the order request, location_curr
 * from getLocation, imageType from the tapped button, and encodedString from the background
 * encoding task, which has finished before makeHTTPCall reads it. Every server exchange here is a
 * GET to AppConfig.URL_REGISTER, told apart by its "tag" parameter.
 */
package dravanix.godotask.com.driverapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dravanix.godotask.com.driverapp.floatingactionbutton.FloatingActionButton;
import dravanix.godotask.com.driverapp.floatingactionbutton.FloatingActionsMenu;
import dravanix.godotask.com.driverapp.utils.AppConfig;
import dravanix.godotask.com.driverapp.utils.DbHandler;
import dravanix.godotask.com.driverapp.utils.LocationManager_check;
import dravanix.godotask.com.driverapp.utils.SessionManager;
import dravanix.godotask.com.driverapp.utils.SlideToUnlock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationListener so that getLocation can register this activity for updates. The
 * callbacks below do nothing, so every position used on this screen comes from
 * getLastKnownLocation reads.
 */
public class JobStatusUpdate extends ActionBarActivity implements LocationListener {

    String mActivityTitle;
    private SessionManager session;
    private GoogleMap map;
    /**
     * Order id from the launching intent. It keys the order-info, status and location requests,
     * the local PNG name and the proof-of-delivery folder that getfile scans.
     */
    String id;
    private SlideToUnlock slideToUnlock;
    /**
     * location, description and order_no are filled by a successful getOrderInfo response and are
     * read by the map info window each time it is drawn.
     */
    String location = "", description = "", order_no = "", time;

    /**
     * Request code that selectImage passes to startActivityForResult.
     */
    int REQUEST_CAMERA = 0, SELECT_FILE = 1;

    /**
     * Written on the AsyncTask's background thread and read by makeHTTPCall, which runs only from
     * onPostExecute after the encoding has finished.
     */
    String encodedString;
    String safeString;
    ProgressDialog prgDialog;
    /**
     * Separate "ord_no" extra from the intent. makeHTTPCall uses it as the image's id and as the
     * key for db.insertImage, while the other requests use id.
     */
    String ord_no;
    /**
     * External storage root with a trailing slash, set in onCreate. Captured photos are written
     * here as id + ".png".
     */
    public static String tempDir;
    File mypath;
    /**
     * Job-site coordinates parsed from the order info. They stay 0.0 until getOrderInfo succeeds,
     * so a status check made before then measures the distance to 0,0.
     */
    Double lati = 0.0, longi = 0.0;
    String longs = "", lats = "";
    /**
     * Most recent fix returned by getLocation. It is null when no provider has a last known
     * location.
     */
    Location location_curr = null;
    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    boolean canGetLocation = false;
    /**
     * MediaStore URI string returned by insertImage. onPostExecute later uses it to delete the
     * gallery copy.
     */
    String url = "";
    /**
     * Set by the status button: "false" when the driver is more than 200 m from the site or has no
     * fix, else "true".
     */
    String status = "true";
    DbHandler db;
    AlertDialog alertDialog;
    /**
     * "before" or "after", sent as image_type with the upload. It is assigned just after the
     * camera starts, and the result arrives later, so the value is already set when the upload
     * runs.
     */
    String imageType = "";

    /**
     * Cache that getLocation returns. When both providers are off it is returned unchanged, so a
     * fix from an earlier call, or null, comes back.
     */
    Location loc1;
    View view;
    TextView loc;
    TextView desc;
    TextView remarks;
    public String current = null;
    /**
     * Kept as a field so that onDestroy can unregister the updates that getLocation requested.
     */
    LocationManager locationManager;

    /**
     * Prefix placed in front of the remark by updatestatus. Only the "left" button sets it, and
     * nothing in this activity clears it again.
     */
    String leftjob = "";

    @Override
    @SuppressWarnings({"deprecation", "unused"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jobstatusupdate);
        db = new DbHandler(this);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar_dashboard);
        setSupportActionBar(toolbar);
        session = new SessionManager(this);
        // The map may be null here; initilizeMap checks for that before drawing.
        map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map))
                .getMap();
        tempDir = Environment.getExternalStorageDirectory() + "/";
        prgDialog = new ProgressDialog(this);
        // Set Cancelable as False
        prgDialog.setMessage("Uploading image,Please wait...");
        prgDialog.setCancelable(false);

        mActivityTitle = getTitle().toString();
        id = getIntent().getStringExtra("id");
        ord_no = getIntent().getStringExtra("ord_no");
        System.out.println(getIntent().getStringExtra("id"));
        // Starts an asynchronous request; the map is populated only once the response arrives in
        // getOrderInfo's onSuccess.
        getOrderInfo(id);

        LocationManager_check manager = new LocationManager_check(this);
        // The location is read only when LocationManager_check reports that the service is
        // available. Otherwise its error is shown and location_curr stays null until a button
        // reads it again.
        if (manager.isLocationServiceAvailable()) {
            location_curr = getLocation();
        } else {
            manager.createLocationServiceError();
        }

        // Session class instance
        session = new SessionManager(getApplicationContext());

        final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame_layout);
        // Keeps the overlay frame fully transparent at start; onMenuCollapsed restores the same
        // alpha of 0.
        frameLayout.getBackground().setAlpha(0);


        final FloatingActionsMenu fabMenu = (FloatingActionsMenu) findViewById(R.id.fab_menu);
        FloatingActionButton before = (FloatingActionButton) findViewById(R.id.fab_before);
        FloatingActionButton after = (FloatingActionButton) findViewById(R.id.fab_after);
        final FloatingActionButton incom = (FloatingActionButton) findViewById(R.id.fab_poi);


        before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the in-screen camera. The photo comes back through onActivityResult, by
                // which time imageType below already reads "before".
                selectImage();
                imageType = "before";
            }
        });
        after.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "after" action hands off to CameraActivity with the order id instead of
                // using this screen's own capture path.
                Intent intent = new Intent(getApplicationContext(), CameraActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
                fabMenu.collapse();
                imageType = "after";
            }
        });

        // Asks for confirmation in a custom dialog; only the positive button calls updateLocation,
        // and both buttons close the dialog.
        incom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(JobStatusUpdate.this);
                dialog.setContentView(R.layout.layoutdialog);
                TextView mesg = (TextView) dialog.findViewById(R.id.mesg);
                mesg.setText(getString(R.string.realywanttoupdatelocation_str));
                dialog.show();

                Button ok = (Button) dialog.findViewById(R.id.positive);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateLocation(id);

                        dialog.dismiss();

                    }
                });

                Button cancel = (Button) dialog.findViewById(R.id.negative);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

            }
        });

        // Expanding the menu opens CameraActivity, just as the "after" action does.
        fabMenu.setOnFloatingActionsMenuUpdateListener(
                new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
                    @Override
                    public void onMenuExpanded() {
                        Intent intent = new Intent(getApplicationContext(), CameraActivity.class);
                        intent.putExtra("id", id);
                        startActivity(intent);
                    }

                    @Override
                    public void onMenuCollapsed() {
                        frameLayout.getBackground().setAlpha(0);
                        frameLayout.setOnTouchListener(null);
                    }
                });


        Button btnstatusupdate = (Button) findViewById(R.id.statusupdate);
        btnstatusupdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Builds the site position from lati/longi so that distanceTo can measure it
                    // in metres. For example, a fix 350 m away gives "false" and one 150 m away
                    // keeps "true". If getLocation returns null, the distanceTo call throws; the
                    // catch then sets "false" and shows the GPS hint.
                    Location loca = new Location("");
                    loca.setLatitude(lati);
                    loca.setLongitude(longi);
                    status = "true";
                    location_curr = getLocation();
                    // Flag the update when the driver is more than 200 m away from the job site
                    if (location_curr.distanceTo(loca) > 200) {
                        status = "false";
                    }
                } catch (Exception e) {
                    status = "false";
                    Toast.makeText(getApplicationContext(), "Location Not Available. Make Sure Your GPS Is Turned On", Toast.LENGTH_SHORT).show();
                }
                // After the flag is set, a dialog with a remark field and four outcome buttons is
                // built; each button uses the status value computed above.
                LayoutInflater li = LayoutInflater.from(JobStatusUpdate.this);
                View promptsView = li.inflate(R.layout.compincompinpro, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(JobStatusUpdate.this);

                alertDialogBuilder.setView(promptsView);

                final EditText userInput = (EditText) promptsView
                        .findViewById(R.id.editTextDialogUserInput);
                final Button complete = (Button) promptsView.findViewById(R.id.my_swipe_button1);
                final Button incomp = (Button) promptsView.findViewById(R.id.my_swipe_button2);
                final Button inpro = (Button) promptsView.findViewById(R.id.my_swipe_button3);
                final Button left = (Button) promptsView.findViewById(R.id.my_swipe_button4);
                // "Complete" needs at least one .jpg in the proof folder. With one, it passes the
                // site coordinates, the remark and the type to Photogridview and closes this
                // screen; with none, it only closes the dialog and shows a toast.
                complete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int co = getfile();
                        if (co > 0) {
                            Intent i1 = new Intent(JobStatusUpdate.this, Photogridview.class);
                            i1.putExtra("id", id);
                            i1.putExtra("lts", lati);
                            i1.putExtra("lngs", longi);
                            i1.putExtra("remarks", userInput.getText().toString());
                            i1.putExtra("type", "complete");
                            startActivity(i1);
                            finish();
                        } else {
                            alertDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Proof Of Delivery Not Attached", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

                // "Incomplete" and "in progress" need a non-empty remark; setError keeps the
                // dialog open until one is typed.
                incomp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!userInput.getText().toString().isEmpty()) {
                            // updatestatus is asynchronous, and finish() follows at once, so the
                            // response arrives after this screen has closed.
                            updatestatus(id, userInput.getText().toString(), status, "incomplete");
                            Intent i1 = new Intent(JobStatusUpdate.this, PendingJobList.class);
                            startActivity(i1);
                            finish();
                        } else {
                            userInput.setError("Enter Remark");
                        }
                    }
                });

                inpro.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!userInput.getText().toString().isEmpty()) {
                            updatestatus(id, userInput.getText().toString(), status, "inprogress");
                            Intent i1 = new Intent(JobStatusUpdate.this, PendingJobList.class);
                            startActivity(i1);
                            finish();
                        } else {
                            userInput.setError("Enter Remark");
                        }
                    }
                });

                // "Left job site" skips the remark check and sends "inprogress", with leftjob
                // marking the remark.
                left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        leftjob = "leftjobsite.";
                        updatestatus(id, userInput.getText().toString(), status, "inprogress");
                        Intent i1 = new Intent(JobStatusUpdate.this, PendingJobList.class);
                        startActivity(i1);
                        finish();
                    }
                });
                alertDialogBuilder
                        .setCancelable(true);

                // create alert dialog
                alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21282c")));
    }

    /**
     * Sends the driver's current fix for the given order id. Without a fix nothing is sent and the
     * GPS hint is shown.
     */
    void updateLocation(String dri_id) {
        // Takes a fresh reading before sending, so the coordinates sent are those at the moment of
        // confirmation.
        location_curr = getLocation();
        if (location_curr == null) {
            Toast.makeText(getApplicationContext(), "Location Not Available. Make Sure Your GPS Is Turned On", Toast.LENGTH_SHORT).show();
            return;
        }
        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();

        params.put("tag", "updatelocation");
        params.put("orderid", dri_id);
        params.put("latitude", location_curr.getLatitude());
        params.put("longitude", location_curr.getLongitude());
        System.out.println("getting driver info");

        // The response is logged and parsed into JSON; neither outcome changes the screen.
        client.get(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String response;
                System.out.println("On success");
                try {
                    response = new String(responseBody);
                    System.out.println(response);
                    JSONObject json = new JSONObject(response);
                    if (json.getString("status").equals("true")) {


                    } else {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {


            }
        });
    }


    // Launches the camera to take a photo
    private void selectImage() {
        // When ACTION_IMAGE_CAPTURE is started without an output URI, the camera returns a small
        // thumbnail Bitmap in the result's "data" extra, which encodeImagetoString reads.
        Intent galleryIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Start the Intent
        startActivityForResult(galleryIntent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        // Only a non-null result intent starts encoding; requestCode and resultCode are not
        // checked.
        super.onActivityResult(requestCode, resultCode, data);
        // When a photo was returned
        if (data != null) {
            encodeImagetoString(data);
        }


    }

    /**
     * onPreExecute shows the progress dialog on the UI thread. doInBackground saves, reads back,
     * stamps and encodes the photo, returning "" on success or null on failure, and onPostExecute
     * then either uploads or reports the failure.
     */
    public void encodeImagetoString(final Intent data) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                prgDialog.setMessage(getString(R.string.waitimageupload_str));
                prgDialog.setCancelable(false);
                prgDialog.show();
            }

            @Override
            protected String doInBackground(Void... params) {
                // Each capture for the same order overwrites the same id.png file under tempDir.
                current = id + ".png";
                mypath = new File(tempDir, current);
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                FileOutputStream out;
                Bitmap bmp;
                try {
                    out = new FileOutputStream(mypath);
                    // PNG is lossless, so the quality argument of 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                    url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "title", null);
                    // insertImage returns null when the media store could not keep the photo.
                    bmp = url == null ? null : MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(url));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    bmp = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    bmp = null;
                }
                // A photo that could not be saved is not uploaded; onPostExecute tells the driver.
                if (bmp == null) {
                    return null;
                }
                // Canvas needs a mutable bitmap, and the one read back from the media store may
                // not be mutable, so the drawing is done on an ARGB_8888 copy.
                Bitmap mutableBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                Calendar cal = Calendar.getInstance();
                String startTime = dateFormat.format(cal.getTime());
                Canvas canvas = new Canvas(mutableBitmap);
                Paint paint = new Paint();
                paint.setTextSize(15);
                paint.setColor(Color.parseColor("#FFFC5A1A")); // text color here
                paint.setStyle(Paint.Style.FILL);

                // The text baseline sits 10 px from the left and 10 px above the bottom edge; for
                // an image 240 px high it is drawn at y = 230.
                canvas.drawText(startTime, 10, mutableBitmap.getHeight() - 10, paint); // text location here

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                mutableBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byte_arr = stream.toByteArray();

                // Base64-encode the time-stamped image for the upload request
                encodedString = Base64.encodeToString(byte_arr, Base64.DEFAULT);

                safeString = encodedString.replace('+', '-');
                safeString = safeString.replace('/', '_');

                // The empty string only tells onPostExecute that encoding succeeded; the data
                // itself travels in encodedString.
                return "";
            }

            @Override
            protected void onPostExecute(String msg) {
                if (msg == null) {
                    prgDialog.hide();
                    Toast.makeText(getApplicationContext(), "Photo could not be saved", Toast.LENGTH_LONG).show();
                    return;
                }

                // Trigger Image upload
                triggerImageUpload();
                // The gallery copy is removed through the MediaStore URI returned above.
                boolean deleted = getContentResolver().delete(Uri.parse(url), null, null) > 0;
                android.util.Log.v("log_tag", "deleted: " + url.toString() + deleted);
            }
        }.execute(null, null, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // Up navigation always restarts PendingJobList and closes this screen, instead of
        // returning to the previous activity.
        if (id == android.R.id.home) {

            startActivity(new Intent(this, PendingJobList.class));
            finish();

            return true;
        }
        if (id == R.id.logout) {
            logoutUser();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void logoutUser() {

        // The chat-status request takes the user id from db before db.deleteUsers runs, so it
        // still has the id to send.
        session.setLogin(false);
        updatechatstatus(db.getUserIdformDB()+"");

        db.deleteUsers();
        // Launching the login activity
        Intent intent = new Intent(JobStatusUpdate.this, LoginActivity.class);
        intent.putExtra("logout", "logout");
        startActivity(intent);
        finish();
    }


    private void updatechatstatus(String driverid) {
        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();

        // Sends status 0 for the driver's employee id; the response is not examined.
        params.put("tag", "updatechatstatus");
        params.put("emp_id", driverid);
        params.put("status", 0);

        System.out.println("getting driver info");

        client.get(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {


            }
        });
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes the activity, and PendingJobList is then started, so Back
        // always lands on the job list.
        super.onBackPressed();

        startActivity(new Intent(JobStatusUpdate.this, PendingJobList.class));
        finish();

    }

    public void drawmap(LatLng stp, LatLng destn) {
        // Clears every marker, then places the custom-icon marker at stp and a "Destination"
        // marker at destn.
        map.clear();
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory
                .fromResource(R.drawable.icon));
        // adding marker
        markerOptions.position(stp);
        map.addMarker(markerOptions);
        map.addMarker(new MarkerOptions().position(destn).title(
                "Destination"));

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
    }

    /** getLocation() registers this screen for location updates; they end with it. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Updates registered by getLocation arrive here but are not stored, so position reads rely on
     * getLastKnownLocation.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @SuppressLint("NewApi")
    private void initilizeMap() {
        if (map == null) {
            Toast.makeText(getApplicationContext(),
                    "Sorry! unable to create maps", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        map.setTrafficEnabled(true);

        map.getUiSettings().setAllGesturesEnabled(true);
        Marker marker;
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View markerPin = inflater.inflate(R.layout.pendingmarker, null);
        LatLng latLng = new LatLng(lati, longi);
        // The marker icon is the pendingmarker layout rendered to a bitmap by
        // createDrawableFromView.
        marker = map.addMarker(new MarkerOptions().position(latLng).icon(
                BitmapDescriptorFactory.fromBitmap(createDrawableFromView(this, markerPin))));

        // The camera is centred on the site first, and the zoom to level 12 is then animated.
        map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        map.animateCamera(CameraUpdateFactory.zoomTo(12));
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            // A non-null view from getInfoWindow replaces the whole default window, so
            // getInfoContents is not consulted. The texts are read when the window is drawn, which
            // is why they show the latest field values.
            @Override
            public View getInfoWindow(Marker marker) {
                view = getLayoutInflater().inflate(R.layout.tooltip_complete_incomplete, null);
                loc = (TextView) view.findViewById(R.id.location);
                desc = (TextView) view.findViewById(R.id.desc);
                remarks = (TextView) view.findViewById(R.id.ordno);
                remarks.setText(order_no);

                loc.setText(location);
                desc.setText(description);
                return view;
            }

            @Override
            public View getInfoContents(Marker arg0) {
                return null;
            }
        });
        // Opens the info window at once, so the order details show without a tap.
        marker.showInfoWindow();
    }

    /**
     * Lays the view out against the screen size, then draws it into an ARGB_8888 bitmap of its
     * measured size. Bitmap.createBitmap throws if either measured dimension is 0.
     */
    public Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Sends a status change. completion_status is the on-site flag ("true"/"false"), and jobstatus
     * is the app-side name converted by db.ConvertStatus(). Without a fix the coordinates are
     * sent empty.
     */
    private void updatestatus(String id, String remark, final String completion_status, final String jobstatus) {
        // HH is the 24-hour hour field. The same string is used in both the remark and
        // lastdatetime.
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
        Calendar cal = Calendar.getInstance();
        String timestamp = dateFormat.format(cal.getTime());
        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put("tag", "updatetaskstatus");
        // db.ConvertStatus turns the app-side name, such as "incomplete" or "inprogress", into the
        // value the server receives as status.
        params.put("status", db.ConvertStatus(jobstatus));
        params.put("orderid", id);
        params.put("update_status", completion_status);
        // The coordinates carry a leading "|"; with no fix, the value sent is just "|".
        params.put("latitude", "|" + (location_curr == null ? "" : location_curr.getLatitude()));
        params.put("longitude", "|" + (location_curr == null ? "" : location_curr.getLongitude()));
        // The result has the form "|<timestamp>^<leftjob><remark>^<jobstatus>". For example, the
        // left button with the remark "gate locked" gives "|<timestamp>^leftjobsite.gate
        // locked^inprogress".
        params.put("remarks", "|" + timestamp + "^" + leftjob + remark + "^" + jobstatus);
        params.put("lastdatetime", timestamp);
        System.out.println("getting driver info");

        client.get(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String response;
                System.out.println("On success");
                try {
                    response = new String(responseBody);
                    System.out.println(response);
                    JSONObject json = new JSONObject(response);
                    Log.e("Update Task Status", response);
                    if (json.getString("status").equals("true")) {


                    } else {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The screen has already closed, so the toast goes through the application.
                Toast.makeText(getApplicationContext(), "Status not updated. Please check your internet connection and try again.", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void getOrderInfo(String id) {

        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();

        params.put("tag", "taskinfobyid");
        params.put("order_id", id);
        System.out.println("getting driver info");

        // The response is only logged; the screen and the map are not changed by it.
        client.get(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String response;
                System.out.println("On success");
                try {
                    response = new String(responseBody);
                    System.out.println(response);
                    JSONObject json = new JSONObject(response);

                    // Only a "true" status copies the order fields. If the reply is not JSON, or a
                    // key is missing, the JSONException leaves the previous values in place.
                    if (json.getString("status").equals("true")) {
                        JSONObject info = json.getJSONObject("info");
                        location = info.getString("location");
                        description = info.getString("order_desc");
                        order_no = info.getString("order_no");
                        lati = Double.parseDouble(info.getString("latitude"));
                        longi = Double.parseDouble(info.getString("longitude"));

                    } else {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The map is drawn after every successful HTTP response, whatever the parse
                // result; onFailure draws nothing.
                initilizeMap();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {


            }
        });
    }

    public Location getLocation() {
        try {
            // Providers are checked in order: network first, then GPS only if the network gave no
            // last known location. Each one used is registered with a 0 ms, 0 m interval, so this
            // activity receives every update until onDestroy.
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both providers off, no new reading is attempted and the cached loc1 is
            // returned: null on the first call, or a stale fix later.
            if (isGPSEnabled == false && isNetworkEnabled == false)
                return loc1;
            else {
                canGetLocation = true;
                if (isNetworkEnabled) {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            0,
                            0, this);
                    Log.d("Network", "Network");
                    if (locationManager != null) {
                        loc1 = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                    }
                }
                // If GPS enabled, get latitude/longitude using GPS Services
                if (isGPSEnabled) {
                    // GPS is consulted only when the network provider produced no last known
                    // location.
                    if (loc1 == null) {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                0,
                                0, this);
                        Log.d("GPS Enabled", "GPS Enabled");
                        if (locationManager != null) {
                            loc1 = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);

                        }
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return loc1;
    }

    public void triggerImageUpload() {
        makeHTTPCall();
    }

    // Uploads the encoded image to the server
    public void makeHTTPCall() {
        String timestamp = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date());
        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();

        params.put("tag", "uploadimage");

        // Carries the encoded image under the "image" key, together with the order number and the
        // date.
        params.put("image", encodedString);
        params.put("id", ord_no);
        // The date uses "dd-MM-yyyy" with no time and carries a leading "|".
        params.put("date", "|" + timestamp);
        long currentdatetime = new Date().getTime();
        // "type" holds the current time in epoch milliseconds, while the before/after kind goes in
        // image_type.
        params.put("type", currentdatetime + "");
        params.put("image_type", imageType);
        // The local record is written before the request is sent, so it exists whether or not the
        // upload succeeds.
        db.insertImage(ord_no, "true");

        client.get(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The reference point comes from the intent's "lts"/"lngs" extras, with 0 when
                // they are absent; the distance to it is only printed.
                Location dest = new Location("");
                dest.setLatitude(getIntent().getDoubleExtra("lts", 0));
                dest.setLongitude(getIntent().getDoubleExtra("lngs", 0));
                if (location_curr != null) {
                    System.out.println("Distance :" + location_curr.distanceTo(dest));
                    float distanceInMeters = location_curr.distanceTo(dest);
                    if (distanceInMeters > 200) {

                    }
                }
                // hide() keeps the dialog object so that it can be shown again for the next photo.
                prgDialog.hide();
                Toast.makeText(getApplicationContext(),
                        "Photo uploaded to system sucessfully",
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Hide Progress Dialog
                prgDialog.hide();

                // The failure message depends on the HTTP status: 404 and 500 get their own
                // messages, and any other code gets the connectivity hint.
                if (statusCode == 404) {
                    Toast.makeText(getApplicationContext(),
                            "Requested resource not found",
                            Toast.LENGTH_LONG).show();
                }
                // When Http response code is '500'
                else if (statusCode == 500) {
                    Toast.makeText(getApplicationContext(),
                            "Something went wrong at server end",
                            Toast.LENGTH_LONG).show();
                }
                // When Http response code other than 404, 500
                else {
                    Toast.makeText(
                            getApplicationContext(),
                            "Please check your internet connection and try again.",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private int getfile() {
        // The proof folder is <external storage>/godo/<id>. It is created when missing, so a new
        // order returns a count of 0.
        File dir = new File(Environment.getExternalStorageDirectory(), "/godo/" + id);

        if (!dir.exists()) {
            dir.mkdirs();
        }
        File[] files = dir.listFiles();
        int co = 0;

        for (File f : files) {
            // Only names ending in lowercase ".jpg" are counted, so the PNG this screen writes
            // under tempDir does not count as proof.
            if (f.getName().endsWith(".jpg")) {
                co++;
            }

        }
        return co;
    }
}
