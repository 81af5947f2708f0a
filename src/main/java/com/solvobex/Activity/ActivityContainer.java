/*
 * Hosts the app's screens as fragments swapped into R.id.container, choosing the first screen from
 * the launching intent and the stored session token. onCreate loads the preference stores,
 * registers a process-wide connectivity receiver, builds a no-connection dialog, sends the
 * Firebase messaging token to the server and then calls checkIntent. When a token exists and the
 * network is up, checkIntent asks QUServices for the last active service, and successResponse
 * picks a screen from the reply's code and status. As an Observer, update shows or dismisses the
 * dialog on connectivity notices and restarts the activity once the connection returns after a
 * loss. Static fields expose the latest instance, its fragment manager and a layout to other
 * classes.
 */
package com.solvobex.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.iid.FirebaseInstanceId;
import com.solvobex.Fragments.LoginFragment;
import com.solvobex.Fragments.LoginIntroFragment;
import com.solvobex.Fragments.PerfilFragment;
import com.solvobex.Fragments.QuickerCamino;
import com.solvobex.Fragments.SolicitarServicioFragment;
import com.solvobex.Fragments.TipoServicioFragment;
import com.solvobex.Models.Perfil;
import com.solvobex.R;
import com.solvobex.Services.IResponseTask;
import com.solvobex.Services.NetworkChangeReceiver;
import com.solvobex.Services.QUServices;
import com.solvobex.Utils.OnBackPressedListener;
import com.solvobex.Utils.Utils;

