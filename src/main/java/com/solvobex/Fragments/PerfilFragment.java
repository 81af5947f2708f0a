/*
 * Shows the signed-in user's profile, read from a JSON string cached in the "perfil"
 * SharedPreferences. It links to addresses, cars, a before/after screen and logout. onCreateView
 * binds views, wires clicks and calls parsePerfil. parsePerfil builds a Perfil from the JSON,
 * starts a Picasso load of the picture and fills the name, phone and email. onClick replaces this
 * fragment in R.id.container with the chosen screen, and the logout branch also blanks the stored
 * access token in the "sesion" preferences.
 */
package com.solvobex.Fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvobex.Models.Perfil;
import com.solvobex.R;
import com.solvobex.Services.QUServices;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class PerfilFragment extends Fragment implements View.OnClickListener {


    View view;
    FragmentManager fragmentManager;

    ImageView autosBtn;
    ImageView direccionesBtn;
    RelativeLayout relativeDirecciones, relativeAutos, relativePagos, relativeCerrar;

    CircleImageView perfilImg;
    TextView nombreTxt;
    TextView telefonoTxt;
    TextView correoTxt;

    ProgressBar progressLoad;

    QUServices services;
    /**
     * Both preference files are opened in onCreateView, so onClick and parsePerfil can use them
     * only after the view has been created.
     */
    SharedPreferences perfil, sesion;

    SharedPreferences.Editor perfilEditor, sesionEditor;

    public PerfilFragment() {
    }

    public static PerfilFragment newInstance() {
        PerfilFragment fragment = new PerfilFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.perfil_fragment, container, false);

        fragmentManager = getFragmentManager();

        services = new QUServices();
        perfil = getActivity().getSharedPreferences("perfil", getActivity().MODE_PRIVATE);
        sesion = getActivity().getSharedPreferences("sesion", getActivity().MODE_PRIVATE);


        direccionesBtn = (ImageView) view.findViewById(R.id.direccionesBtn);
        perfilImg = (CircleImageView) view.findViewById(R.id.perfiImg);
        nombreTxt = (TextView) view.findViewById(R.id.nombreTxt);
        telefonoTxt = (TextView) view.findViewById(R.id.telefonoTxt);
        correoTxt = (TextView) view.findViewById(R.id.correoTxt);
        autosBtn = (ImageView) view.findViewById(R.id.autoBtn);
        progressLoad = (ProgressBar) view.findViewById(R.id.progressLoad);
        relativeDirecciones = (RelativeLayout) view.findViewById(R.id.relativeDirecciones);
        relativeAutos = (RelativeLayout) view.findViewById(R.id.relativeAutos);
        relativePagos = (RelativeLayout) view.findViewById(R.id.relativePagos);

        relativePagos.setOnClickListener(this);
        relativeAutos.setOnClickListener(this);
        relativeDirecciones.setOnClickListener(this);

        relativeCerrar = (RelativeLayout) view.findViewById(R.id.relativeCerrar);
        relativeCerrar.setOnClickListener(this);

        // Must run after the views above are found, because parsePerfil writes straight into them.
        parsePerfil();

        autosBtn.setOnClickListener(this);
        direccionesBtn.setOnClickListener(this);

        return view;
    }

    private void parsePerfil() {

        Perfil perfilInfo = new Perfil();
        // The empty default makes new JSONObject throw JSONException when nothing is cached, so no
        // field gets set.
        String strPerfil = perfil.getString("perfilJson", "");

        try {
            // Each getString throws if its key is missing. The first missing key stops parsing:
            // earlier fields stay filled and later ones are never set.
            JSONObject jsonPerfil = new JSONObject(strPerfil);

            perfilInfo.setNombre(jsonPerfil.getString("first_name"));
            perfilInfo.setTelefono(jsonPerfil.getString("phone"));
            perfilInfo.setEmail(jsonPerfil.getString("email"));
            perfilInfo.setApellido(jsonPerfil.getString("last_name"));
            perfilInfo.setScore(jsonPerfil.getString("score"));
            perfilInfo.setActive(jsonPerfil.getString("active"));
            perfilInfo.setPicture(jsonPerfil.getString("picture_url"));
            perfilInfo.setGender(jsonPerfil.getString("gender"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The spinner is shown before the image request and hidden only in onSuccess; onError
        // leaves it visible.
        progressLoad.setVisibility(View.VISIBLE);
        Picasso.with(getActivity()).load(perfilInfo.getPicture()).into(perfilImg, new Callback() {
            @Override
            public void onSuccess() {
                progressLoad.setVisibility(View.GONE);
            }

            @Override
            public void onError() {

            }
        });

        // First name and last name are joined with a single space.
        nombreTxt.setText((perfilInfo.getNombre()+" "+ perfilInfo.getApellido()));
        telefonoTxt.setText(perfilInfo.getTelefono());
        correoTxt.setText(perfilInfo.getEmail());

    }

    @Override
    public void onClick(View v) {

        // Each row and its icon share one case, so tapping either opens the same screen.
        switch (v.getId()){
            case R.id.relativeDirecciones:
            case R.id.direccionesBtn:
                fragmentManager.beginTransaction().replace(R.id.container, ListaDireccionesFragment.newInstance(), "ListaDirecciones").commit();
                break;
            case R.id.relativeAutos:
            case R.id.autoBtn:
                fragmentManager.beginTransaction().replace(R.id.container, ListaAutosFragment.newInstance(2), "ListaAutos").commit();
                break;
            case R.id.relativePagos:
                fragmentManager.beginTransaction().replace(R.id.container, AntesDespuesFragment.newInstance(), "AntesDespues").commit();
                break;
            case R.id.relativeCerrar:
                // Login is shown first, then the token is overwritten with an empty string rather
                // than removed. commit writes synchronously, so the blank value is stored before
                // onClick returns.
                fragmentManager.beginTransaction().replace(R.id.container, LoginFragment.newInstance(), "Login").commit();
                sesionEditor = sesion.edit();
                sesionEditor.putString("access_token", "");
                sesionEditor.commit();
                break;
        }



    }
}
