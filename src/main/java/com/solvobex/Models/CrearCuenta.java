/*
 * Holds the five strings typed to create an account, with one getter and setter pair each. Nothing
 * here checks, trims or defaults them, so an empty or null value stays exactly as set, and any
 * check for missing data happens in the code that reads them.
 */
package com.solvobex.Models;

/**
 * The data typed to create an account.
 */
public class CrearCuenta {
    private String usuario;
    private String apellido;
    private String email;
    private String telefono;
    /**
     * The password is kept as the plain string passed to the setter; this class neither hashes nor
     * clears it.
     */
    private String password;

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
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

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
