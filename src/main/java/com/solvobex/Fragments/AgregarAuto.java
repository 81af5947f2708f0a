/*
 * Screen for adding a car: the user picks one of twelve colours from a horizontal list, a brand
 * and model from two linked spinners filled from the bundled asset catalogo_carros.json, and types
 * an alias and plate. onCreateView builds the palette, finds the spinners before parseJSONObject
 * fills them, and wires the colour clicks that keep the color field in step with the single
 * selected entry. When the add button is pressed, obtenerDatosAuto checks alias, plate and color
 * and copies the valid values into autos, while the spinner listeners have already set the brand
 * and model. With nothing missing, onClick writes the car to the "Auto" preferences and replaces
 * the container with SolicitarServicioFragment; otherwise it shows a dialog listing the missing
 * fields.
 */
package com.solvobex.Fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.solvobex.Activity.ActivityContainer;
import com.solvobex.Adapters.ColorAdapter;
import com.solvobex.Models.Autos;
import com.solvobex.Models.CatalogoAutos;
import com.solvobex.Models.ColorSelector;
import com.solvobex.R;
import com.solvobex.Utils.BaseBackPressedListener;
import com.solvobex.Utils.RecyclerItemClickListener;
import com.solvobex.Utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgregarAuto extends Fragment implements View.OnClickListener {

    View view;
    RecyclerView recyclerView;
    ColorAdapter colorAdapter;
    /**
     * Palette backing the colour RecyclerView; the click listener changes the selection flags of
     * these entries and then redraws the adapter.
     */
    ArrayList<ColorSelector> colores;
    Utils utils;

    EditText placaTxt, aliasTxt;

    RelativeLayout agregarAutoBtn;

    /**
     * Read from the arguments in onCreate.
     */
    int screen;
    String mensajeError = "";

    FragmentManager fragmentManager;

    private static final String ARG_SCREEN = "screen";

    /**
     * Name of the selected colour; it is set to "" whenever the selection is cleared, and
     * obtenerDatosAuto treats "" as a missing colour.
     */
    String color = "";
    /**
     * Car being built: the spinner listeners fill brand and model, and obtenerDatosAuto fills
     * alias, plate and colour.
     */
    Autos autos;

    SharedPreferences preferencesAuto;
    SharedPreferences.Editor editorAuto;

    Spinner spinnerBrand, spinnerModel;

    String json = null;

    /**
     * Stores screen in the arguments bundle so onCreate can read it back, including when the
     * system recreates the fragment.
     */
    public static AgregarAuto newInstance(int screen) {
        AgregarAuto fragment = new AgregarAuto();
        Bundle args = new Bundle();
        args.putInt(ARG_SCREEN, screen);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            screen = getArguments().getInt(ARG_SCREEN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.agregar_auto_layout, container, false);

        fragmentManager = getFragmentManager();

        colores = new ArrayList<>();
        utils = new Utils(getActivity());
        autos = new Autos();

        // Every entry starts unselected and keeps a hex value for drawing plus a name; the name is
        // what gets saved as the car's colour.
        ColorSelector colorSelector = new ColorSelector();
        colorSelector.setColor("#EB1D24");
        colorSelector.setSelection(false);
        colorSelector.setNombre("red");
        colores.add(colorSelector);

        ColorSelector colorSelector2 = new ColorSelector();
        colorSelector2.setColor("#040607");
        colorSelector2.setSelection(false);
        colorSelector2.setNombre("black");
        colores.add(colorSelector2);

        ColorSelector colorSelector3 = new ColorSelector();
        colorSelector3.setColor("#B4B4B5");
        colorSelector3.setSelection(false);
        colorSelector3.setNombre("grey");
        colores.add(colorSelector3);

        ColorSelector colorSelector4 = new ColorSelector();
        colorSelector4.setColor("#4A494A");
        colorSelector4.setSelection(false);
        colorSelector4.setNombre("deep_grey");
        colores.add(colorSelector4);

        ColorSelector colorSelector5 = new ColorSelector();
        colorSelector5.setColor("#AA9B85");
        colorSelector5.setSelection(false);
        colorSelector5.setNombre("bronze");
        colores.add(colorSelector5);

        ColorSelector colorSelector6 = new ColorSelector();
        colorSelector6.setColor("#09446B");
        colorSelector6.setSelection(false);
        colorSelector6.setNombre("navy_blue");
        colores.add(colorSelector6);

        ColorSelector colorSelector7 = new ColorSelector();
        colorSelector7.setColor("#FFFFFF");
        colorSelector7.setSelection(false);
        colorSelector7.setNombre("white");
        colores.add(colorSelector7);

        ColorSelector colorSelector8 = new ColorSelector();
        colorSelector8.setColor("#F6A623");
        colorSelector8.setSelection(false);
        colorSelector8.setNombre("orange");
        colores.add(colorSelector8);

        ColorSelector colorSelector9 = new ColorSelector();
        colorSelector9.setColor("#F8E81C");
        colorSelector9.setSelection(false);
        colorSelector9.setNombre("yellow");
        colores.add(colorSelector9);

        ColorSelector colorSelector10 = new ColorSelector();
        colorSelector10.setColor("#7ED321");
        colorSelector10.setSelection(false);
        colorSelector10.setNombre("green");
        colores.add(colorSelector10);

        ColorSelector colorSelector11 = new ColorSelector();
        colorSelector11.setColor("#4990E2");
        colorSelector11.setSelection(false);
        colorSelector11.setNombre("blue");
        colores.add(colorSelector11);

        ColorSelector colorSelector12 = new ColorSelector();
        colorSelector12.setColor("#8A1439");
        colorSelector12.setSelection(false);
        colorSelector12.setNombre("wine");
        colores.add(colorSelector12);

        ((ActivityContainer) getActivity()).titleTxt.setVisibility(View.VISIBLE);
        ((ActivityContainer) getActivity()).titleTxt.setText("AGREGAR AUTO");
        ((ActivityContainer) getActivity()).logo.setVisibility(View.INVISIBLE);

        // The spinners must be found before parseJSONObject runs, because it sets the brand
        // adapter and listener on spinnerBrand.
        spinnerBrand = (Spinner) view.findViewById(R.id.spinnerBrand);
        spinnerModel = (Spinner) view.findViewById(R.id.spinnerModel);

        // Private preferences file "Auto", which onClick later writes the car into.
        preferencesAuto = getActivity().getSharedPreferences("Auto", getActivity().MODE_PRIVATE);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);

        // If the asset cannot be read, returnJSON returns null and that null is what
        // parseJSONObject receives.
        final String catalogoCarros = returnJSON();
        parseJSONObject(catalogoCarros);

        placaTxt = (EditText) view.findViewById(R.id.placaTxt);
        aliasTxt = (EditText) view.findViewById(R.id.aliasTxt);

        agregarAutoBtn = (RelativeLayout) view.findViewById(R.id.agregarAutoBtn);
        agregarAutoBtn.setOnClickListener(this);

        // use a linear layout manager
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter is given the same colores list, so flag changes made in the click listener
        // appear after notifyDataSetChanged.
        colorAdapter = new ColorAdapter(colores, getActivity());
        recyclerView.setAdapter(colorAdapter);

        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Clears every other entry first, so at most one colour is ever selected.
                        for (int i = 0; i < colores.size(); i++) {
                            if (position != i) {
                                colores.get(i).setSelection(false);
                            }
                        }

                        // Tapping the selected colour again deselects it: tap "red" and color is
                        // "red"; tap "red" again and it is "". Tapping "black" after "red" clears
                        // red in the loop and sets color to "black".
                        if (colores.get(position).isSelection()) {
                            colores.get(position).setSelection(false);
                            color = "";
                        } else {
                            colores.get(position).setSelection(true);
                            color = colores.get(position).getNombre();
                        }

                        if (colorAdapter != null)
                            colorAdapter.notifyDataSetChanged();

                    }

                })
        );

        ((ActivityContainer) getActivity()).setOnBackPressedListener(new BaseBackPressedListener(getActivity(), "AgregarAuto", fragmentManager));

        return view;
    }

    /**
     * Reads the whole asset into one string as UTF-8, keeping a copy in the json field; returns
     * null if the file cannot be opened or read.
     */
    public String returnJSON() {
        try {
            InputStream is = getActivity().getAssets().open("catalogo_carros.json");

            // The buffer size comes from available(), and a single read call fills it.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    /**
     * Expects a "brands" array of names and a "models_by_brand" object whose keys are those names,
     * each mapping to an array of model names. Errors are printed and the spinners are left as
     * they are.
     */
    public void parseJSONObject(String json) {
        try {
            final JSONObject jsonObject = new JSONObject(json);

            Log.e("json", jsonObject.toString());
            final JSONArray brands = jsonObject.getJSONArray("brands");
            Log.e("brands", brands.toString());
            CatalogoAutos catalogoAutos = new CatalogoAutos();
            final ArrayList<String> arrayBrands = new ArrayList<String>();

            for (int i = 0; i < brands.length(); i++) {
                arrayBrands.add(brands.get(i).toString());
            }
            catalogoAutos.setMarcas(arrayBrands);

            // Brands are sorted case-insensitively before the adapter is built, so spinner
            // position i and arrayBrands.get(i) always name the same brand.
            Collections.sort(arrayBrands, String.CASE_INSENSITIVE_ORDER);

            Log.e("brandsss", arrayBrands.toString());

            ArrayAdapter dataAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, arrayBrands);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // Setting the adapter makes the spinner select its first item, which triggers the
            // listener below and fills brand and model without any user action.
            spinnerBrand.setAdapter(dataAdapter);

            spinnerBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    try {
                        // Model names are looked up fresh on each brand selection, using the brand
                        // name as the key; a brand with no key throws JSONException, which is
                        // printed, and the model spinner keeps its previous list.
                        final JSONObject jsonArrayModels = jsonObject.getJSONObject("models_by_brand");

                        Log.e("models", jsonArrayModels.toString());

                        final JSONArray arrayModels = jsonArrayModels.getJSONArray(arrayBrands.get(i));
                        // The brand is recorded only after its model array was found.
                        autos.setMarca(arrayBrands.get(i));

                        final ArrayList<String> models = new ArrayList<String>();

                        for(int j = 0; j < arrayModels.length(); j++){
                            models.add(arrayModels.get(j).toString());
                        }
                        ArrayAdapter dataAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, models);
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // The model spinner gets a new adapter on each brand change, and its own
                        // first-item selection then overwrites the model in autos with a model of
                        // the new brand.
                        spinnerModel.setAdapter(dataAdapter);

                        spinnerModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                // Indexes into the models list captured for the current brand,
                                // which is the same list the model adapter shows.
                                autos.setModelo(models.get(i));
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }

            });


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns how many of alias, plate and colour are empty and rebuilds mensajeError with one
     * line per missing field; only non-empty values are copied into autos. For example, with an
     * empty alias and no colour it returns 2 and leaves "\n Alias\n Color". Brand and model are
     * not checked here.
     */
    public int obtenerDatosAuto() {
        int errores = 0;

        mensajeError = "";

        if (aliasTxt.getText().toString().equals("")) {
            errores += 1;
            mensajeError += "\n Alias";
        } else {
            autos.setAlias(aliasTxt.getText().toString());
        }

        if (placaTxt.getText().toString().equals("")) {
            errores += 1;
            mensajeError += "\n Placas";
        } else {
            autos.setPlaca(placaTxt.getText().toString());
        }

        if (color.equals("")) {
            errores += 1;
            mensajeError += "\n Color";
        } else {
            autos.setColor(color);
        }

        return errores;
    }

    /**
     * Only the add button is handled; any other view id does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.agregarAutoBtn:
                int errores = obtenerDatosAuto();

                if (errores == 0) {
                    editorAuto = preferencesAuto.edit();

                    // The id is always stored as an empty string, next to the five car fields.
                    editorAuto.putString("id", "");
                    editorAuto.putString("Alias", autos.getAlias());
                    editorAuto.putString("Marca", autos.getMarca());
                    editorAuto.putString("Modelo", autos.getModelo());
                    editorAuto.putString("Placa", autos.getPlaca());
                    editorAuto.putString("Color", autos.getColor());

                    // commit writes synchronously, so the car is saved before the next screen is
                    // shown.
                    editorAuto.commit();

                    // replace removes this fragment from the container and tags the new one
                    // "SolicitarServicio".
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, SolicitarServicioFragment.newInstance("", ""), "SolicitarServicio")
                            .commit();

                } else {
                    // The dialog lists the missing fields collected by obtenerDatosAuto, one per
                    // line.
                    utils.showDialog(getActivity(), "Aun hay datos faltantes: \n" + mensajeError);
                }
                break;
        }
    }
}
