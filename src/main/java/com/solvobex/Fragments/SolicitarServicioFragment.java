/*
 * Lets the user order a service from a map: it centres the map on a saved or freshly detected
 * position, turns the point under the camera into an address, and sends that address with the
 * saved vehicle, preferences and coupon through QUServices. onCreateView loads several
 * SharedPreferences files, wires the clicks and asks for location permission, which leads through
 * getMapAsync to onMapReady. onMapReady places the camera and installs a camera listener; each
 * camera move starts a ReverseGeocodingTask that fills the address field, replaces the shared
 * direccion field and saves the coordinates. The order button checks the form with
 * obtenerDatosServicio and then calls nuevoServicio. Replies come back through successResponse,
 * which runs the 60-second "searching" dialog (the static dialog with handler and runnable) and
 * the cancel-then-reorder flow driven by nuevoServ; the pedir flag blocks new requests while one
 * is open.
 */
package com.solvobex.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.solvobex.Activity.ActivityContainer;
import com.solvobex.Adapters.PlacesAdapter;
import com.solvobex.Models.Autos;
import com.solvobex.Models.Direccion;
import com.solvobex.R;
import com.solvobex.Services.IResponseTask;
import com.solvobex.Services.QUServices;
import com.solvobex.Utils.BaseBackPressedListener;
import com.solvobex.Utils.MyLocationListener;
import com.solvobex.Utils.SingleShotLocationProvider;
import com.solvobex.Utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, map-ready callback, Google API connection listener and
 * QUServices response target, so the same instance is passed as the callback to all of them.
 */
