/*
 * Holds one address as six strings, with setters for all of them and getters for all but the place
 * id. Latitude and longitude stay text, so a caller that needs numbers must parse them and handle
 * a null or unparsable value itself.
 */
package com.solvobex.Models;

/**
 * An address: name, two text lines, the place id of a suggestion, and lat/lng kept as the strings its callers pass.
 */
public class Direccion {
    private String nombre;
    private String linea1;
    private String linea2;
    private String lat;
    private String lng;
    private String placeId;

    /**
     * Returns only the name, so a list or adapter that shows items by toString shows just the
     * name; with no name set it returns null.
     */
    @Override
    public String toString() {
        return nombre;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getLinea1() {
        return linea1;
    }

    public void setLinea1(String linea1) {
        this.linea1 = linea1;
    }

    public String getLinea2() {
        return linea2;
    }

    public void setLinea2(String linea2) {
        this.linea2 = linea2;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }
}
