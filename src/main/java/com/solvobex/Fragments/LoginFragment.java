/*
 * Signs in through two chained requests. onClick requires both fields, and iniciarSesion sends
 * them with the client id and secret from string resources. The login reply's token is used right
 * away to request the profile, and that second reply moves on to the next screen.
 * CrearCuentaFragment reuses bind, iniciarSesion and this reply handler. For that reason they are
 * package-visible, and bind works on whatever layout the subclass has already inflated into view.
 */
package com.solvobex.Fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.solvobex.Activity.ActivityContainer;
import com.solvobex.R;
import com.solvobex.Services.IResponseTask;
import com.solvobex.Services.QUServices;
import com.solvobex.Utils.BaseBackPressedListener;
import com.solvobex.Utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log in with e-mail and password. The access token goes to "sesion" and the profile body to
 * "perfil"/"perfilJson", then the service type screen opens.
 */
public class LoginFragment extends Fragment implements View.OnClickListener, IResponseTask<JSONObject, Error> {
    /**
     * Set in onCreateView before bind runs, since bind finds the shared fields inside it.
     */
    View view;
    FragmentManager fragmentManager;
    EditText emailTxt, passwordTxt;
    RelativeLayout loginBtn;
    SharedPreferences sesion, perfil;
    /**
     * services and utils are created in bind, so onClick and iniciarSesion depend on bind having
     * run first.
     */
    QUServices services;
    Utils utils;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.login_layout, container, false);
        bind("INICIAR SESIÓN", "Login");
        loginBtn = (RelativeLayout) view.findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(this);
        return view;
    }

    /**
     * Binds what this screen and the create-account screen share. The title and back tag differ.
     */
    void bind(String titulo, String backTag) {
        fragmentManager = getFragmentManager();
        services = new QUServices();
        utils = new Utils(getActivity());
        // Both preference files are private to the app; "sesion" holds the token and "perfil" the
        // profile body.
        sesion = getActivity().getSharedPreferences("sesion", getActivity().MODE_PRIVATE);
        perfil = getActivity().getSharedPreferences("perfil", getActivity().MODE_PRIVATE);
        emailTxt = (EditText) view.findViewById(R.id.emailTxt);
        passwordTxt = (EditText) view.findViewById(R.id.passwordTxt);
        ((ActivityContainer) getActivity()).titleTxt.setText(titulo);
        ((ActivityContainer) getActivity()).titleTxt.setVisibility(View.VISIBLE);
        ((ActivityContainer) getActivity()).logo.setVisibility(View.INVISIBLE);
        // linearLayout is a static field of ActivityContainer, hidden here for both the login and
        // the create-account screens.
        ActivityContainer.linearLayout.setVisibility(View.GONE);
        ((ActivityContainer) getActivity()).setOnBackPressedListener(new BaseBackPressedListener(getActivity(), backTag, fragmentManager));
    }

    @Override
    public void onClick(View v) {
        // Only exactly empty text is rejected; a field holding only spaces is sent.
        if (emailTxt.getText().toString().equals("") || passwordTxt.getText().toString().equals("")) {
            utils.showDialog(getActivity(), "Introduce tu correo y tu contraseña");
        } else {
            iniciarSesion();
        }
    }

    /**
     * Reads the fields at call time, so CrearCuentaFragment can call it after creating the account
     * and log in with the values just sent.
     */
    void iniciarSesion() {
        if (utils.haveNetworkConnection()) {
            try {
                services.iniciarSesion(this, getActivity(), getString(R.string.client_id), getString(R.string.client_secret),
                        emailTxt.getText().toString(), passwordTxt.getText().toString(), true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            utils.showDialog(getActivity(), "No tienes conexión a Internet, intenta más tarde");
        }
    }

    @Override
    public void successResponse(JSONObject response, Services service) {
        try {
            switch (service) {
                case login:
                    if (response.getInt("code") == 200) {
                        // The "response" value is itself a JSON string, so it is parsed a second
                        // time to reach access_token.
                        String token = new JSONObject(response.getString("response")).getString("access_token");
                        sesion.edit().putString("access_token", token).commit();
                        // Stored before the profile request so that the request and later screens
                        // find the same token.
                        services.obtenerPerfilUsuario(this, getActivity(), token);
                    } else if (response.getInt("code") == 401) {
                        utils.showDialog(getActivity(), "El correo o la contraseña son incorrectos");
                    }
                    break;
                case perfil:
                    // A profile reply other than 200 leaves the user on this screen with the token
                    // already saved.
                    if (response.getInt("code") == 200) {
                        perfil.edit().putString("perfilJson", response.getString("response")).commit();
                        // No back-stack entry is added; the next screen replaces this one under
                        // the tag "TipoServicio".
                        fragmentManager.beginTransaction().replace(R.id.container, TipoServicioFragment.newInstance(), "TipoServicio").commit();
                    }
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
