/*
 * Lists the .jpg files CameraActivity wrote for one order, shows them in a grid and, on the upload
 * button, sends each photo and then the new task status. uploadImage re-encodes a file and posts
 * it base64-encoded. updatestatus takes the last known position, compares it with the site passed
 * in the intent and sends the status. All requests share one AsyncHttpClient and run without
 * waiting, so the activity opens PendingJobList and finishes before any reply arrives;
 * LoggingHandler only prints results and toasts on failure.
 */
package dravanix.godotask.com.driverapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dravanix.godotask.com.driverapp.utils.AppConfig;
import dravanix.godotask.com.driverapp.utils.DbHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows the proof-of-delivery photos of godo/<id> in a grid. When the driver confirms, each is
 * uploaded as an "after" image and the status "type" is sent with the remark, flagged "false"
 * when the driver is more than 200 m from the job site (lts, lngs).
 */
public class Photogridview extends ActionBarActivity {

    String id, remarks, type;
    /**
     * Snapshot taken in onCreate; the grid and the upload both use it, so files added later are
     * not included.
     */
    File[] photos;
    DbHandler db;
    AsyncHttpClient client = new AsyncHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photogridview);
        db = new DbHandler(this);
        id = getIntent().getStringExtra("id");
        remarks = getIntent().getStringExtra("remarks");
        type = getIntent().getStringExtra("type");
        photos = new File(Environment.getExternalStorageDirectory(), "/godo/" + id).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().endsWith(".jpg");
            }
        });
        ((GridView) findViewById(R.id.grid)).setAdapter(new ArrayAdapter<File>(this, 0, photos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled ImageView when the grid offers one instead of creating a
                // view per cell.
                ImageView image = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
                image.setAdjustViewBounds(true);
                // Decoded from disk each time the cell is shown; nothing is cached.
                image.setImageBitmap(BitmapFactory.decodeFile(getItem(position).getPath()));
                return image;
            }
        });
        findViewById(R.id.upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each call only queues its request, so the loop returns at once and the status
                // update goes out without waiting for the uploads.
                for (File photo : photos) {
                    uploadImage(photo);
                }
                updatestatus();
                startActivity(new Intent(Photogridview.this, PendingJobList.class));
                // The queued requests keep running on the shared client after this activity
                // finishes.
                finish();
            }
        });
    }

    private void uploadImage(File photo) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Decodes and compresses again at quality 90 rather than sending the file's bytes as they
        // are.
        BitmapFactory.decodeFile(photo.getPath()).compress(Bitmap.CompressFormat.JPEG, 90, stream);
        RequestParams params = new RequestParams();
        params.put("tag", "uploadimage");
        // Base64.DEFAULT inserts line breaks into the encoded text.
        params.put("image", Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT));
        params.put("id", id);
        params.put("date", "|" + new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date()));
        // The type parameter here carries the current time in milliseconds, not a status.
        params.put("type", new Date().getTime() + "");
        params.put("image_type", "after");
        client.post(AppConfig.URL_REGISTER, params, new LoggingHandler());
    }

    private void updatestatus() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // GPS is tried first and the network provider only when GPS has no last fix; either can be
        // an old position.
        Location fix = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (fix == null) {
            fix = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        Location site = new Location("");
        // A missing lts or lngs extra defaults to 0.
        site.setLatitude(getIntent().getDoubleExtra("lts", 0));
        site.setLongitude(getIntent().getDoubleExtra("lngs", 0));
        String timestamp = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH).format(new Date());
        RequestParams params = new RequestParams();
        params.put("tag", "updatetaskstatus");
        params.put("status", db.ConvertStatus(type));
        params.put("orderid", id);
        // Worked example: a fix 150 m from the site sends "true"; 250 m away, or no fix at all,
        // sends "false".
        params.put("update_status", fix != null && fix.distanceTo(site) <= 200 ? "true" : "false");
        params.put("latitude", "|" + (fix == null ? "" : fix.getLatitude()));
        params.put("longitude", "|" + (fix == null ? "" : fix.getLongitude()));
        // Layout is |time^remark^type; a missing remarks extra is written as the text null by
        // string concatenation.
        params.put("remarks", "|" + timestamp + "^" + remarks + "^" + type);
        params.put("lastdatetime", timestamp);
        client.get(AppConfig.URL_REGISTER, params, new LoggingHandler());
    }

    private class LoggingHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Replies go to standard output only.
            System.out.println(new String(responseBody));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            System.out.println("Upload failed: " + error);
            // Uses the application context since the activity has usually finished by the time a
            // reply comes; each failed request shows its own toast.
            Toast.makeText(getApplicationContext(), "Please check your internet connection and try again.", Toast.LENGTH_LONG).show();
        }
    }
}
