/*
 * Holds two URL strings, urlAntes and urlDespues, and a tipoFoto label as plain mutable fields;
 * each starts null until its setter is called, and no setter checks its value.
 */
package com.solvobex.Models;

public class AntesDespues
{
    private String urlAntes;
    private String urlDespues;
    private String tipoFoto;

    public String getTipoFoto() {
        return tipoFoto;
    }

    public void setTipoFoto(String tipoFoto) {
        this.tipoFoto = tipoFoto;
    }

    public String getUrlAntes() {
        return urlAntes;
    }

    public void setUrlAntes(String urlAntes) {
        this.urlAntes = urlAntes;
    }

    public String getUrlDespues() {
        return urlDespues;
    }

    public void setUrlDespues(String urlDespues) {
        this.urlDespues = urlDespues;
    }
}
