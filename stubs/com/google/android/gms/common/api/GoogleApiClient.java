// Stand-in for Google Play services (not served by any registry). There is no service to reach:
// an auto-managed client connects as soon as it is built and tells its callbacks.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

/**
 * Imitates the Play services client with no service behind it: only an auto-managed client
 * connects, and that happens on the main thread after build returns.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
    }

    private ConnectionCallbacks callbacks;
    private boolean connected;

    public boolean isConnected() {
        return connected;
    }

    public void stopAutoManage(FragmentActivity activity) {
    }

    public void disconnect() {
        connected = false;
    }

    public static class Builder {
        private final GoogleApiClient client = new GoogleApiClient();
        private boolean autoManage;

        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        /**
         * Drops the listener, whereas Play services would report connection failures to it.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            autoManage = true;
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.callbacks = callbacks;
            return this;
        }

        public GoogleApiClient build() {
            if (autoManage) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        client.connected = true;
                        if (client.callbacks != null) {
                            client.callbacks.onConnected(null);
                        }
                    }
                });
            }
            return client;
        }
    }
}
