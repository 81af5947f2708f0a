/*
 * Holds the assigned agent as eleven strings. Serializable lets a whole instance go into a Bundle
 * with putSerializable and be read back on the next screen, which works because every field is a
 * String. Name, surname, score, picture URL and phone have getters here; the other fields have
 * only setters.
 */
package com.solvobex.Models;

import java.io.Serializable;

/**
 * The assigned agent (Quiker), passed between screens in a Bundle.
 */
public class QuikerPerfil implements Serializable {
    /**
     * No serialVersionUID is declared, so the JVM derives one from the class's shape. Adding,
     * removing or retyping a field changes it, and an instance serialized before such a change no
     * longer reads back.
     */
    private String id;
    private String nombre;
    private String apellido;
    private String score;
    private String genero;
    private String urlImagen;
    private String telefono;
    private String activo;
    private String type;
    private String email;
    private String facebook_id;

    public void setId(String id) {
        this.id = id;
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

    /**
     * Score comes back as the stored text; any number parsing or rounding is left to the caller.
     */
    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setGenero(String genero) {
        this.genero = genero;
    }

    public String getUrlImagen() {
        return urlImagen;
    }

    public void setUrlImagen(String urlImagen) {
        this.urlImagen = urlImagen;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public void setActivo(String activo) {
        this.activo = activo;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFacebook_id(String facebook_id) {
        this.facebook_id = facebook_id;
    }
}