public class SolicitarServicioFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks,
        IResponseTask<JSONObject,Error>{
    /**
     * Passed to requestPermissions from this fragment and matched in onRequestPermissionsResult;
     * the request made in onMapReady uses a separate code through the activity.
     */
    private static final int LOCATION_REQUEST_CODE = 101;
    /**
     * Holds this fragment so the anonymous dialog callbacks in cancelarServicio can pass it as the
     * response target, because inside those callbacks "this" is the inner class.
     */
    SolicitarServicioFragment mthis;
    FragmentManager fragmentManager;
    TextView preferenciasDetalles,autoDetalle;
    ImageView preferenciasBtn,autoBtn,clean;
    QUServices services;
    RelativeLayout pedirBtn,relativeLoad,relativeMapa;
    EditText codigoTxt;
    /**
     * Filled by obtenerDatosServicio with one line per missing field and shown when the order
     * button finds the form incomplete.
     */
    String mensajeError="";
    LocationManager locationManager;
    Location newLocation;
    private GoogleMap mMap;
    /**
     * The "cupon" file keeps the coupon text across navigation, "sesion" supplies access_token,
     * "perfil" supplies the profile JSON with saved addresses, and "service" holds type_service.
     */
    SharedPreferences location,sesion,perfil,preferencesService,cupon;
    SharedPreferences.Editor editorLocation,editorServices,editorQuiker,editorCupon;
    /**
     * The full-screen searching dialog. It is static, so a 503 reply can dismiss whichever dialog
     * was last created, even one from an earlier instance.
     */
    public static Dialog dialog;
    /**
     * The handler and runnable together form the 60-second timeout for the dialog; each dismiss
     * listener removes the runnable, so the timeout cannot fire after the dialog has closed.
     */
    Handler handler;
    Runnable runnable;
    boolean isPosition=false;
    LinearLayout linearAutos,linearPreferencias;
    Autos auto;
    SharedPreferences preferencesAuto, preferencesDireccion, preferencesResponse, preferencesComentarios,quiker;
    /**
     * The address sent with each order. It is built from preferences at creation, rebuilt in
     * onMapReady, replaced after every reverse geocode and edited by the place picker result.
     */
    Direccion direccion;
    Utils utils;
    /**
     * Stays null until a saved or detected position exists; setStrictBounds returns null while it
     * is null, and the location callbacks move the camera only while it is still null.
     */
    LatLng latLngLocation;
    LocationListener locationListener;
    View view;
    String servicioSeleccionado;
    String status;
    ProgressBar loadMapa;
    private LatLng mCenterLatLong;
    ArrayList<Direccion> listaDirecciones;
    private PlacesAdapter mPlaceArrayAdapter;
    boolean isMoveCamera=false;
    PlacesAdapter placesAdapter;
    /**
     * Set by the button chosen in cancelarServicio; after a 200 reply to the cancel call, true
     * places a new order and false resets the order state.
     */
    boolean nuevoServ=false;
    /**
     * True while an order request is open; the click handlers ignore taps while it is set, and the
     * "waiting" timeout in onCreateView also clears it.
     */
    boolean pedir=false;
    boolean isResume=false;

    SupportMapFragment mapView;

    /**
     * GoogleApiClient wraps our service connection to Google Play Services and provides access
     * to the user's sign in state as well as the Google's APIs.
     */
    private GoogleApiClient mGoogleApiClient;

    private AutoCompleteTextView mAutocompleteTextView;



    /**
     * The framework needs a public no-argument constructor to re-create the fragment, so the
     * arguments go through newInstance.
     */
    public SolicitarServicioFragment() {
    }


    /**
     * Both strings go into the arguments bundle so they survive re-creation; onCreateView calls
     * equals on each, so callers must pass "" rather than null to mean "none".
     */
    public static SolicitarServicioFragment newInstance(String servicioSelecionado, String status) {
        SolicitarServicioFragment fragment = new SolicitarServicioFragment();
        Bundle args = new Bundle();
        args.putString("servicioSelecionado", servicioSelecionado);
        args.putString("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            servicioSeleccionado = getArguments().getString("servicioSelecionado");
            status = getArguments().getString("status");
            Log.e("servicioSelecionado",servicioSeleccionado);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated first because every findViewById below and the child map fragment
        // lookup depend on it.
        view = inflater.inflate(R.layout.solicitar_servicio_layout, container, false);

        // Runs before the preference fields are assigned. Once permission is granted, it locates
        // the map fragment that the inflated layout contains and asks it for the map.
        marshmallowGPSPermissionCheck();
        mthis = this;
        fragmentManager = getFragmentManager();
        location = getActivity().getSharedPreferences("location", Context.MODE_PRIVATE);
        sesion = getActivity().getSharedPreferences("sesion", Context.MODE_PRIVATE);
        perfil = getActivity().getSharedPreferences("perfil", Context.MODE_PRIVATE);
        preferencesService = getActivity().getSharedPreferences("service", Context.MODE_PRIVATE);
        cupon = getActivity().getSharedPreferences("cupon", Context.MODE_PRIVATE);
        editorServices = preferencesService.edit();
        //BIND
        utils = new Utils(getActivity());
        // A non-empty type is saved as type_service, where the order button reads it later. An
        // empty string keeps the value saved earlier; for example, newInstance("", "waiting")
        // reuses the type from the previous order.
        if (!servicioSeleccionado.equals("")) {
            editorServices.putString("type_service", servicioSeleccionado);
            editorServices.commit();
        }
        listaDirecciones = new ArrayList<>();


        clean = (ImageView) view.findViewById(R.id.clean);
        autoBtn = (ImageView) view.findViewById(R.id.autoBtn);
        preferenciasBtn = (ImageView) view.findViewById(R.id.preferenciasBtn);
        preferenciasBtn.setOnClickListener(this);
        autoDetalle = (TextView) view.findViewById(R.id.autoDetalle);
        pedirBtn = (RelativeLayout) view.findViewById(R.id.pedirBtn);
        relativeLoad = (RelativeLayout) view.findViewById(R.id.relativeLoad);
        relativeMapa = (RelativeLayout) view.findViewById(R.id.relativeMapa);
        linearAutos = (LinearLayout) view.findViewById(R.id.linearAutos);
        codigoTxt = (EditText) view.findViewById(R.id.codigoTxt);
        linearPreferencias = (LinearLayout) view.findViewById(R.id.linearPreferencias);

        //EVENTOS
        linearPreferencias.setOnClickListener(this);
        linearAutos.setOnClickListener(this);
        pedirBtn.setOnClickListener(this);
        autoBtn.setOnClickListener(this);
        clean.setVisibility(View.GONE);
        clean.setOnClickListener(this);

        services = new QUServices();
        auto = new Autos();

        ((ActivityContainer)getActivity()).titleTxt.setText("BUSCAR QUIKER");
        ((ActivityContainer) getActivity()).logo.setVisibility(View.INVISIBLE);
        ((ActivityContainer) getActivity()).titleTxt.setVisibility(View.VISIBLE);
        ((ActivityContainer) getActivity()).linearLayout.setVisibility(View.VISIBLE);

        // Obtenemos shared preferences
        preferencesAuto = getActivity().getSharedPreferences("Auto", Context.MODE_PRIVATE);
        preferencesDireccion = getActivity().getSharedPreferences("Direccion", Context.MODE_PRIVATE);
        preferencesComentarios = getActivity().getSharedPreferences("comentarios", Context.MODE_PRIVATE);
        quiker = getActivity().getSharedPreferences("Solvobex", Context.MODE_PRIVATE);

        //LLenamos los datos del sp
        preferenciasDetalles = (TextView) view.findViewById(R.id.preferenciaDetalle);
        // The saved preference text is shown only when it is not empty, so the layout's own text
        // stays otherwise.
        if (!preferencesComentarios.getString("preferencias", "").equals("")) {
            preferenciasDetalles.setText(preferencesComentarios.getString("preferencias", ""));
        }
        // Early copy of the address taken from the "Direccion" file, with "0" as the default
        // latitude; onMapReady rebuilds it and takes its name and first line from the "Response"
        // file instead.
        direccion = new Direccion();
        direccion.setLat(preferencesDireccion.getString("lat", "0"));
        direccion.setLng(preferencesDireccion.getString("lng", "0"));
        direccion.setNombre(preferencesDireccion.getString("temp", ""));
        direccion.setLinea1(preferencesDireccion.getString("line1", ""));
        preferencesResponse = getActivity().getSharedPreferences("Response", Context.MODE_PRIVATE);

        // Every vehicle field defaults to "", so getMarca() returns a string here and the equals
        // checks below are safe to call.
        auto.setId(preferencesAuto.getString("id", ""));
        auto.setAlias(preferencesAuto.getString("Alias", ""));
        auto.setMarca(preferencesAuto.getString("Marca", ""));
        auto.setPlaca(preferencesAuto.getString("Placa", ""));
        auto.setModelo(preferencesAuto.getString("Modelo", ""));
        auto.setColor(preferencesAuto.getString("Color", ""));

        if(!cupon.getString("codigo_promocional", "").equals(""))
            codigoTxt.setText(cupon.getString("codigo_promocional", ""));

        // An empty autoDetalle text is what obtenerDatosServicio later treats as "no vehicle
        // chosen".
        if (!auto.getMarca().equals("")) {
            autoDetalle.setText(auto.getAlias() + ", " + auto.getMarca() + ", " + auto.getModelo() + ", " + auto.getPlaca());
        } else {
            autoDetalle.setText("");
        }

        // The button is enabled when either a vehicle brand or a saved coupon exists. For example,
        // brand "" with coupon "" gives a gray, disabled button, while brand "" with coupon "ABC"
        // gives a blue, enabled one. obtenerDatosServicio still requires both before it sends
        // anything.
        if (auto.getMarca().equals("") && cupon.getString("codigo_promocional", "").equals("")) {
            pedirBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_gray));
            pedirBtn.setEnabled(false);
        }else{
            pedirBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_blue));
            pedirBtn.setEnabled(true);
        }

        codigoTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Applies the same enable rule as onCreateView, using the live field text in place
                // of the saved coupon and the vehicle loaded when the view was created.
                if (auto.getMarca().equals("") && s.length() == 0) {
                    pedirBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_gray));
                    pedirBtn.setEnabled(false);
                }else{
                    pedirBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_blue));
                    pedirBtn.setEnabled(true);
                }
            }
        });

        mAutocompleteTextView = (AutoCompleteTextView) view.findViewById(R.id.mAutocompleteTextView);
        // The field does not take typing here: tapping it replaces this fragment in the container
        // with the recent-addresses screen.
        mAutocompleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentManager.beginTransaction().replace(R.id.container, DireccionesRecientesFragment.newInstance(), "DireccionesRecientes").commit();
            }
        });
        //OCULTAMOS TAB
        ((ActivityContainer) getActivity()).linearLayout.setVisibility(View.GONE);
        // The listener is registered for GPS updates in onMapReady and removed in onDestroy.
        locationManager=(LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
        locationListener= new MyLocationListener();

        ((ActivityContainer) getActivity()).setOnBackPressedListener(new BaseBackPressedListener(getActivity(),"SolicitarServicio",getFragmentManager()));
        // enableAutoManage ties the client's connect and disconnect to the activity and routes
        // failures to onConnectionFailed; onDestroy undoes the auto-manage so a later instance can
        // register a new client on the same activity.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                // Usando la api de google places
                .addApi(Places.GEO_DATA_API)
                .enableAutoManage(getActivity(), this)
                .addConnectionCallbacks(this)
                .build();

        // status decides how the screen opens: "canceled_by_agent" shows the cancel dialog,
        // "waiting" brings back the searching dialog, and any other value, including "", shows
        // neither.
        if (!status.equals("")) {
            if (status.equals("canceled_by_agent")) {
                cancelarServicio();
            } else if (status.equals("waiting")) {
                // Unlike the dialog opened after a new order, this timeout only closes the dialog
                // and clears pedir; it shows no "no Quikers available" message.
                dialog = progressDialog("BUSCANDO QUIKER...");
                dialog.show();
                handler = new Handler();
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        pedir = false;
                    }
                };
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        handler.removeCallbacks(runnable);
                    }
                });
                // 60000 ms is 60 seconds; dismissing the dialog earlier cancels the timeout
                // through the listener above.
                handler.postDelayed(runnable, 60000);
            }
        }

        return view;
    }


    /**
     * Configura el strict bounds de la busqueda.
     * Los resultados de la busqueda para las sugerencias seran los alrededores de estar area
     * basados en la lat, lng de nuestra ubicacion y un redio de distancia definido en mDistanceInMeters
     *
     * @param mDistanceInMeters rdio la distancia para configurar las distancias en metros
     */
    public LatLngBounds setStrictBounds(int mDistanceInMeters) {

        // Returns null until latLngLocation is known, and that null is handed to PlacesAdapter.
        LatLngBounds bounds = null;
        if (latLngLocation != null) {
            double latRadian = Math.toRadians(latLngLocation.latitude);
            // Kilometres per degree of latitude and of longitude; the longitude figure shrinks
            // with the cosine of the latitude. At latitude 19.43, cos is about 0.943, so degLongKm
            // is about 104.27. For 5000 m, deltaLat = 5 / 110.574 ≈ 0.0452° and deltaLong = 5 /
            // 104.27 ≈ 0.0480°.
            double degLatKm = 110.574235;
            double degLongKm = 110.572833 * Math.cos(latRadian);
            double deltaLat = mDistanceInMeters / 1000.0 / degLatKm;
            double deltaLong = mDistanceInMeters / 1000.0 / degLongKm;

            // The box spans the distance on each side of the centre, about 10 km across for 5000
            // m. The southwest and northeast corners are passed in the order LatLngBounds expects.
            double minLat = latLngLocation.latitude - deltaLat;
            double minLong = latLngLocation.longitude - deltaLong;
            double maxLat = latLngLocation.latitude + deltaLat;
            double maxLong = latLngLocation.longitude + deltaLong;
            bounds = new LatLngBounds(new LatLng(minLat, minLong), new LatLng(maxLat, maxLong));
        }

        return bounds;
    }

    /**
     * Both buttons send the same acceptance call for the stored orderId and differ only in
     * nuevoServ. The button labelled "CANCELAR" sets it false, so the reply resets the order;
     * "ACEPTAR" sets it true, so the reply places a new order.
     */
    public void cancelarServicio() {
        new MaterialDialog.Builder(getActivity())
                .title("AVISO")
                .content("El Quiker canceló el servicio \n¿Deseas solicitar un nuevo Quiker?")
                .inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText("CANCELAR")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // nuevoServ is set before the request goes out because successResponse
                        // reads it when the aceptarCancelar reply arrives.
                        nuevoServ = false;
                        dialog.dismiss();
                        try {
                            if (utils.haveNetworkConnection()) {
                                services.aceptarPeticiondeCancelacion(mthis, getActivity(), false, quiker.getString("orderId", ""), sesion.getString("access_token", ""));
                            } else {
                                utils.showDialog(getActivity(), "No tienes conexión a Internet, intenta más tarde");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                })
                .negativeText("ACEPTAR")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        nuevoServ = true;
                        try {
                            if (utils.haveNetworkConnection()) {
                                services.aceptarPeticiondeCancelacion(mthis, getActivity(), false, quiker.getString("orderId", ""), sesion.getString("access_token", ""));
                            } else {
                                utils.showDialog(getActivity(), "No tienes conexión a Internet, intenta más tarde");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                })

                .show();
    }

    /**
     * Configura el autocompletefilter
     */
    public void configAutocompleteFilter() {
        // Adapter results are limited to addresses in country "MX" within a 5000 m box around
        // latLngLocation. The box is null if no position is known yet.
        mAutocompleteTextView.setOnItemClickListener(mAutocompleteClickListener);
        // Configuramos el filtro para que solo muestre los lugares de tipo Address
        AutocompleteFilter autocompleteFilter = new AutocompleteFilter.Builder()
                .setTypeFilter(AutocompleteFilter.TYPE_FILTER_ADDRESS)
                .setCountry("MX")
                .build();
        LatLngBounds bounds = setStrictBounds(5000);

        // A new adapter is built on every call with the current bounds. An empty address list is
        // first filled from the profile, but the adapter is created even if the list is still
        // empty.
        if(listaDirecciones!=null){
            if(listaDirecciones.size()!=0){
                placesAdapter = new PlacesAdapter(getActivity(), autocompleteFilter, bounds, listaDirecciones);
                mAutocompleteTextView.setAdapter(placesAdapter);
            }else{
                cargarListaDirecciones();
                placesAdapter = new PlacesAdapter(getActivity(), autocompleteFilter, bounds, listaDirecciones);
                mAutocompleteTextView.setAdapter(placesAdapter);
            }
        }else{
            cargarListaDirecciones();
            if(listaDirecciones!=null && listaDirecciones.size()!=0) {
                placesAdapter = new PlacesAdapter(getActivity(), autocompleteFilter, bounds, listaDirecciones);
                mAutocompleteTextView.setAdapter(placesAdapter);
            }else if(placesAdapter!=null){
                placesAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reads the "locations" array of the stored profile JSON and needs string fields lng, lat,
     * alias and address in each entry. An empty or invalid profile, or a missing field, raises
     * JSONException; the exception is only logged, and entries added before it stay in the list.
     * Entries are appended without clearing the list.
     */
    private void cargarListaDirecciones() {
        String perfilJson = perfil.getString("perfilJson", "");
        JSONObject job = null;
        try {
            job = new JSONObject(perfilJson);
            JSONArray itemDireccion = job.getJSONArray("locations");
            for (int i = 0; i < itemDireccion.length(); i++) {
                JSONObject jsonDireccion = itemDireccion.getJSONObject(i);
                Direccion direccion = new Direccion();
                direccion.setLng(jsonDireccion.getString("lng"));
                direccion.setLat(jsonDireccion.getString("lat"));
                direccion.setNombre(jsonDireccion.getString("alias"));
                direccion.setLinea1(jsonDireccion.getString("address"));
                listaDirecciones.add(direccion);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Passes the resume to the map fragment once it has been found by the permission check.
        if (mapView != null)
            mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the Places client that was auto-managed on the activity and stops the GPS
        // updates registered in onMapReady.
        mGoogleApiClient.stopAutoManage(getActivity());
        mGoogleApiClient.disconnect();
        locationManager.removeUpdates(locationListener);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null)
            mapView.onLowMemory();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only LOCATION_REQUEST_CODE is handled. When the request is cancelled, grantResults is
        // empty and the request counts as denied.
        switch (requestCode) {
            case LOCATION_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    mapView = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map));
                    mapView.getMapAsync(this);
                } else {
                    // permission denied, ask again
                    new MaterialDialog.Builder(getActivity())
                            .content("Necesias aceptar estos permisos para comenzar a utilizar Solvobex")
                            .positiveText("Aceptar")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Pressing the button asks for permission again, so a denial
                                    // leads back to the same prompt until permission is granted.
                                    marshmallowGPSPermissionCheck();
                                }
                            })
                            .show();

                }
                return;
            }
        }
    }

    /**
     * Below Android M, permissions are granted at install time, so the map is requested straight
     * away.
     */
    private void marshmallowGPSPermissionCheck() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && getActivity().checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST_CODE);
        } else {
            mapView = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map));
            mapView.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        if (mMap != null) {
            direccion = new Direccion();
            direccion.setLng(preferencesDireccion.getString("lng", "0"));
            direccion.setLat(preferencesDireccion.getString("lat", "0"));
            // The coordinates come from the "Direccion" file but the name and first line come from
            // the "Response" file.
            direccion.setNombre(preferencesResponse.getString("tag", ""));
            direccion.setLinea1(preferencesResponse.getString("line1", ""));

            // A latitude of "0" means no saved location; successResponse writes that value when it
            // resets an order. With "0", the camera waits for a GPS fix. With a value such as
            // "19.4", the camera moves to zoom 15 at once and the loading view is hidden.
            if (direccion.getLat().equals("0")) {
                latLngLocation = null;
            } else {
                double lat = Double.parseDouble(direccion.getLat());
                double lng = Double.parseDouble(direccion.getLng());
                latLngLocation = new LatLng(lat, lng);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngLocation, 15));
                relativeLoad.setVisibility(View.GONE);
                relativeMapa.setVisibility(View.VISIBLE);
            }
            // This request is made on the activity, so its result goes to the activity and not to
            // this fragment's onRequestPermissionsResult.
            String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
            int permsRequestCode = 34;
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), perms, permsRequestCode);
            } else {
                // Asks for a single fix. It is used only while no position is known; it then moves
                // the camera, shows the map and builds the autocomplete adapter.
                SingleShotLocationProvider.requestSingleUpdate(getActivity(), new SingleShotLocationProvider.LocationCallback() {
                    @Override
                    public void onNewLocationAvailable(SingleShotLocationProvider.GPSCoordinates location) {
                        Log.d("Location", "my location is " + location.toString());
                        if (latLngLocation == null) {
                            latLngLocation = new LatLng(location.latitude, location.longitude);
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngLocation, 15));
                            relativeLoad.setVisibility(View.GONE);
                            relativeMapa.setVisibility(View.VISIBLE);
                            configAutocompleteFilter();
                        }
                    }
                });
            }
            // Minimum time and distance of 0 ask for every GPS update to reach locationListener.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,0,0,locationListener);
            mMap.setMyLocationEnabled(true);
            mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            // Each camera change clears the map's overlays and starts a reverse geocode for the
            // new centre. execute() runs AsyncTasks one after another on the default serial
            // executor, so results arrive in the same order as the moves.
            mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(final CameraPosition cameraPosition) {
                    mCenterLatLong = cameraPosition.target;
                    mMap.clear();
                    isMoveCamera = true;
                    try {
                        Log.d("nueva posicion", "Lat : " + mCenterLatLong.latitude + "," + "Long : " + mCenterLatLong.longitude);

                        // The task geocodes and stores the LatLng passed here, so its address
                        // text and coordinates belong to the same camera target.
                        new ReverseGeocodingTask(getActivity()).execute(mCenterLatLong);
                        // Closes any open suggestion list while the map is being moved.
                        mAutocompleteTextView.dismissDropDown();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Sets the first known position from a Location object and runs the same camera, visibility
     * and autocomplete steps as the single-shot callback; it has no effect once a position exists.
     */
    private void makeUseOfNewLocation(Location location) {
        if (latLngLocation == null) {
            latLngLocation = new LatLng(location.getLatitude(), location.getLongitude());
            newLocation = location;
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngLocation, 15));
            relativeLoad.setVisibility(View.GONE);
            relativeMapa.setVisibility(View.VISIBLE);
            configAutocompleteFilter();
        }

    }

    /**
     * Clase privada AsyncTask' que recibe lat y lng y obtenemos el nombre de direccion
     * usando geocoder
     */
    private class ReverseGeocodingTask extends AsyncTask<LatLng, Void, String> {
        Context mContext;
        /**
         * Set in doInBackground and read in onPostExecute on the main thread. Each camera move
         * creates its own task, so each address stays paired with its own coordinates.
         */
        LatLng latLng;

        public ReverseGeocodingTask(Context context) {
            super();
            mContext = context;
        }

        // Geocoding in non-ui thread
        @Override
        protected String doInBackground(LatLng... params) {
            // Only the first argument is used; the Geocoder lookup can block, so it runs on the
            // background thread.
            latLng = params[0];
            return getCompleteAddressString(latLng.latitude, latLng.longitude);
        }

        // Executed after the complete execution of doInBackground() method
        @Override
        protected void onPostExecute(String addressText) {
            // addressText is "" when geocoding fails, so direccion still gets the coordinates but
            // an empty name and first line. Only lat and lng are saved to preferences; onMapReady
            // reads them back on the next visit.
            mAutocompleteTextView.setText(addressText);
            direccion = new Direccion();
            direccion.setNombre(addressText);
            direccion.setLat("" + latLng.latitude);
            direccion.setLng("" + latLng.longitude);
            direccion.setLinea1(addressText);
            editorLocation = preferencesDireccion.edit();
            editorLocation.putString("lat", String.valueOf(latLng.latitude));
            editorLocation.putString("lng", String.valueOf(latLng.longitude));
            editorLocation.commit();
        }
    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Passes the connected client to the address adapter when one already exists; on
        // suspension, the next method hands it null instead.
        if (placesAdapter != null) {
            placesAdapter.setGoogleApiClient(mGoogleApiClient);
        }
        Log.i("GoogleApi", "Google Places API connected.");
    }

    @Override
    public void onConnectionSuspended(int i) {
        if (placesAdapter != null) {
            placesAdapter.setGoogleApiClient(null);
        }
        Log.e("GoogleApi", "Google Places API connection suspended.");
    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e("GoogleApi", "Google Places API connection failed with error code: "
                + connectionResult.getErrorCode());

        // Shows the same error code to the user as a long toast.
        Toast.makeText(getActivity(),
                "Google Places API connection failed with error code:" +
                        connectionResult.getErrorCode(),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Counts the fields that are still empty and lists them in mensajeError. For example, no
     * vehicle with coupon "ABC" returns 1 with "\n Datos Automovil", and both empty returns 2. An
     * order is sent only when the count is 0.
     */
    public int obtenerDatosServicio() {
        int cantidadIncompletos = 0;
        mensajeError = "";
        if (autoDetalle.getText().toString().equals("")) {
            cantidadIncompletos = cantidadIncompletos + 1;
            mensajeError = mensajeError + "\n Datos Automovil";
        }
        if (codigoTxt.getText().toString().equals("")) {
            cantidadIncompletos = cantidadIncompletos + 1;
            mensajeError = mensajeError + "\n Cupón Promocional";
        }
        return cantidadIncompletos;
    }

    @Override
    public void onClick(View v) {
        // Taps on preferenciasBtn and autoBtn do nothing here; clean empties the address field.
        switch (v.getId()) {
            case R.id.preferenciasBtn:
                break;
            case R.id.autoBtn:
                break;
            case R.id.clean:
                mAutocompleteTextView.setText("");
                break;
            case R.id.linearAutos:
                // The typed coupon is saved before leaving so onCreateView can put it back on
                // return. Empty text is not saved, so an earlier coupon stays.
                if(!pedir) {
                    String cupontxt = codigoTxt.getText().toString();
                    if (!cupontxt.equals("")) {
                        editorCupon = cupon.edit();
                        editorCupon.putString("codigo_promocional", cupontxt);
                        editorCupon.commit();
                    }
                    fragmentManager.beginTransaction().replace(R.id.container, ListaAutosFragment.newInstance(1), "ListaAutos").commit();
                }
                break;
            case R.id.linearPreferencias:
                if(!pedir) {
                    String cupontxt = codigoTxt.getText().toString();
                    if (!cupontxt.equals("")) {
                        editorCupon = cupon.edit();
                        editorCupon.putString("codigo_promocional", cupontxt);
                        editorCupon.commit();
                    }
                    fragmentManager.beginTransaction().replace(R.id.container, ComentariosFragment.newInstance(2, ""), "Comentarios").commit();
                }
                break;
            case R.id.pedirBtn:
                if(!pedir) {
                    int count = obtenerDatosServicio();

                    if (count == 0) {
                        // pedir is set before the network call to block repeated taps and
                        // navigation away. successResponse clears it on codes 200, 503, 403 and
                        // 500; without a connection it is cleared at once.
                        pedir = true;

                        try {
                            // Here the coupon is saved even when empty, because the
                            // cancel-then-reorder path in successResponse reads it back from
                            // preferences.
                            String service_type = preferencesService.getString("type_service", "");
                            String comentarios = preferencesComentarios.getString("preferencias", "");
                            String cupontxt = codigoTxt.getText().toString();
                            editorCupon = cupon.edit();
                            editorCupon.putString("codigo_promocional", cupontxt);
                            editorCupon.commit();
                            if (utils.haveNetworkConnection()) {
                                if (utils.haveNetworkConnection()) {
                                    services.nuevoServicio(this, getActivity(), sesion.getString("access_token", ""), service_type, auto, direccion, comentarios, cupontxt);
                                } else {
                                    pedir = false;
                                    utils.showDialog(getActivity(), "No tienes conexión a Internet, intenta más tarde");
                                }
                            } else {
                                pedir = false;
                                utils.showDialog(getActivity(), "No tienes conexión a Internet, intenta más tarde");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // mensajeError already begins each missing item on its own line.
                        utils.showDialog(getActivity(), "Aún hay datos faltantes: \n" + mensajeError);
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the request code used when the place picker is started from the suggestion list.
        int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Saves the picked coordinates and updates direccion's name and coordinates. The
                // camera animation then triggers the camera listener, whose reverse geocode
                // replaces direccion with the geocoded address when it finishes.
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                Log.i("nombre","Place: " + place.getAddress());
                editorLocation = preferencesDireccion.edit();
                LatLng latLng = place.getLatLng();
                editorLocation.putString("lat", String.valueOf(latLng.latitude));
                editorLocation.putString("lng", String.valueOf(latLng.longitude));
                editorLocation.commit();
                direccion.setNombre(place.getName().toString());
                direccion.setLng(String.valueOf(latLng.longitude));
                direccion.setLat(String.valueOf(latLng.latitude));
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng,15);
                mMap.animateCamera(cameraUpdate);
                mAutocompleteTextView.setText(place.getAddress());
                mAutocompleteTextView.dismissDropDown();

            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Log.i("status", status.getStatusMessage());
            }
        }
    }


    /**
     * Returns the first address line followed by "\n". It returns "" if the Geocoder throws, for
     * example when there is no network, or if the list is empty, because get(0) then throws and
     * the catch handles it.
     */
    private String getCompleteAddressString(double LATITUDE, double LONGITUDE) {
        String strAdd = "";
        Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");

                strReturnedAddress.append(returnedAddress.getAddressLine(0)).append("\n");
                strAdd = strReturnedAddress.toString();
                Log.w("loction address", "" + strReturnedAddress.toString());
            } else {
                Log.w("loction address", "No Address returned!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("loction address", "Canont get Address!");
        }
        return strAdd;
    }

    @Override
    public void successResponse(JSONObject response, IResponseTask.Services service) {
        switch (service) {
            case nuevoServicio:
            try {
                // The "response" field holds the order as a JSON string, so it is parsed a second
                // time to reach the order id and its vehicle.
                if(response.getInt("code")==200){
                    pedir = false;
                    String item = response.getString("response");
                    JSONObject jsonObject = new JSONObject(item);
                    JSONObject jsonVehicles = jsonObject.getJSONObject("vehicle");
                    // The Auto file is cleared first and then only the vehicle id is written back;
                    // the two commits must stay in this order, or the clear would also remove the
                    // id.
                    preferencesAuto.edit().clear().commit();
                    preferencesAuto.edit().putString("id",jsonVehicles.getString("id")).commit();
                    editorQuiker = quiker.edit();
                    editorQuiker.putString("orderId", jsonObject.getString("id")).commit();
                    // Stores the creation time as epoch milliseconds, written as a decimal string.
                    editorQuiker.putString("dateCreated", new Date().getTime()+"");
                    editorQuiker.commit();

                    utils = new Utils(getActivity());

                    // Replaces the static dialog. If it is still showing after 60 seconds, it is
                    // closed and a "no Quikers available" dialog takes its place.
                    dialog = progressDialog("BUSCANDO QUIKER...");
                    dialog.show();
                    handler = new Handler();
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                                new MaterialDialog.Builder(getActivity())
                                        .title("NO HAY QUIKERS DISPONIBLES")
                                        .content("Por el momento no hay Quikers disponibles, favor de intentar más tarde")
                                        .positiveText("Ok")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            }
                        }
                    };
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            handler.removeCallbacks(runnable);
                        }
                    });
                    handler.postDelayed(runnable, 60000);
                } else if(response.getInt("code")==503){
                    // The dialog field may be null if no searching dialog has been created yet, so
                    // it is checked first.
                    if(dialog!=null)
                        dialog.dismiss();
                    pedir = false;
                    utils.showDialog(getActivity(),"No hay quikers disponibles");
                } else if(response.getInt("code")==403){
                    pedir = false;
                    new MaterialDialog.Builder(getActivity())
                            .title("CUPÓN NO VÁLIDO")
                            .content("El cupón de promoción ya ha sido usado o esta ma escrito. Verificalo e inteta de nuevo")
                            .positiveText("Aceptar")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
                else if(response.getInt("code")==500){
                    pedir = false;
                    utils.showDialog(getActivity(),"Oops, algo salio mal, intenta reinciar la aplicación");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

                break;
            // A 200 reply to the cancel acceptance either places a new order with the saved type,
            // preferences and coupon, or resets the order state and goes back to
            // TipoServicioFragment.
            case aceptarCancelar:
                try {
                    if(response.getInt("code")==200){
                        String item = response.getString("response");
                        if(nuevoServ){
                            String service_type = preferencesService.getString("type_service", "");
                            String comentarios = preferencesComentarios.getString("preferencias", "");
                            String cuponTxt = cupon.getString("codigo_promocional", "");

                            if (utils.haveNetworkConnection()) {
                                services.nuevoServicio(this, getActivity(), sesion.getString("access_token",""), service_type, auto, direccion, comentarios, cuponTxt);
                            }
                            else {
                                utils.showDialog(getActivity(), "No tienes conexión a Internet, intenta más tarde");
                            }
                        }else{
                            // Clears the stored order, the vehicle details and the location. The
                            // latitude and longitude "0" is the value onMapReady treats as "no
                            // saved location".
                            editorQuiker = quiker.edit();
                            editorQuiker.putString("orderId","");
                            editorQuiker.putString("dateAccepted","");
                            editorQuiker.commit();

                            preferencesAuto.edit().putString("id","").commit();
                            preferencesAuto.edit().putString("Marca","").commit();
                            preferencesAuto.edit().putString("Modelo","").commit();
                            preferencesAuto.edit().putString("Placa","").commit();
                            preferencesAuto.edit().putString("Color","").commit();

                            editorLocation = preferencesDireccion.edit();
                            editorLocation.putString("lat", "0");
                            editorLocation.putString("lng", "0");
                            editorLocation.putString("tag","");
                            editorLocation.commit();

                            fragmentManager.beginTransaction().replace(R.id.container, TipoServicioFragment.newInstance(),"TipoServicio").commit();
                        }
                    }
                    else if(response.getInt("code")==500){
                        utils.showDialog(getActivity(),"Oops, algo salio mal, intenta reinciar la aplicación");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Error replies are ignored here, so they change neither pedir nor the dialogs.
     */
    @Override
    public void errorResponse(JSONObject response, IResponseTask.Services service) {
    }

    /**
     * Builds a translucent full-screen dialog with the given message. Because it is not
     * cancelable, the Back key cannot close it; only the code closes it, through the timeout, a
     * 503 reply or the "waiting" runnable.
     */
    public Dialog progressDialog(String mensaje){
        Dialog progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        progressDialog.setContentView(R.layout.custom_progress_big);
        TextView mensajeTxt = (TextView) progressDialog.findViewById(R.id.mensajeTxt);
        mensajeTxt.setText(mensaje);
        progressDialog.setCancelable(false);

        return progressDialog;
    }


    /**
     * Listener para el AutocompleteTextview. Si se elige "Otra Dirrección..." abre el
     * buscador de lugares; si no, mueve la camara a la direccion seleccionada.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // An entry named exactly "Otra Dirrección..." opens the overlay place picker, and its
            // result reaches onActivityResult with code 1. If Play Services throws, the exceptions
            // are ignored and nothing happens. Any other entry must hold numeric lat and lng
            // strings; the camera animates there, and the camera listener then geocodes the new
            // centre.
            Direccion item = placesAdapter.getItem(position);
            if(item.getNombre().equals("Otra Dirrección...")){
                int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
                try {
                    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                            .build(getActivity());
                    startActivityForResult(intent,PLACE_AUTOCOMPLETE_REQUEST_CODE);
                } catch (GooglePlayServicesRepairableException ignored) {

                } catch (GooglePlayServicesNotAvailableException ignored) {

                }
            }else{
                double lat = Double.parseDouble(item.getLat());
                double lng = Double.parseDouble(item.getLng());

                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lat,lng),15);
                mMap.animateCamera(cameraUpdate);
            }
        }
    };

    /**
     * Callback para resultados de place query. Los resultados obtenidos llegan como un PlaceBuffer.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            // A failed query is logged and returns before the buffer is read; on success only the
            // first place's name is logged.
            if (!places.getStatus().isSuccess()) {
                // Request did not complete successfully
                Log.e("Place", "Place query did not complete. Error: " +
                        places.getStatus().toString());
                return;
            }
            // Obteniendo el lugar buffer
            final Place place = places.get(0);

            Log.e("Place", "Place" +
                    Html.fromHtml(place.getName() + ""));
        }
    };
}
