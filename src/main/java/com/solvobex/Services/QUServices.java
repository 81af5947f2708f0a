package com.solvobex.Services;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.solvobex.Models.Autos;
import com.solvobex.Models.CrearCuenta;
import com.solvobex.Models.Direccion;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase para conectar a los WebServices y obtener la información de las Búsquedas
 */

public class QUServices {

    //Instancia de la Clase QUServices
    private static QUServices instance = null;

    //Variable para el URL de las funciones
    private static String URLs = "";

    //Constructor de la Clase
    public QUServices() { }

    //Obtiene la instancia única de la Clase QUServices
    public static QUServices getInstance() {
        // Created on the first call and returned on every later one; the check takes no lock.
        if (instance == null) {
            instance = new QUServices();
        }

        return instance;
    }

    // Función para obtener la ruta entre dos puntos
    public void obtenerRuta(IResponseTask<JSONObject, Error> view, Context context, LatLng origen, LatLng destino, String walking) throws JSONException {

        //Definimos el URL de la función
        String dataSource =("http://maps.googleapis.com/maps/api/directions/xml?origin="
                + origen.latitude + "," + origen.longitude + "&destination="
                + destino.latitude + "," + destino.longitude + "&sensor=false&units=metric&mode="+walking);

        //Definimos los parámetros de la función
        JSONObject parametros = new JSONObject();

        //Ejecutamos la función con sus respectivas características
        MainAsyncTask mainAsyncTask= new MainAsyncTask(
                view,
                context,
                dataSource,
                IResponseTask.Services.obtenerRuta,
                1,
                parametros,
                false,
                "Espere...",
                false,
                false);
        // Origin and destination go into the query string as "lat,lng" pairs, and walking is
        // appended unchanged as the mode value. For example, origen (19.43, -99.13) gives
        // origin=19.43,-99.13. parametros stays empty because everything travels in the URL.
        mainAsyncTask.execute();

    }

    //Función para obtener el perfil del Usuario
    public void obtenerPerfilFake(IResponseTask<JSONObject, Error> view, Context context){

        //Definimos el URL de la función
        String dataSource = ("https://dev-tunnel.example/api/v0.1/user/ID_12345678");

        //Definimos los parámetros de la función
        JSONObject parametros = new JSONObject();

        //Ejecutamos la función con sus respectivas características
        MainAsyncTask mainAsyncTask= new MainAsyncTask(
                view,
                context,
                dataSource,
                IResponseTask.Services.obtenerPerfil,
                1,
                parametros,
                true,
                "Espere...",
                false,
                false);
        // The URL names one fixed user and no token is sent, so every call asks for the same
        // profile whoever is signed in.
        mainAsyncTask.execute();
    }

    //Función para Iniciar Sesión
    public void iniciarSesion(IResponseTask<JSONObject, Error> view, Context context,String client_id, String client_secret,
                              String user, String password, boolean progress) throws JSONException {

        String dataSource=Config.login;

        //Definimos los parámetros de la función
        JSONObject parametros = new JSONObject();

        // The body follows the OAuth 2 password grant: a fixed grant_type, the client credentials,
        // the user's credentials and an empty scope.
        parametros.put("grant_type", "password");
        parametros.put("client_id", client_id);
        parametros.put("client_secret", client_secret);
        parametros.put("username", user);
        parametros.put("password", password);
        parametros.put("scope", "");

        //Ejecutamos la función con sus respectivas características
        MainAsyncTask mainAsyncTask= new MainAsyncTask(
                view,
                context,
                dataSource,
                IResponseTask.Services.login,
                2,
                parametros,
                progress,
                "Espere...",
                true,
                true);
        // As in every call here that takes it, progress comes from the caller. This is the only
        // call whose last flag is true.
        mainAsyncTask.execute();

    }

    //Función para Obtener el Perfil del Usuario
    public void obtenerPerfilUsuario(IResponseTask<JSONObject, Error> view, Context context,String token) throws JSONException {

        String dataSource=Config.perfil;

        //Definimos los parámetros de la función
        JSONObject parametros = new JSONObject();
        // As in every authenticated call in this class, the token travels among the parameters.
        parametros.put("token",token);

        //Ejecutamos la función con sus respectivas características
        MainAsyncTask mainAsyncTask= new MainAsyncTask(
                view,
                context,
                dataSource,
                IResponseTask.Services.perfil,
                1,
                parametros,
                true,
                "Espere...",
                true,
                false);
        mainAsyncTask.execute();

    }

