package com.solvobex.Fragments;

/**
 * The profile's address list: the same list as the recent addresses, shown only (type 2), with Back
 * returning to the profile.
 */
public class ListaDireccionesFragment extends DireccionesRecientesFragment {

    public ListaDireccionesFragment() {
        type = 2;
        backTag = "Lista Direcciones";
    }

    public static ListaDireccionesFragment newInstance() {
        return new ListaDireccionesFragment();
    }
}
