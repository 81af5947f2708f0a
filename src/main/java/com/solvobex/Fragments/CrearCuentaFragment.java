/*
 * Builds on LoginFragment, so the e-mail and password fields, services, utils and the bind setup
 * come from the parent, and this screen adds name, surname and phone. A click copies all five
 * fields into a CrearCuenta and lists every empty one in a single dialog. Otherwise, with a
 * network connection, the account is sent. A crearCuenta reply of 200 calls the inherited
 * iniciarSesion, which reads the same e-mail and password fields, and the login and profile
 * replies that follow are handled by the parent.
 */
package com.solvobex.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.solvobex.Models.CrearCuenta;
import com.solvobex.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates an account, then logs in with the same e-mail and password and goes on as the login
 * does.
 */
public class CrearCuentaFragment extends LoginFragment {
    EditText nombreTxt, apellidoTxt, telefonoTxt;
    RelativeLayout crearBtn;

    public static CrearCuentaFragment newInstance() {
        return new CrearCuentaFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.crear_cuenta_layout, container, false);
        // Must run after view is inflated, because bind looks up emailTxt and passwordTxt inside
        // it; it also sets this screen's title and the back tag "Crear".
        bind("CREAR CUENTA", "Crear");
        nombreTxt = (EditText) view.findViewById(R.id.nombreTxt);
        apellidoTxt = (EditText) view.findViewById(R.id.apellidoTxt);
        telefonoTxt = (EditText) view.findViewById(R.id.telefonoTxt);
        crearBtn = (RelativeLayout) view.findViewById(R.id.crearBtn);
        crearBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        CrearCuenta cuenta = new CrearCuenta();
        cuenta.setUsuario(nombreTxt.getText().toString());
        cuenta.setApellido(apellidoTxt.getText().toString());
        cuenta.setEmail(emailTxt.getText().toString());
        cuenta.setTelefono(telefonoTxt.getText().toString());
        cuenta.setPassword(passwordTxt.getText().toString());
        // Each empty field adds its own line; for example, an empty surname and phone give "\n
        // Apellido\n Teléfono". Only exactly empty text counts, so a field holding only spaces
        // passes.
        String mensajeError = "";
        mensajeError += cuenta.getUsuario().equals("") ? "\n Nombre" : "";
        mensajeError += cuenta.getApellido().equals("") ? "\n Apellido" : "";
        mensajeError += cuenta.getEmail().equals("") ? "\n Correo" : "";
        mensajeError += cuenta.getTelefono().equals("") ? "\n Teléfono" : "";
        mensajeError += cuenta.getPassword().equals("") ? "\n Contraseña" : "";
        if (!mensajeError.equals("")) {
            utils.showDialog(getActivity(), "Aún hay datos faltantes: \n" + mensajeError);
        } else if (utils.haveNetworkConnection()) {
            try {
                services.crearCuenta(this, getActivity(), true, cuenta, "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            utils.showDialog(getActivity(), "No tienes conexión a Internet, intenta más tarde");
        }
    }

    @Override
    public void successResponse(JSONObject response, Services service) {
        // Replies for other services, the login and profile calls that iniciarSesion starts, go to
        // LoginFragment, which stores the token and profile and opens the next screen.
        if (service != Services.crearCuenta) {
            super.successResponse(response, service);
            return;
        }
        try {
            // A 200 reply logs in with the e-mail and password still in the fields; codes other
            // than 200 and 409 show nothing.
            if (response.getInt("code") == 200) {
                iniciarSesion();
            } else if (response.getInt("code") == 409) {
                utils.showDialog(getActivity(), "Ya existe una cuenta con ese correo");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
