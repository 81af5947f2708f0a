package com.solvobex.Services;

public class Config {
    /**
     * Every endpoint below is built by appending to URL, so URL must keep its trailing slash. The
     * system property solvobex.api.url points it elsewhere.
     */
    public static final String URL = System.getProperty("solvobex.api.url", "https://prev.app.taskhub.example/api/");


    public static  String login = URL + "auth/token";
    public static  String nuevoServicio = URL + "order";
    public static  String perfil = URL + "user";
    public static  String preferencias = URL + "order/";
    public static  String crearCuenta = URL + "user/customer";
    public static String ultimoServicio = URL + "order/latest";
}
