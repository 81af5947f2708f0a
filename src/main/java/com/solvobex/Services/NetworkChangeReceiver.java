/*
 * On each connectivity broadcast, reads the active network and reduces it to one of three status
 * texts. It then hands that text to a new ShowAlertInternet that has ActivityContainer.mthis added
 * as its observer.
 */
package com.solvobex.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solvobex.Activity.ActivityContainer;
import com.solvobex.Utils.ShowAlertInternet;

/**
 * Receives connectivity changes and tells ActivityContainer the new state: "Not connected to
 * Internet", or the kind of network that is connected.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // This stays the status when there is no active network, or when the active one is not
        // connected yet, for example while it is connecting.
        String status = "Not connected to Internet";
        if (networkInfo != null && networkInfo.isConnected()) {
            // Only TYPE_WIFI gives "Wifi enabled"; any other connected type, ethernet included, is
            // reported as "Mobile data enabled".
            status = networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? "Wifi enabled" : "Mobile data enabled";
        }
        ShowAlertInternet showAlertInternet = new ShowAlertInternet();
        // The observer is added before showAlert, so ActivityContainer.mthis is registered by the
        // time the status is passed on. A fresh ShowAlertInternet is built for each broadcast, so
        // observers never pile up on one instance.
        showAlertInternet.addObserver(ActivityContainer.mthis);
        showAlertInternet.showAlert(context, status);
    }
}
