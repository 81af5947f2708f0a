/*
 * Tracks the current order on screen. onCreateView reads orderId from the "Solvobex" preferences
 * and the access token from "sesion", requests the order's data and asks the child map fragment
 * for its GoogleMap. The datosServicio reply fills in the agent's name, photo and status and keeps
 * a QuikerPerfil for the profile screen. Observer updates from pushes move the map or replace the
 * status text. Cancelling sends a written reason, and a 200 reply shows the static waiting dialog.
 */
package com.solvobex.Fragments;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.solvobex.Activity.ActivityContainer;
import com.solvobex.Models.Direccion;
import com.solvobex.Models.QuikerPerfil;
import com.solvobex.R;
import com.solvobex.Services.IResponseTask;
import com.solvobex.Services.QUServices;
import com.solvobex.Utils.BaseBackPressedListener;
import com.solvobex.Utils.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracking screen of the running order: the agent, the order's state and the agent's position.
 * MyFirebaseMessagingService sends it each new state text, or a Direccion with the agent's
 * position, through UpdateStatus.
 */
public class QuickerCamino extends Fragment implements View.OnClickListener, Observer, OnMapReadyCallback,
        IResponseTask<JSONObject, Error> {
    /**
     * Shown while a cancellation awaits the agent's answer; the service type screen dismisses it.
     */
    public static Dialog dialogEspera;
    View view;
    FragmentManager fragmentManager;
    CircleImageView perfilImg;
    ProgressBar progressLoad;
    TextView nombreTxt, statusTxt;
    RelativeLayout contactarBtn, comentariosBtn, cancelarBtn;
    /**
     * quiker is the "Solvobex" file that holds orderId, the stored order and fromPush; sesion
     * holds access_token.
     */
    SharedPreferences sesion, quiker;
    QUServices services;
    Utils utils;
    /**
     * Null until onMapReady runs.
     */
    GoogleMap mMap;
    /**
     * Null until the datosServicio reply arrives, so tapping the photo before then does nothing.
     */
    QuikerPerfil quikerPerfil;

    public static QuickerCamino newInstance() {
        return new QuickerCamino();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.quicker_camino_layout, container, false);
        fragmentManager = getFragmentManager();
        services = new QUServices();
        utils = new Utils(getActivity());
        sesion = getActivity().getSharedPreferences("sesion", getActivity().MODE_PRIVATE);
        // The key "orderId" is read from here for the order request, the comments, the
        // cancellation and the rating screen.
        quiker = getActivity().getSharedPreferences("Solvobex", getActivity().MODE_PRIVATE);
        ((ActivityContainer) getActivity()).titleTxt.setText("TU QUIKER");
        ((ActivityContainer) getActivity()).titleTxt.setVisibility(View.VISIBLE);
        ((ActivityContainer) getActivity()).logo.setVisibility(View.INVISIBLE);

        perfilImg = (CircleImageView) view.findViewById(R.id.perfiImg);
        progressLoad = (ProgressBar) view.findViewById(R.id.progressLoad);
        nombreTxt = (TextView) view.findViewById(R.id.nombreTxt);
        statusTxt = (TextView) view.findViewById(R.id.statusTxt);
        contactarBtn = (RelativeLayout) view.findViewById(R.id.contactarBtn);
        comentariosBtn = (RelativeLayout) view.findViewById(R.id.comentariosBtn);
        cancelarBtn = (RelativeLayout) view.findViewById(R.id.cancelarBtn);
        perfilImg.setOnClickListener(this);
        contactarBtn.setOnClickListener(this);
        comentariosBtn.setOnClickListener(this);
        cancelarBtn.setOnClickListener(this);
        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapQuiker)).getMapAsync(this);

        ((ActivityContainer) getActivity()).setOnBackPressedListener(new BaseBackPressedListener(getActivity(), "QuickerCamino", fragmentManager));
        // Without a connection no request is made, so the name, photo and status stay unset on
        // this screen.
        if (utils.haveNetworkConnection()) {
            try {
                // An empty string is sent when no orderId is stored.
                services.verificarServicio(this, getActivity(), true, quiker.getString("orderId", ""), sesion.getString("access_token", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            utils.showDialog(getActivity(), "No tienes conexión a Internet, intenta más tarde");
        }
        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
    }

    /**
     * A Direccion moves the map to the agent. A text replaces the shown state; the text of
     * OrderEnded opens the rating.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof Direccion) {
            Direccion direccion = (Direccion) data;
            // Positions that arrive before the map is ready are dropped, not queued.
            if (mMap != null) {
                // Lat and lng arrive as strings and are parsed here; text that is not a number
                // throws NumberFormatException. Zoom 15 shows street-level detail.
                LatLng latLng = new LatLng(Double.parseDouble(direccion.getLat()), Double.parseDouble(direccion.getLng()));
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            }
        } else {
            // Any data that is not a Direccion must be a String, or the cast throws
            // ClassCastException.
            statusTxt.setText((String) data);
            // An exact comparison: the push text must match this string character for character
            // for the rating screen to open.
            if (data.equals("Tu quiker ha terminado")) {
                fragmentManager.beginTransaction()
                        .replace(R.id.container, RateServiceFragment.newInstance(quiker.getString("orderId", "")), "RateService")
                        .commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contactarBtn:
                fragmentManager.beginTransaction().replace(R.id.container, ContactarQuiker.newInstance(), "ContactarQuiker").commit();
                break;
            case R.id.comentariosBtn:
                fragmentManager.beginTransaction()
                        .replace(R.id.container, ComentariosFragment.newInstance(1, quiker.getString("orderId", "")), "Comentarios")
                        .commit();
                break;
            case R.id.perfiImg:
                // Before the order data arrives there is no profile to pass, so the tap is
                // ignored.
                if (quikerPerfil != null) {
                    fragmentManager.beginTransaction().replace(R.id.container, PerfilQuickerFragment.newInstance(quikerPerfil), "PerfilQuicker").commit();
                }
                break;
            case R.id.cancelarBtn:
                new MaterialDialog.Builder(getActivity())
                        .title("CANCELAR SERVICIO")
                        .content("¿Por qué deseas cancelar el servicio?")
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .input("Motivo", "", false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                try {
                                    // QuickerCamino.this is needed because this here refers to the
                                    // anonymous callback.
                                    services.cancelarServicio(QuickerCamino.this, getActivity(), false, quiker.getString("orderId", ""),
                                            input.toString(), sesion.getString("access_token", ""));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .positiveText("ENVIAR")
                        .negativeText("Cancelar")
                        .show();
                break;
        }
    }

    @Override
    public void successResponse(JSONObject response, Services service) {
        try {
            // Any non-200 reply, for either service, ends here with no message.
            if (response.getInt("code") != 200) {
                return;
            }
            switch (service) {
                case datosServicio:
                    // Stored as ContactarQuiker and AntesDespuesFragment read it: the order with the
                    // agent under "assignation", marked by fromPush "1".
                    String item = response.getString("response");
                    quiker.edit().putString("quikerPerfil", item).putString("fromPush", "1").commit();
                    JSONObject order = new JSONObject(item);
                    // An order without "assignation" or "agent" throws JSONException, which leaves
                    // the name, photo and profile unset; the order is already stored by then.
                    JSONObject agent = order.getJSONObject("assignation").getJSONObject("agent");
                    quikerPerfil = new QuikerPerfil();
                    quikerPerfil.setNombre(agent.getString("first_name"));
                    quikerPerfil.setApellido(agent.getString("last_name"));
                    quikerPerfil.setScore(agent.getString("score"));
                    quikerPerfil.setUrlImagen(agent.getString("picture_url"));
                    nombreTxt.setText(quikerPerfil.getNombre() + " " + quikerPerfil.getApellido());
                    // The server's status for the order; later pushes replace it through update.
                    statusTxt.setText(order.getString("status"));
                    Picasso.with(getActivity()).load(quikerPerfil.getUrlImagen()).into(perfilImg, new Callback() {
                        @Override
                        public void onSuccess() {
                            // The spinner hides only when the photo loads; on a failed load it
                            // stays visible.
                            progressLoad.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                        }
                    });
                    break;
                case cancelarServicio:
                    // A new dialog on each successful cancellation replaces the static reference;
                    // the translucent, title-less theme covers the whole screen.
                    dialogEspera = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
                    dialogEspera.setContentView(R.layout.custom_progress_big);
                    ((TextView) dialogEspera.findViewById(R.id.mensajeTxt)).setText("ESPERANDO RESPUESTA DEL QUIKER...");
                    // Back cannot dismiss it; it stays until code elsewhere dismisses
                    // dialogEspera.
                    dialogEspera.setCancelable(false);
                    dialogEspera.show();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void errorResponse(JSONObject errorResult, Services service) {
    }
}
