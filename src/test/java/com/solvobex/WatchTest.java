/*
 * Robolectric tests of behaviour that spans screens: reaction to losing and regaining the network,
 * sending the push token, back navigation through the screens and the exit prompt, and the URL of
 * a route request. profile reads the backend's user record over HTTP with the saved token, so the
 * token test can compare what the backend stored. The route test runs a local HttpServer as the
 * JVM's HTTP proxy to capture the request that QUServices.obtenerRuta builds.
 */
package com.solvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.afollestad.materialdialogs.DialogAction;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.iid.FirebaseInstanceId;
import com.solvobex.Activity.ActivityContainer;
import com.solvobex.Services.IResponseTask;
import com.solvobex.Services.MyFirebaseInstanceIDService;
import com.solvobex.Services.QUServices;
import com.solvobex.Utils.MyLocationListener;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class WatchTest extends AppTestBase {

    /**
     * Changes the connection state through connection(), then broadcasts CONNECTIVITY_ACTION
     * itself so that receivers react. idle() lets them run before the caller checks the result.
     */
    private static void network(NetworkInfo.State state) {
        connection(state);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    @Test
    public void losingTheNetworkWarnsAndItsReturnRestartsTheApp() throws Exception {
        launch();
        network(NetworkInfo.State.DISCONNECTED);
        // Disconnecting shows the no-connection notice. Reconnecting clears it, starts
        // ActivityContainer again and finishes the current activity.
        assertEquals("Al parecer no tienes conexión a Internet", notice());
        network(NetworkInfo.State.CONNECTED);
        assertEquals("", notice());
        assertEquals(ActivityContainer.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePushTokenIsSentOnRefreshAndAtStart() throws Exception {
        signUp("token@correo.mx");
        // The refresh is called directly on a set-up service. The wait then polls the backend
        // profile until its fcm_registration_token equals the token FirebaseInstanceId reports.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        String token = prefs("sesion").getString("access_token", "");
        waitFor(() -> FirebaseInstanceId.getInstance().getToken().equals(profile(token).optString("fcm_registration_token")));
        // Clearing the log before the launch means the wait below succeeds only on a
        // "Tokenresponse" entry written by this launch.
        ShadowLog.clear();
        launch();
        waitFor(() -> !ShadowLog.getLogsForTag("Tokenresponse").isEmpty());
    }

    private static JSONObject profile(String token) throws Exception {
        // "user" is appended directly, so solvobex.api.url must end with a slash. getInputStream
        // throws IOException when the backend answers with an error status.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("solvobex.api.url") + "user").openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + token);
        try (InputStream in = connection.getInputStream()) {
            // The \A delimiter makes the Scanner return the whole response body as one token.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    @Test
    public void backGoesToTheScreenBeforeOrAsksToLeave() throws Exception {
        launch();
        tap(R.id.loginBtn);
        // Back from both Login and account creation returns to LoginIntro.
        activity.onBackPressed();
        waitForScreen("LoginIntro");
        tap(R.id.crearBtn);
        activity.onBackPressed();
        waitForScreen("LoginIntro");

        signUp("atras@correo.mx");
        tap(R.id.lavadoImg);
        waitForScreen("Ofertas");
        activity.onBackPressed();
        waitForScreen("TipoServicio");
        openRequest();
        tap(R.id.linearAutos);
        waitForScreen("ListaAutos");
        activity.onBackPressed();
        waitForScreen("SolicitarServicio");
        tap(R.id.linearAutos);
        tap(R.id.agregarBtn);
        addCar();
        waitForScreen("SolicitarServicio");
        tap(R.id.linearAutos);
        tap(R.id.agregarBtn);
        // Opening AgregarAuto again and backing out must keep the car just added on the request
        // screen.
        waitForScreen("AgregarAuto");
        activity.onBackPressed();
        waitForScreen("SolicitarServicio");
        assertEquals("Mi auto, Chevrolet, Aveo, ABC-123", text(R.id.autoDetalle));
        // Leaving the request screen with back resets the draft: an empty car brand, address lat
        // "0", an empty type_service, and no MyLocationListener left on GPS updates. The exact
        // class check ignores subclasses.
        activity.onBackPressed();
        waitForScreen("TipoServicio");
        assertEquals("", prefs("Auto").getString("Marca", ""));
        assertEquals("0", prefs("Direccion").getString("lat", ""));
        assertEquals("", prefs("service").getString("type_service", ""));
        assertFalse(shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .getLocationUpdateListeners(LocationManager.GPS_PROVIDER).stream()
                .anyMatch(listener -> listener.getClass() == MyLocationListener.class));

        tap(R.id.perfilBtn);
        tap(R.id.relativeDirecciones);
        waitForScreen("ListaDirecciones");
        activity.onBackPressed();
        waitForScreen("Perfil");

        tap(R.id.servicioBtn);
        waitForScreen("TipoServicio");
        // Only on the root TipoServicio does back ask to leave. NEGATIVE keeps the activity open,
        // and POSITIVE finishes it.
        activity.onBackPressed();
        assertEquals("¿Deseas salir de la aplicación?", notice());
        press(DialogAction.NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        press(DialogAction.POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRouteRequestCarriesBothPointsAndTheMode() throws Exception {
        // One-slot arrays let the handler lambda and the anonymous callback hand values back,
        // since they can only capture effectively final locals.
        String[] asked = new String[1];
        // Port 0 lets the system choose a free port, which is read back for http.proxyPort.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            // Requests to a proxy carry the absolute URL, so getRequestURI holds the full
            // maps.googleapis.com address checked below.
            asked[0] = exchange.getRequestURI().toString();
            byte[] body = "<DirectionsResponse><status>OK</status></DirectionsResponse>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        proxy.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + proxy.getAddress().getPort());
        JSONObject[] answer = new JSONObject[1];
        try {
            new QUServices().obtenerRuta(new IResponseTask<JSONObject, Error>() {
                @Override
                public void successResponse(JSONObject response, Services service) {
                    answer[0] = response;
                }

                // A failed request is only seen as the waitFor below never succeeding.
                @Override
                public void errorResponse(JSONObject errorResult, Services service) {
                }
            }, RuntimeEnvironment.getApplication(), new LatLng(19.43, -99.13), new LatLng(19.42, -99.16), "walking");
            waitFor(() -> answer[0] != null);
        } finally {
            // The proxy properties are cleared in finally so that later requests in the JVM do not
            // go to the stopped proxy.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            proxy.stop(0);
        }
        // The origin and destination come from the two LatLng arguments as lat,lng in that order,
        // and the mode comes from the last argument. The answer wraps the HTTP status under "code"
        // and the raw XML body under "response".
        assertEquals("http://maps.googleapis.com/maps/api/directions/xml?origin=19.43,-99.13&destination=19.42,-99.16"
                + "&sensor=false&units=metric&mode=walking", asked[0]);
        assertEquals(200, answer[0].getInt("code"));
        assertEquals("<DirectionsResponse><status>OK</status></DirectionsResponse>", answer[0].getString("response"));
    }
}
