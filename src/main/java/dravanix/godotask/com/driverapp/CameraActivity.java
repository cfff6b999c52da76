/*
 * Launches the system camera on creation and, when a picture comes back, writes it as a JPEG into
 * the order's folder named by the "id" extra, then closes whether or not anything was saved.
 */
package dravanix.godotask.com.driverapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a proof-of-delivery picture and saves it as a .jpg in <external storage>/godo/<id>, the
 * folder JobStatusUpdate counts and Photogridview uploads, then returns.
 */
public class CameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No EXTRA_OUTPUT is given, so the camera app hands the picture back as a Bitmap under the
        // "data" extra read below.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            File dir = new File(Environment.getExternalStorageDirectory(), "/godo/" + getIntent().getStringExtra("id"));
            // Creates both the godo and id levels on first use; if it cannot, opening the stream
            // below throws and the photo is only logged.
            dir.mkdirs();
            try {
                // Naming by the current time in milliseconds keeps a task's photos apart and gives
                // the .jpg suffix Photogridview filters on.
                FileOutputStream out = new FileOutputStream(new File(dir, System.currentTimeMillis() + ".jpg"));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
