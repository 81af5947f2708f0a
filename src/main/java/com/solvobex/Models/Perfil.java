/*
 * Holds the profile as ten strings. Name, surname, email, phone and picture can be read back here,
 * while the id, country code, score, active flag and gender have only setters. Nothing is parsed
 * or checked, so a score or a flag keeps whatever text its setter received.
 */
package com.solvobex.Models;

/**
 * The signed-in customer's profile.
 */
public class Perfil {
    private String userId;
    private String nombre;
    private String apellido;
    private String email;
    private String countryCode;
    private String telefono;
    /**
     * Score and active flag are kept as the received text, not as a number or a boolean.
     */
    private String score;
    private String active;
    private String picture;
    private String gender;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getApellido() {
        return apellido;
    }

    public void setApellido(String apellido) {
        this.apellido = apellido;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
