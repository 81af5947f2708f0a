/*
 * Shows the profile's saved addresses in a list that the search field filters. onCreateView builds
 * the adapter over listaDirecciones, connects the search field to the adapter's filter and
 * requests the profile with the stored access token. successResponse saves the returned profile
 * body, appends one Direccion for each entry of "locations" and applies the current search text
 * again. type and backTag are fields so that ListaDireccionesFragment can change them in its
 * constructor before onCreateView reads them.
 */
package com.solvobex.Fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.solvobex.Activity.ActivityContainer;
import com.solvobex.Adapters.ListDireccionesAdapter;
import com.solvobex.Models.Direccion;
import com.solvobex.R;
import com.solvobex.Services.IResponseTask;
import com.solvobex.Services.QUServices;
import com.solvobex.Utils.BaseBackPressedListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The addresses of the profile, asked again when the screen opens and stored as the log in does,
 * filtered by the search field. A tap stores the address's lat/lng and reopens the request screen,
 * whose map then centres there.
 */
public class DireccionesRecientesFragment extends Fragment implements IResponseTask<JSONObject, Error> {
    View view;
    FragmentManager fragmentManager;
    EditText buscarTxt;
    ListView listDirecciones;
    ListDireccionesAdapter adapter;
    SharedPreferences perfil;
    ArrayList<Direccion> listaDirecciones = new ArrayList<>();
    /**
     * Passed to ListDireccionesAdapter; 1 here, and ListaDireccionesFragment sets 2.
     */
    int type = 1;
    /**
     * Tag for BaseBackPressedListener; ListaDireccionesFragment replaces it with "Lista
     * Direcciones".
     */
    String backTag = "AgregarAuto";

    public static DireccionesRecientesFragment newInstance() {
        return new DireccionesRecientesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.direcciones_layout, container, false);
        fragmentManager = getFragmentManager();
        perfil = getActivity().getSharedPreferences("perfil", getActivity().MODE_PRIVATE);
        ((ActivityContainer) getActivity()).titleTxt.setText("MIS DIRECCIONES");
        ((ActivityContainer) getActivity()).titleTxt.setVisibility(View.VISIBLE);
        ((ActivityContainer) getActivity()).logo.setVisibility(View.INVISIBLE);

        // The adapter receives this list by reference, so the entries appended in successResponse
        // reach it without a new adapter.
        adapter = new ListDireccionesAdapter(getActivity(), listaDirecciones, fragmentManager, type);
        listDirecciones = (ListView) view.findViewById(R.id.listDirecciones);
        listDirecciones.setAdapter(adapter);
        buscarTxt = (EditText) view.findViewById(R.id.buscarTxt);
        buscarTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change filters again with the full current text, not only the typed
                // characters.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ((ActivityContainer) getActivity()).setOnBackPressedListener(new BaseBackPressedListener(getActivity(), backTag, fragmentManager));
        try {
            // The token comes from the "sesion" preferences and is an empty string when none is
            // stored.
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
            // Any other code leaves the list as it was, with no message.
            if (response.getInt("code") == 200) {
                String perfilJson = response.getString("response");
                // commit writes synchronously, and the key is the same one the login uses, so
                // screens that read perfilJson later see the refreshed profile.
                perfil.edit().putString("perfilJson", perfilJson).commit();
                // A profile without "locations" throws JSONException, and nothing is added.
                JSONArray locations = new JSONObject(perfilJson).getJSONArray("locations");
                for (int i = 0; i < locations.length(); i++) {
                    JSONObject location = locations.getJSONObject(i);
                    Direccion direccion = new Direccion();
                    direccion.setNombre(location.getString("alias"));
                    direccion.setLinea1(location.getString("address"));
                    // Coordinates are kept as strings, as the server sends them.
                    direccion.setLat(location.getString("lat"));
                    direccion.setLng(location.getString("lng"));
                    listaDirecciones.add(direccion);
                }
                // Filtering again, rather than only notifying, refreshes the shown rows and keeps
                // whatever the user typed before the reply arrived.
                adapter.getFilter().filter(buscarTxt.getText());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void errorResponse(JSONObject errorResult, Services service) {
    }
}
