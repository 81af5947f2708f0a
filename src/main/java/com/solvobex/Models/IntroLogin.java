/*
 * Holds the two texts of one intro page as plain strings with no defaults, so an unset text stays
 * null.
 */
package com.solvobex.Models;

/**
 * The two texts of one intro page.
 */
public class IntroLogin {
    private String texto1;
    private String texto2;

    public String getTexto1() {
        return texto1;
    }

    public void setTexto1(String texto1) {
        this.texto1 = texto1;
    }

    public String getTexto2() {
        return texto2;
    }

    public void setTexto2(String texto2) {
        this.texto2 = texto2;
    }
}
