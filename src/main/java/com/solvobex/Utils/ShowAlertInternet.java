/*
 * Keeps the latest context and sends a status string to every registered Observer; setChanged must
 * run before notifyObservers, or no observer is called.
 */
package com.solvobex.Utils;

import android.content.Context;

import java.util.Observable;

public class ShowAlertInternet extends Observable{
    private Context context;

    public ShowAlertInternet() {
    }

    public void showAlert(Context ctx, String status) {
        synchronized (this) {
            this.context = ctx;
        }
        setChanged();
        notifyObservers(status);
    }

    public synchronized Context getUpdate() {
        return this.context;
    }
}
