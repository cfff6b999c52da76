/*
 * Wraps the system LocationManager to tell whether the GPS or network provider is on, and shows a
 * dialog with a shortcut to the location settings for turning one on.
 */
package dravanix.godotask.com.driverapp.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

/**
 * Tells whether a location provider is on, and asks the driver to turn one on when none is.
 */
public class LocationManager_check {
    private Context context;
    private LocationManager locationManager;

    public LocationManager_check(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean isLocationServiceAvailable() {
        // Either provider being enabled is enough; passive and other providers are not counted.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    // Shows a dialog whose button opens the location settings
    public void createLocationServiceError() {
        // The stored context must be an activity for the dialog to show, and this support-library
        // builder needs an AppCompat theme on it.
        new AlertDialog.Builder(context)
                .setMessage("Location services are off. Turn on GPS or network location to update jobs.")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Started from the stored context without a new-task flag, which again
                        // works only from an activity context.
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("cancel", null)
                .show();
    }
}
