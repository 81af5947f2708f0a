package com.solvobex.Services;

public class Config {
    /**
     * Every endpoint below is built by appending to URL, so URL must keep its trailing slash.
     */
    public static final String URL = "https://prev.app.taskhub.example/api/";


    public static  String login = URL + "auth/token";
    public static  String nuevoServicio = URL + "order";
    public static  String perfil = URL + "user";
    public static  String preferencias = URL + "order/";
    public static  String crearCuenta = URL + "user/customer";
    public static String ultimoServicio = URL + "order/latest";
}
