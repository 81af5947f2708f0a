/*
 * Lists the profile's cars and opens the add-car form. The type given to newInstance travels in
 * the arguments, is read in onCreate and is passed both to ListItemAdapter and to AgregarAuto, so
 * the screens further on know where the flow started. onCreateView requests the profile with the
 * stored token. A 200 reply overwrites the stored profile body, appends one Autos for each entry
 * of "vehicles" and tells the adapter to redraw.
 */
package com.solvobex.Fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solvobex.Activity.ActivityContainer;
import com.solvobex.Adapters.ListItemAdapter;
import com.solvobex.Models.Autos;
import com.solvobex.R;
import com.solvobex.Services.IResponseTask;
import com.solvobex.Services.QUServices;
import com.solvobex.Utils.BaseBackPressedListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cars of the profile, asked again when the screen opens and stored as the log in does. With
 * type 1 (from the request screen) a tap picks the car; with type 2 (from the profile) they are only
 * shown. A button opens the add-car form.
 */
public class ListaAutosFragment extends Fragment implements View.OnClickListener, IResponseTask<JSONObject, Error> {
    View view;
    FragmentManager fragmentManager;
    ListView listAutos;
    RelativeLayout agregarBtn;
    SharedPreferences perfil;
    ArrayList<Autos> listaAutos = new ArrayList<>();
    ListItemAdapter adapter;
    /**
     * Stays 0 when the fragment is created without arguments, since onCreate reads it only when
     * they exist.
     */
    int type;

    public static ListaAutosFragment newInstance(int type) {
        ListaAutosFragment fragment = new ListaAutosFragment();
        Bundle args = new Bundle();
        // Kept in the arguments because Android recreates fragments through the no-argument
        // constructor and restores only the arguments bundle; a value set in a field would be
        // lost.
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.lista_autos_layout, container, false);
        fragmentManager = getFragmentManager();
        perfil = getActivity().getSharedPreferences("perfil", getActivity().MODE_PRIVATE);
        ((ActivityContainer) getActivity()).titleTxt.setText("MIS AUTOS");
        ((ActivityContainer) getActivity()).titleTxt.setVisibility(View.VISIBLE);
        ((ActivityContainer) getActivity()).logo.setVisibility(View.INVISIBLE);

        listAutos = (ListView) view.findViewById(R.id.listAutos);
        // Shares listaAutos by reference; successResponse fills that same list.
        adapter = new ListItemAdapter(getActivity(), listaAutos, fragmentManager, type);
        listAutos.setAdapter(adapter);
        agregarBtn = (RelativeLayout) view.findViewById(R.id.agregarBtn);
        agregarBtn.setOnClickListener(this);

        ((ActivityContainer) getActivity()).setOnBackPressedListener(new BaseBackPressedListener(getActivity(), "Lista Autos", fragmentManager));
        try {
            // The token comes from "sesion" and is an empty string when none is stored.
            new QUServices().obtenerPerfilUsuario(this, getActivity(),
                    getActivity().getSharedPreferences("sesion", getActivity().MODE_PRIVATE).getString("access_token", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void successResponse(JSONObject response, Services service) {
        try {
            // Any code other than 200 leaves the list empty, with no message.
            if (response.getInt("code") == 200) {
                String perfilJson = response.getString("response");
                // Same key the login writes, so the stored profile reflects the cars just fetched.
                perfil.edit().putString("perfilJson", perfilJson).commit();
                JSONArray vehicles = new JSONObject(perfilJson).getJSONArray("vehicles");
                for (int i = 0; i < vehicles.length(); i++) {
                    JSONObject vehicle = vehicles.getJSONObject(i);
                    Autos auto = new Autos();
                    // Each field is read with getString, so a vehicle missing any key throws
                    // JSONException. The loop then stops, cars already appended stay in the list,
                    // and notifyDataSetChanged below is skipped.
                    auto.setId(vehicle.getString("id"));
                    auto.setAlias(vehicle.getString("alias"));
                    auto.setMarca(vehicle.getString("brand"));
                    auto.setModelo(vehicle.getString("model"));
                    auto.setPlaca(vehicle.getString("plate"));
                    auto.setColor(vehicle.getString("color"));
                    listaAutos.add(auto);
                }
                // Needed because the adapter holds the same list and does not see the appended
                // cars on its own.
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void errorResponse(JSONObject errorResult, Services service) {
    }

    @Override
    public void onClick(View v) {
        // The form gets the same type and replaces this screen under the tag "AgregarAuto".
        fragmentManager.beginTransaction().replace(R.id.container, AgregarAuto.newInstance(type), "AgregarAuto").commit();
    }
}
