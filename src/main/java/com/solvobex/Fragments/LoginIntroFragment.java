/*
 * Entry screen without a session. It clears the header title, shows the logo and hides
 * ActivityContainer.linearLayout. It then fills a horizontal RecyclerView with three IntroLogin
 * pages, each built from a fixed title and text. Both buttons share one click listener, which
 * replaces the container with LoginFragment under the tag "Login" or CrearCuentaFragment under the
 * tag "Crear". Back goes through BaseBackPressedListener with the tag "LoginIntro".
 */
package com.solvobex.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.solvobex.Activity.ActivityContainer;
import com.solvobex.Adapters.IntroLoginAdapter;
import com.solvobex.Models.IntroLogin;
import com.solvobex.R;
import com.solvobex.Utils.BaseBackPressedListener;

import java.util.ArrayList;

/**
 * First screen without a session: intro pages about the service, then log in or create an account.
 */
public class LoginIntroFragment extends Fragment implements View.OnClickListener {
    View view;
    FragmentManager fragmentManager;
    RecyclerView introList;
    RelativeLayout loginBtn, crearBtn;

    public static LoginIntroFragment newInstance() {
        return new LoginIntroFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.login_intro_layout, container, false);
        fragmentManager = getFragmentManager();
        ((ActivityContainer) getActivity()).titleTxt.setText("");
        ((ActivityContainer) getActivity()).logo.setVisibility(View.VISIBLE);
        // Static field of ActivityContainer; the login screens hide it as well.
        ActivityContainer.linearLayout.setVisibility(View.GONE);

        // Each entry becomes one page; the adapter is given this list when it is created.
        ArrayList<IntroLogin> textos = new ArrayList<>();
        textos.add(introLogin("LAVAMOS TU AUTO", "Pide un lavado donde esté tu auto, sin moverte."));
        textos.add(introLogin("ASISTENCIA VIAL", "¿Llanta ponchada, sin batería o sin gasolina? Un Quiker va a ayudarte."));
        textos.add(introLogin("SIGUE A TU QUIKER", "Ve en el mapa dónde está tu Quiker y califica su servicio."));
        introList = (RecyclerView) view.findViewById(R.id.introList);
        // Horizontal and not reversed, so the pages scroll left to right in the order they were
        // added.
        introList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        introList.setAdapter(new IntroLoginAdapter(textos, getActivity()));

        loginBtn = (RelativeLayout) view.findViewById(R.id.loginBtn);
        crearBtn = (RelativeLayout) view.findViewById(R.id.crearBtn);
        loginBtn.setOnClickListener(this);
        crearBtn.setOnClickListener(this);

        ((ActivityContainer) getActivity()).setOnBackPressedListener(new BaseBackPressedListener(getActivity(), "LoginIntro", fragmentManager));
        return view;
    }

    /**
     * Builds one page from a title and its text.
     */
    private IntroLogin introLogin(String texto1, String texto2) {
        IntroLogin introLogin = new IntroLogin();
        introLogin.setTexto1(texto1);
        introLogin.setTexto2(texto2);
        return introLogin;
    }

    @Override
    public void onClick(View v) {
        // Any other id is ignored.
        switch (v.getId()) {
            case R.id.loginBtn:
                // No back-stack entry is added; the login screen replaces this one in
                // R.id.container.
                fragmentManager.beginTransaction().replace(R.id.container, LoginFragment.newInstance(), "Login").commit();
                break;
            case R.id.crearBtn:
                fragmentManager.beginTransaction().replace(R.id.container, CrearCuentaFragment.newInstance(), "Crear").commit();
                break;
        }
    }
}
