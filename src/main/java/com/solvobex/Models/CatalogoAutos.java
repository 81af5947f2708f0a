package com.solvobex.Models;

import java.util.ArrayList;

/**
 * The brands of the bundled car catalogue.
 */
public class CatalogoAutos {
    private ArrayList<String> marcas;

    public void setMarcas(ArrayList<String> marcas) {
        this.marcas = marcas;
    }
}
