/*
 * Turns incoming Firebase data messages about an order into screen changes. onMessageReceived
 * checks which fragment is present through the static ActivityContainer.fragmentManager. If the
 * tracking fragment tagged "QuickerCamino" exists, each event is forwarded to it through an
 * UpdateStatus observable, and some events also swap fragments. Otherwise only an "OrderAccepted"
 * event is acted on, and only while the request screen is visible. Order state shared with the
 * rest of the app lives in the "Solvobex" preferences under "dateAccepted" and "orderId".
 */
package com.solvobex.Services;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solvobex.Activity.ActivityContainer;
import com.solvobex.Fragments.QuickerCamino;
import com.solvobex.Fragments.SolicitarServicioFragment;
import com.solvobex.Fragments.TipoServicioFragment;
import com.solvobex.Models.Direccion;
import com.solvobex.R;
import com.solvobex.Utils.UpdateStatus;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    private static final String APP_TITLE = "Solvobex";
    SharedPreferences quiker,preferencesPerfil,sesion;
    SharedPreferences.Editor editorQuiker;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData() != null) {
            Log.e(TAG, remoteMessage.getData().toString());
        }

        preferencesPerfil = getSharedPreferences("Perfil", Context.MODE_PRIVATE);
        quiker = getSharedPreferences("Solvobex", Context.MODE_PRIVATE);
        sesion = getSharedPreferences("sesion", Context.MODE_PRIVATE);
        editorQuiker = quiker.edit();

        // A null result means the tracking screen is not in the fragment manager, which sends
        // control to the else branch.
        QuickerCamino fragment = (QuickerCamino) ActivityContainer.fragmentManager.findFragmentByTag("QuickerCamino");
        Log.i("notify", "" + remoteMessage.getData().toString());
        try {
            if(fragment != null) {
                // The data map is parsed through its toString form, and its "event" key picks the
                // branch. A missing key throws a JSONException, which is caught at the end.
                JSONObject jsonMessage = new JSONObject(remoteMessage.getData().toString());
                UpdateStatus updateStatus = new UpdateStatus();
                // The fragment is the only observer added to this UpdateStatus, so each update set
                // below goes only to that fragment when notifyObservers runs.
                updateStatus.addObserver(fragment);
                String eventName = jsonMessage.getString("event");
                switch (eventName) {
                    case "OrderReady": {
                        updateStatus.setUpdate(getApplicationContext(), "Tu quiker ha llegado");
                        break;
                    }
                    case "AgentLocationUpdated": {
                        JSONObject jsonAgentLocation = jsonMessage.getJSONObject("agentLocation");
                        String lat = jsonAgentLocation.getString("lat");
                        String lng = jsonAgentLocation.getString("lng");
                        Direccion direccion = new Direccion();
                        direccion.setLat(lat);
                        direccion.setLng(lng);
                        updateStatus.setUpdate(getApplicationContext(), direccion);
                        break;
                    }
                    case "OrderAccepted": {

                        // The acceptance time is stored only the first time, as epoch
                        // milliseconds, so a repeated OrderAccepted keeps the first time.
                        if (quiker.getString("dateAccepted", "").equals("")) {
                            editorQuiker = quiker.edit();
                            editorQuiker.putString("dateAccepted", "" + new Date().getTime());
                            editorQuiker.commit();
                        }
                        updateStatus.setUpdate(getApplicationContext(), "Tu quiker esta en camino");
                        SolicitarServicioFragment.dialog.dismiss();
                        // commitAllowingStateLoss lets the swap go through even after the activity
                        // has saved its state, as can happen while the app is in the background.
                        ActivityContainer.fragmentManager.beginTransaction().replace(R.id.container, QuickerCamino.newInstance(), "QuickerCamino").commitAllowingStateLoss();
                        break;
                    }
                    case "OrderStarted": {
                        updateStatus.setUpdate(getApplicationContext(), "Tu quiker ha iniciado");
                        break;
                    }
                    case "OrderEnded": {
                        updateStatus.setUpdate(getApplicationContext(), "Tu quiker ha terminado");
                        break;
                    }
                    case "OrderCancelRequested": {
                        updateStatus.setUpdate(getApplicationContext(), "Cancelado por el Quiker");
                        // The second argument tells the request screen that the agent cancelled
                        // the order.
                        ActivityContainer.fragmentManager.beginTransaction().replace(R.id.container, SolicitarServicioFragment.newInstance("", "canceled_by_agent"), "SolicitarServicio").commitAllowingStateLoss();
                        break;
                    }
                    case "OrderCancelAccepted": {
                        editorQuiker = quiker.edit();
                        // Clearing orderId marks that no order is active before the app returns to
                        // the service type screen.
                        editorQuiker.putString("orderId", "");
                        editorQuiker.commit();
                        ActivityContainer.fragmentManager.beginTransaction().replace(R.id.container, TipoServicioFragment.newInstance(), "TipoServicio").commitAllowingStateLoss();
                        break;
                    }
                }

                // Runs for every event, including names not matched above, which set no new
                // update.
                updateStatus.notifyObservers();
            } else {
                SolicitarServicioFragment fragmentSolicitar = (SolicitarServicioFragment) ActivityContainer.fragmentManager.findFragmentByTag("SolicitarServicio");
                // Messages that arrive while neither screen is present or visible are only logged
                // and otherwise dropped.
                if (fragmentSolicitar != null && fragmentSolicitar.isVisible()) {
                    JSONObject jsonMessage = new JSONObject(remoteMessage.getData().toString());
                    String eventName = jsonMessage.getString("event");

                    if (eventName.equals("OrderAccepted")) {
                        // Same steps as the OrderAccepted case above, but without the status
                        // update, because the tracking fragment does not exist yet.
                        if (quiker.getString("dateAccepted", "").equals("")) {
                            editorQuiker = quiker.edit();
                            editorQuiker.putString("dateAccepted", "" + new Date().getTime());
                            editorQuiker.commit();
                        }
                        SolicitarServicioFragment.dialog.dismiss();
                        ActivityContainer.fragmentManager.beginTransaction().replace(R.id.container, QuickerCamino.newInstance(), "QuickerCamino").commitAllowingStateLoss();
                    }
                }
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Gets Notification ID
     * @return notification ID
     */
    private int getNotificationId() {
        // Takes the last five digits of the current time in milliseconds, so the result lies
        // between 0 and 99999. For 123456789012 the substring is "89012", which gives 89012.
        // Leading zeros are lost in the conversion, so "00042" becomes 42.
        long time = new Date().getTime();
        String tmpStr = String.valueOf(time);
        String last5Str = tmpStr.substring(tmpStr.length() - 5);
        return Integer.valueOf(last5Str);
    }
}
