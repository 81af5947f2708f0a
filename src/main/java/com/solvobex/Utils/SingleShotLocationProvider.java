/*
 * Gets one GPS fix. requestSingleUpdate registers a MyLocationListener subclass whose
 * onLocationChanged wraps the fix's latitude and longitude in GPSCoordinates and passes them to
 * the LocationCallback once.
 */
package com.solvobex.Utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Asks the device's location service for one GPS fix and hands it to the callback. The caller must
 * hold the location permission.
 */
public class SingleShotLocationProvider {

    public interface LocationCallback {
        void onNewLocationAvailable(GPSCoordinates location);
    }

    public static void requestSingleUpdate(Context context, final LocationCallback callback) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A null looper means the callback runs on the calling thread's looper, so this must be
        // called from a thread that has one, such as the main thread.
        locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, new MyLocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Overriding onLocationChanged replaces MyLocationListener's log line; the fix's
                // accuracy and time are dropped.
                callback.onNewLocationAvailable(new GPSCoordinates(location.getLatitude(), location.getLongitude()));
            }
        }, null);
    }

    public static class GPSCoordinates {
        public double latitude;
        public double longitude;

        public GPSCoordinates(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public String toString() {
            // Joins the two values with a comma using Java's double formatting; for example, 1.5
            // and -2.25 give "1.5,-2.25".
            return latitude + "," + longitude;
        }
    }
}