import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ActivityContainer extends AppCompatActivity implements View.OnClickListener, IResponseTask<JSONObject, Error>, Observer {

    /**
     * Points at the most recently created instance, set in onCreate; it is also the callback
     * target handed to QUServices when the token is registered.
     */
    public static ActivityContainer mthis;
    /**
     * Static and reassigned in every onCreate, so the fragment transactions in checkIntent,
     * onClick and successResponse go to the live instance's container rather than to one already
     * finished.
     */
    public static FragmentManager fragmentManager;
    public static NetworkChangeReceiver networkChangeReceiver;

    private RelativeLayout servicios, perfil;
    public TextView titleTxt;
    /**
     * sesion holds access_token, and an empty value there sends the user to the login intro; first
     * holds the primeraVez flag read and written by update; quiker holds order data stored from
     * notifications.
     */
    SharedPreferences sesion, first, quiker;
    SharedPreferences.Editor editorQuiker;
    SharedPreferences preferencesPerfil;
    QUServices services;
    Utils utils;
    MaterialDialog.Builder builder;
    MaterialDialog dialog;
    public ImageView logo;
    /**
     * Static so other classes can reach this layout without holding a reference to the activity;
     * it points at the latest instance's view.
     */
    public static LinearLayout linearLayout;
    /**
     * When set, it takes over the back button entirely; see onBackPressed.
     */
    OnBackPressedListener onBackPressedListener;

    /**
     * The steps run in an order later steps rely on: the preference stores and sesion are loaded
     * before the token registration and checkIntent read them, and views are bound before
     * listeners are attached.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to come before setContentView; after content is set the window
        // rejects feature requests with an exception.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_container);
        preferencesPerfil = getSharedPreferences("Perfil", Context.MODE_PRIVATE);
        first = getSharedPreferences("Primero", Context.MODE_PRIVATE);
        quiker = getSharedPreferences("Solvobex", Context.MODE_PRIVATE);
        // Forces US locale for the whole process, so later number and text formatting ignores the
        // device's language settings.
        Locale.setDefault(Locale.US);
        mthis = this;

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is static, so only the first instance in a process registers it, on the
        // application so that it outlives that instance. Later instances reuse it without
        // registering again.
        if (networkChangeReceiver == null) {
            networkChangeReceiver = new NetworkChangeReceiver();
            getApplicationContext().registerReceiver(networkChangeReceiver, filter);
        }
        // Reassigned here so the static reference always matches the current instance.
        fragmentManager = this.getSupportFragmentManager();
        services = new QUServices();
        utils = new Utils(this);

        // Built once and kept in a field so update can show and dismiss the same dialog;
        // cancelable(false) keeps the user from dismissing it while still offline.
        builder = new MaterialDialog.Builder(ActivityContainer.this)
                .title("AVISO")
                .content("Al parecer no tienes conexión a Internet")
                .cancelable(false);
        dialog = builder.build();
        String token = FirebaseInstanceId.getInstance().getToken();
        servicios = (RelativeLayout) findViewById(R.id.servicioBtn);
        sesion = getSharedPreferences("sesion", Context.MODE_PRIVATE);
        try {
            // Sends the current messaging token together with the stored access token, which is an
            // empty string when nobody is logged in; a JSON error is only logged and start-up
            // continues.
            services.registrarTokenFirebase(this, mthis, false, token, sesion.getString("access_token", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        perfil = (RelativeLayout) findViewById(R.id.perfilBtn);
        perfil.setOnClickListener(this);
        String strPerfil = preferencesPerfil.getString("perfilJson", "");
        try {
            if (!strPerfil.equals("")) {
                JSONObject objPerfil = new JSONObject(strPerfil);
                objPerfil.getString("id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        logo = (ImageView) findViewById(R.id.logo);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        titleTxt = (TextView) findViewById(R.id.titleTxt);
        servicios.setOnClickListener(this);
        // Runs last because it may start a server call or a fragment transaction, both of which
        // need sesion, utils, services and the views set up above.
        checkIntent(getIntent());
    }

    /**
     * Chooses the first screen by the intent's action. ORDER_STATUS_ACTIVITY stores the
     * notification's order JSON in quiker under quikerPerfil and then runs the session check.
     * ORDER_CANCEL_ACTIVITY routes by the order's status. Any other action, or none, runs the
     * session check directly. The session check shows LoginIntro when access_token is empty;
     * otherwise it asks the server for the last active service when online, or shows a dialog when
     * offline. With no extras in the two notification cases, nothing is placed in the container.
     */
    private void checkIntent(Intent intent) {
        if (intent.getAction() != null && intent.getAction().equals("ORDER_STATUS_ACTIVITY")) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                String string = getIntent().getExtras().getString("order");
                Log.i("notify", "" + string);
                editorQuiker = quiker.edit();
                // commit writes synchronously, so the order is saved before any screen opened
                // afterwards reads quikerPerfil.
                editorQuiker.putString("quikerPerfil", string).commit();
                getIntent().getExtras().getString("event");
                if (sesion.getString("access_token", "").equals("")) {
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, LoginIntroFragment.newInstance(), "LoginIntro")
                            .commit();
                } else {
                    // The screen is chosen later, in successResponse for ultimoServicio; when
                    // offline only the dialog appears and the container stays as it was.
                    if (utils.haveNetworkConnection()) {
                        try {
                            services.obtenerUltimoServActivo(ActivityContainer.this, ActivityContainer.this,
                                    true, sesion.getString("access_token", ""));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        utils.showDialog(ActivityContainer.this, "No tienes conexión a Internet, intenta más tarde");
                    }
                }
            }
        } else if (intent.getAction() != null && intent.getAction().equals("ORDER_CANCEL_ACTIVITY")) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                String string = getIntent().getExtras().getString("order");
                Log.i("notify", "" + string);
                try {
                    // An order without a status key throws JSONException, which is logged and
                    // leaves the container unchanged.
                    JSONObject objOrden = new JSONObject(string);
                    String respuesta = objOrden.getString("status");
                    // canceled_by_agent reopens the request screen with that status; any other
                    // status, for example completed, clears orderId and goes back to choosing a
                    // service type.
                    if (respuesta.equals("canceled_by_agent")){
                        fragmentManager.beginTransaction()
                                .replace(R.id.container, SolicitarServicioFragment.newInstance("", respuesta), "SolicitarServicio")
                                .commit();
                    }else{
                        editorQuiker = quiker.edit();
                        editorQuiker.putString("orderId", "");
                        editorQuiker.commit();
                        fragmentManager.beginTransaction()
                                .replace(R.id.container, TipoServicioFragment.newInstance(), "TipoServicio")
                                .commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                if (sesion.getString("access_token", "").equals("")) {
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, LoginIntroFragment.newInstance(), "LoginIntro")
                            .commit();
                } else {
                    if (utils.haveNetworkConnection()) {
                        services.obtenerUltimoServActivo(ActivityContainer.this, ActivityContainer.this,
                                true, sesion.getString("access_token", ""));
                    } else {
                        utils.showDialog(ActivityContainer.this, "No tienes conexión a Internet, intenta más tarde");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    @Override
    public void onBackPressed() {
        // A registered listener fully replaces the default, so the activity is neither finished
        // nor its back stack popped unless doBack does so itself.
        if (onBackPressedListener != null) {
            onBackPressedListener.doBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons replace the container without adding to the back stack, so pressing back
        // does not return to the previous screen.
        switch (v.getId()) {
            case R.id.servicioBtn:
                fragmentManager.beginTransaction()
                        .replace(R.id.container, TipoServicioFragment.newInstance(), "TipoServicio")
                        .commit();
                break;
            case R.id.perfilBtn:
                fragmentManager.beginTransaction()
                        .replace(R.id.container, PerfilFragment.newInstance(), "TipoServicio")
                        .commit();
                break;
        }
    }

    /**
     * Dispatches on which QUServices call replied. For each case only the listed codes are acted
     * on, and a JSON parse error is logged with nothing else changed.
     */
    @Override
    public void successResponse(JSONObject object, Services service) {
        switch (service) {
            case obtenerPerfil:
                try {
                    if (object.getInt("code") == 200) {
                        Perfil perfil = new Perfil();
                        // The profile reply nests JSON inside strings: response is a JSON string
                        // whose data field holds the profile, and that raw data string is saved as
                        // perfilJson in the Perfil store.
                        String dataPerfil = object.getString("response");
                        JSONObject objPerfil = new JSONObject(dataPerfil);
                        String respuesta = objPerfil.getString("data");
                        preferencesPerfil.edit().putString("perfilJson", respuesta).commit();
                        object = new JSONObject(respuesta);
                        perfil.setUserId(object.getString("id"));
                        perfil.setNombre(object.getString("first_name"));
                        perfil.setApellido(object.getString("last_name"));
                        perfil.setEmail(object.getString("email"));
                        String telefono = object.getString("tel");
                        // tel is itself a JSON string holding country_code and number, so it needs
                        // its own parse.
                        JSONObject objTelefono = new JSONObject(telefono);
                        perfil.setCountryCode(objTelefono.getString("country_code"));
                        perfil.setTelefono(objTelefono.getString("number"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case ultimoServicio:
                try {
                    // The reply arrives asynchronously, possibly after the activity has saved its
                    // state; commitAllowingStateLoss avoids the IllegalStateException a plain
                    // commit would throw then, at the cost of the change possibly being lost if
                    // the activity is restored.
                    if (object.getInt("code") == 200) {
                        String dataOrden = object.getString("response");
                        JSONObject objOrden = new JSONObject(dataOrden);
                        String respuesta = objOrden.getString("status");
                        // Example: status waiting or canceled_by_agent shows SolicitarServicio
                        // with that status passed in; any other status shows QuickerCamino.
                        if (respuesta.equals("waiting") || respuesta.equals("canceled_by_agent")) {
                            fragmentManager.beginTransaction()
                                    .replace(R.id.container, SolicitarServicioFragment.newInstance("", respuesta), "SolicitarServicio")
                                    .commitAllowingStateLoss();
                        } else {
                            fragmentManager.beginTransaction()
                                    .replace(R.id.container, QuickerCamino.newInstance(), "QuickerCamino")
                                    .commitAllowingStateLoss();
                        }

                    } else if (object.getInt("code") == 404) {
                        fragmentManager.beginTransaction()
                                .replace(R.id.container, TipoServicioFragment.newInstance(), "TipoServicio")
                                .commitAllowingStateLoss();
                    } else {
                        fragmentManager.beginTransaction()
                                .replace(R.id.container, LoginFragment.newInstance(), "Login")
                                .commitAllowingStateLoss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case registrarToken:
                try {
                    if (object.getInt("code") == 200) {
                        String dataToken = object.getString("response");
                        Log.e("Tokenresponse", dataToken);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void errorResponse(JSONObject object, Services service) {

    }

    /**
     * Wraps the base context so the Calligraphy library can apply its fonts to every view this
     * activity inflates; it has to happen here, before any layout is inflated.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Receives connectivity notices as Strings; any other type of data makes the cast throw
     * ClassCastException. Going offline shows the blocking dialog and sets primeraVez to true. Any
     * other text dismisses the dialog and, when primeraVez is true, starts a fresh
     * ActivityContainer and finishes this one so onCreate's start-up steps run again, then clears
     * the flag. An online notice with no earlier offline one only dismisses the dialog.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (((String) data).equals("Not connected to Internet")) {
            dialog.show();
            first.edit().putString("primeraVez", "true").commit();
        } else {
            dialog.dismiss();
            if (first.getString("primeraVez", "").equals("true")) {
                first.edit().putString("primeraVez", "true").commit();
                Intent intent = new Intent(ActivityContainer.this, ActivityContainer.class);
                startActivity(intent);
                finish();
                first.edit().putString("primeraVez", "").commit();
            }
        }
    }
}