    //Función para Solocitar un Servicio
    public void nuevoServicio(IResponseTask<JSONObject, Error> view, Context context, String token, String servicio,
                              Autos auto, Direccion direccion,String preference, String cupon) throws JSONException {

        String dataSource=Config.nuevoServicio;

        JSONObject parametros = new JSONObject();
        parametros.put("token",token);
        parametros.put("service_type",servicio);
        // coupon_code is always sent, even when cupon is empty. preference_message below is sent
        // only when non-empty.
        parametros.put("coupon_code",cupon);

        // The address is nested under "location" as alias, lat, lng and address.
        JSONObject dataDireccion = new JSONObject();
        dataDireccion.put("alias",direccion.getNombre());
        dataDireccion.put("lat",direccion.getLat());
        dataDireccion.put("lng",direccion.getLng());
        dataDireccion.put("address",direccion.getLinea1());

        parametros.put("location",dataDireccion);

        JSONObject dataAuto = new JSONObject();
        // A vehicle with a non-empty id is sent by id alone. Otherwise alias, brand, model, plate
        // and color are sent instead. A null id throws NullPointerException here.
        if (!auto.getId().equals("")) {
            dataAuto.put("id", auto.getId());

        }
        else {
            dataAuto.put("alias", auto.getAlias());
            dataAuto.put("brand", auto.getMarca());
            dataAuto.put("model", auto.getModelo());
            dataAuto.put("plate", auto.getPlaca());
            dataAuto.put("color", auto.getColor());
        }
        parametros.put("vehicle",dataAuto);

        // preference_message is added only when non-empty; a null preference throws
        // NullPointerException.
        if(!preference.equals("")) {
            parametros.put("preference_message", preference);
        }

        //Ejecutamos la función con sus respectivas características
        MainAsyncTask mainAsyncTask= new MainAsyncTask(
                view,
                context,
                dataSource,
                IResponseTask.Services.nuevoServicio,
                2,
                parametros,
                false,
                "Buscando Quiker...",
                true,
                false);
        mainAsyncTask.execute();

    }

    //Función para enviar preferencias del Usuario al Buscar un Quiker Disponible
    public void enviarPreferencias(IResponseTask<JSONObject, Error> view, Context context, boolean progress, String preferencia,
                                     String idServicio, String token) throws JSONException {

        // Definimos los parámetros de la función
        JSONObject parametros = new JSONObject();

        // The id is appended straight after Config.preferencias with no "/" added, unlike
        // verificarServicio. Cancellation calls build on this same base.
        String dataSource=Config.preferencias+idServicio;

        parametros.put("preference_message",preferencia);
        parametros.put("token", token);

        //Ejecutamos la función con sus respectivas características
        MainAsyncTask mainAsyncTask= new MainAsyncTask(
                view,
                context,
                dataSource,
                IResponseTask.Services.enviarPreferencias,
                3,
                parametros,
                progress,
                "Enviando...",
                true,
                false);
        mainAsyncTask.execute();
    }

    //Función para solicitar el estatus de un Servicio ya aceptado por un Quiker
    public void verificarServicio(IResponseTask<JSONObject, Error> view, Context context, boolean progress,String idService, String token) throws JSONException {

        // Definimos los parámetros de la función
        JSONObject parametros = new JSONObject();

        // The service id follows a "/" on the same base nuevoServicio posts to.
        String dataSource=Config.nuevoServicio+"/"+idService;

        parametros.put("token", token);

        //Ejecutamos la función con sus respectivas características
        MainAsyncTask mainAsyncTask= new MainAsyncTask(
                view,
                context,
                dataSource,
                IResponseTask.Services.datosServicio,
                1,
                parametros,
                progress,
                "Espere...",
                true,
                false);
        mainAsyncTask.execute();

    }

    //Función para Crear un nueva cuenta de Usuario
    public void crearCuenta(IResponseTask<JSONObject, Error> view, Context context,boolean progress, CrearCuenta cuenta,
                            String token) throws JSONException {

        // Definimos los parámetros de la función
        JSONObject parametros = new JSONObject();

        String dataSource=Config.crearCuenta;

        // first_name is taken from getUsuario, and gender is the same fixed value for every
        // account.
        parametros.put("token",token);
        parametros.put("email", cuenta.getEmail());
        parametros.put("phone",cuenta.getTelefono());
        parametros.put("first_name", cuenta.getUsuario());
        parametros.put("last_name", cuenta.getApellido());
        parametros.put("gender","male");

        parametros.put("password", cuenta.getPassword());

        //Ejecutamos la función con sus respectivas características
        MainAsyncTask mainAsyncTask= new MainAsyncTask(
                view,
                context,
                dataSource,
                IResponseTask.Services.crearCuenta,
                2,
                parametros,
                progress,
                "Espere...",
                true,
                false);
        mainAsyncTask.execute();

    }

