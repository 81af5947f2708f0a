/*
 * Reacts to a refreshed Firebase messaging token by sending it to the backend through QUServices,
 * with this service as the listener for the reply. The access token stored in the "sesion"
 * preferences authorizes the call. It defaults to an empty string when none has been saved.
 */
package com.solvobex.Services;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.solvobex.Activity.ActivityContainer;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService implements IResponseTask<JSONObject, Error> {

  private static final String TAG = "MyFirebaseIIDService";
  SharedPreferences sesion;
  QUServices services;

  @Override
  public void onTokenRefresh() {
    services = new QUServices();
    ActivityContainer activityContainer = ActivityContainer.mthis;
    sesion = getSharedPreferences("sesion", Context.MODE_PRIVATE);
    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
    try {
      services.registrarTokenFirebase(this, activityContainer, false, refreshedToken, sesion.getString("access_token", ""));
    } catch (JSONException e) {
      e.printStackTrace();
    }

    Log.d(TAG, "Refreshed token: " + refreshedToken);
  }

  @Override
  public void successResponse(JSONObject response, Services service) {
    try {
      // getInt throws when the request failed inside MainAsyncTask and no "code" was stored. That
      // exception is caught below.
      if (response.getInt("code") == 200) {
        String respuesta = response.getString("response");
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void errorResponse(JSONObject errorResult, Services service) {

  }
}
