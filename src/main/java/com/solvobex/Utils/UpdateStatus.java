/*
 * Sends either a Direccion or a status string to registered observers and keeps the sender's
 * context for getUpdate. Both overloads pass their value through the same notifyObservers, so an
 * observer must check the argument's type.
 */
package com.solvobex.Utils;

import android.content.Context;

import com.solvobex.Models.Direccion;

import java.util.Observable;

public class UpdateStatus extends Observable{

    private Context context;

    public UpdateStatus() {
    }


    public void setUpdate (Context ctx, Direccion direccion){

        synchronized (this) {
            this.context = ctx;
        }

        setChanged();
        notifyObservers(direccion);
    }

    public void setUpdate (Context ctx, String status){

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