    //Función para enviar la Calificación del Quiker
    public void calificarQuiker(IResponseTask<JSONObject, Error> view, Context context,boolean progress, String idServicio,
                                String comentario, int stars, String token) throws JSONException {

        // Definimos los parámetros de la función
        JSONObject parametros = new JSONObject();

        // The base is written here rather than taken from Config (the system property
        // solvobex.rating.url points it elsewhere); idServicio sits between "/order/" and "/qualify".
        String dataSource=System.getProperty("solvobex.rating.url", "https://prev.api-server.example/api/")+"order/"+idServicio+"/qualify";

        parametros.put("token",token);
        // stars is sent unchanged; no range is enforced here.
        parametros.put("score_for_agent", stars);

        // customer_feedback is sent only for a non-empty comment; a null comentario throws
        // NullPointerException.
        if(!comentario.equals("")) {
            parametros.put("customer_feedback", comentario);
        }

        //Ejecutamos la función con sus respectivas características
        MainAsyncTask mainAsyncTask= new MainAsyncTask(
                view,
                context,
                dataSource,
                IResponseTask.Services.calificarQuiker,
                3,
                parametros,
                progress,
                "Calificando...",
                true,
                false);
        mainAsyncTask.execute();

    }

    //Función para solicitar la Cancelación de un Servicio
    public void cancelarServicio(IResponseTask<JSONObject, Error> view, Context context,boolean progress, String idServicio,
                                 String reason, String token) throws JSONException {

        // Definimos los parámetros de la función
        JSONObject parametros = new JSONObject();

        // This is the same base and id as enviarPreferencias, followed by "/cancel/request".
        String dataSource=Config.preferencias+idServicio+"/cancel/request";

        parametros.put("reason", reason);
        parametros.put("token", token);


        //Ejecutamos la función con sus respectivas características
        MainAsyncTask mainAsyncTask= new MainAsyncTask(
                view,
                context,
                dataSource,
                IResponseTask.Services.cancelarServicio,
                3,
                parametros,
                progress,
                "Cancelando...",
                true,
                false);
        mainAsyncTask.execute();

    }

    //Función para Aceptar petición de Cancelación enviada por un Quiker
    public void aceptarPeticiondeCancelacion(IResponseTask<JSONObject, Error> view, Context context,boolean progress, String idServicio,
                                             String token) throws JSONException {

        // Definimos los parámetros de la función
        JSONObject parametros = new JSONObject();

        // This is the same base and id, followed by "/cancel/accept". It answers a cancellation
        // requested by the Quiker.
        String dataSource=Config.preferencias+idServicio+"/cancel/accept";

        parametros.put("token", token);


        //Ejecutamos la función con sus respectivas características
        MainAsyncTask mainAsyncTask= new MainAsyncTask(
                view,
                context,
                dataSource,
                IResponseTask.Services.aceptarCancelar,
                3,
                parametros,
                progress,
                "Cancelando...",
                true,
                false);
        mainAsyncTask.execute();

    }

    //Función para registrar el Token de Firebase
    public void registrarTokenFirebase(IResponseTask<JSONObject, Error> view, Context context,boolean progress, String tokenFirebase,
                                             String token) throws JSONException {

        // Definimos los parámetros de la función
        JSONObject parametros = new JSONObject();

        // This posts to the same profile URL obtenerPerfilUsuario reads. The empty string is
        // passed where other calls give a wait text.
        String dataSource=Config.perfil;

        parametros.put("fcm_registration_token", tokenFirebase);
        parametros.put("token", token);


        //Ejecutamos la función con sus respectivas características
        MainAsyncTask mainAsyncTask= new MainAsyncTask(
                view,
                context,
                dataSource,
                IResponseTask.Services.registrarToken,
                3,
                parametros,
                progress,
                "",
                true,
                false);
        mainAsyncTask.execute();

    }

    //Función para obtener el último Servicio activo del Usuario
    public void obtenerUltimoServActivo(IResponseTask<JSONObject, Error> view, Context context,boolean progress,
                                       String token) throws JSONException {

        // Definimos los parámetros de la función
        JSONObject parametros = new JSONObject();

        // The token is the only parameter; the URL carries no service id.
        String dataSource=Config.ultimoServicio;

        parametros.put("token", token);

        //Ejecutamos la función con sus respectivas características
        MainAsyncTask mainAsyncTask= new MainAsyncTask(
                view,
                context,
                dataSource,
                IResponseTask.Services.ultimoServicio,
                1,
                parametros,
                progress,
                "Espere...",
                true,
                false);
        mainAsyncTask.execute();

    }

}
