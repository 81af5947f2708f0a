package com.solvobex.Utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Helpers shared by the screens: the network check done before each server call, and the notice
 * dialog.
 */
public class Utils {
    private Context context;

    public Utils(Context context) {
        this.context = context;
    }

    /**
     * True when the device has a connected network.
     */
    public boolean haveNetworkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public void showDialog(Activity activity, String mensaje) {
        new MaterialDialog.Builder(activity)
                .title("AVISO")
                .content(mensaje)
                .positiveText("Aceptar")
                .show();
    }
}
