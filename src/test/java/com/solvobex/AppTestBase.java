/*
 * Base class for end-to-end tests under Robolectric. Before each test it starts an OrderBackend on
 * a port picked once per JVM and given to the app through system properties, clears the app's
 * static handles, names one map point for the shadowed geocoder and grants fine location. Tests
 * then launch ActivityContainer and act through helpers that type, tap, synthesize row touches,
 * read and press MaterialDialogs, and fake pushes, network state and GPS fixes. waitFor pumps the
 * main looper until a server reply shows. The flows build on each other: signUp ends on
 * TipoServicio, which openRequest, askForService and requestService all expect.
 */
package com.solvobex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.RemoteMessage;
import com.solvobex.Activity.ActivityContainer;
import com.solvobex.Fragments.QuickerCamino;
import com.solvobex.Fragments.SolicitarServicioFragment;
import com.solvobex.Services.MyFirebaseMessagingService;

import backend.OrderBackend;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Runs each test against a fresh backend replacement (on one port per JVM, since the app reads its
 * address once) and drives the app as a user does: typing, tapping, waiting for the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.NamedPlaces.class)
public abstract class AppTestBase {
    /**
     * Static so the static startBackend can replace it; when a test restarts with another seed,
     * the new backend is left here for stopBackend to stop.
     */
    static OrderBackend backend;
    protected ActivityController<ActivityContainer> controller;
    protected ActivityContainer activity;

    @Before
    public void startBackend() throws IOException {
        // Integer.getInteger returns null only until this block has set the property, so the block
        // runs once per JVM.
        if (Integer.getInteger("backend.port") == null) {
            // Port 0 lets the OS pick a free port; the socket is closed right away so OrderBackend
            // can bind that port.
            ServerSocket socket = new ServerSocket(0);
            System.setProperty("backend.port", "" + socket.getLocalPort());
            socket.close();
            String url = "http://127.0.0.1:" + Integer.getInteger("backend.port") + "/api/";
            System.setProperty("solvobex.api.url", url);
            System.setProperty("solvobex.rating.url", url);
            // Turns off HttpURLConnection connection reuse, so each request opens a new connection
            // to whichever server is listening on the port now, including after one backend is
            // stopped and replaced.
            System.setProperty("http.keepAlive", "false");
        }
        startBackend("stubs/backend/seed.json");
        // A new process: the app's static handles start empty.
        ActivityContainer.networkChangeReceiver = null;
        // Cleared so a dialog left from the previous test cannot satisfy a waitFor that reads
        // these statics.
        QuickerCamino.dialogEspera = null;
        SolicitarServicioFragment.dialog = null;
        NamedPlaces.names.clear();
        // This is the default point of openRequest, written in the key form that NamedPlaces
        // builds, so the geocoder gives it a name.
        NamedPlaces.names.put("19.4326,-99.1332", "Av. Juárez 10");
        // Granted before every test because RequestTest denies it for a while.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    protected static void startBackend(String seed) throws IOException {
        backend = OrderBackend.start(Integer.getInteger("backend.port"), seed);
    }

    @After
    public void stopBackend() {
        // Stops whichever backend the field holds at the end, including one a test started itself.
        backend.stop();
    }

    protected ActivityContainer launch(Intent intent) {
        // setup() runs the activity through create, start and resume before returning.
        controller = Robolectric.buildActivity(ActivityContainer.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected ActivityContainer launch() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), ActivityContainer.class));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's background calls finish until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms for up to 10 s, idling the main looper each round so replies posted
        // from background threads reach the UI before the condition is read.
        for (long start = System.currentTimeMillis(); System.currentTimeMillis() - start < 10000; Thread.sleep(10)) {
            idle();
            if (condition.call()) {
                return;
            }
        }
        // One last check after the timeout: a condition met at the very end still passes, and
        // otherwise the failure message is reported.
        assertTrue("condition not met in time", condition.call());
    }

    protected Fragment shown() {
        return ActivityContainer.fragmentManager.findFragmentById(R.id.container);
    }

    protected void waitForScreen(String tag) throws Exception {
        // A fragment with the right tag that is not yet resumed does not count, which keeps a
        // screen that is mid-transition from passing.
        waitFor(() -> shown() != null && tag.equals(shown().getTag()) && shown().isResumed());
    }

    protected SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text without key events and without idling, so any work the app posts in response
     * runs at the next idle, tap or waitFor.
     */
    protected void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** A finger tap on a RecyclerView row, as RecyclerItemClickListener sees it. */
    protected static void tapRow(RecyclerView list, int position) {
        // findViewByPosition returns null for a row that is not laid out, so the row must be on
        // screen.
        View row = list.getLayoutManager().findViewByPosition(position);
        // The centre of the row in the list's coordinates; for example, left 0 and width 1080 give
        // x 540.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN and then an UP 10 ms later at the same spot is a single tap to GestureDetector,
        // so RecyclerItemClickListener intercepts the UP and reports this row.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The newest notice dialog on screen. */
    protected static MaterialDialog dialog() {
        MaterialDialog found = null;
        // Later entries overwrite earlier ones, so the last shown MaterialDialog that is still
        // showing wins; the result is null when none is showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MaterialDialog && dialog.isShowing()) {
                found = (MaterialDialog) dialog;
            }
        }
        return found;
    }

    /** The text of the newest notice dialog on screen, or "". */
    protected static String notice() {
        return dialog() == null ? "" : dialog().getContentView().getText().toString();
    }

    protected static void press(DialogAction action) {
        // Throws NullPointerException when no dialog is showing.
        dialog().getActionButton(action).performClick();
        idle();
    }

    /** Creates an account on the create-account screen, which lands logged in. */
    protected void signUp(String email) throws Exception {
        launch();
        // The intro screen's crearBtn opens the Crear screen, where the same id is then the create
        // button.
        tap(R.id.crearBtn);
        waitForScreen("Crear");
        type(R.id.nombreTxt, "Lucía");
        type(R.id.apellidoTxt, "Ramos");
        type(R.id.emailTxt, email);
        type(R.id.telefonoTxt, "5512345678");
        // LoginTest logs in with this password and checks these names and this phone.
        type(R.id.passwordTxt, "secreta");
        tap(R.id.crearBtn);
        waitForScreen("TipoServicio");
    }

    /** From the service type screen: a wash and a map point. */
    protected void openRequest() throws Exception {
        openRequest(19.4326, -99.1332);
    }

    /** From the service type screen: a wash whose first fix is at lat/lng, once that point is stored. */
    protected void openRequest(double lat, double lng) throws Exception {
        tap(R.id.lavadoImg);
        tap(R.id.relativeTipo1);
        waitForScreen("SolicitarServicio");
        locate(lat, lng);
        // Waits for the app to store the fix, compared as Java prints the double; for example,
        // -2.25 gives "-2.25".
        waitFor(() -> prefs("Direccion").getString("lng", "").equals(String.valueOf(lng)));
    }

    /** From the service type screen: a wash, a map point, a new car and a coupon, then the request. */
    protected void requestService(String coupon) throws Exception {
        askForService(coupon);
        waitFor(() -> SolicitarServicioFragment.dialog != null && SolicitarServicioFragment.dialog.isShowing());
    }

    /**
     * Stops after tapping pedirBtn without waiting, for tests that expect a notice instead of the
     * searching dialog.
     */
    protected void askForService(String coupon) throws Exception {
        openRequest();
        tap(R.id.linearAutos);
        tap(R.id.agregarBtn);
        waitForScreen("AgregarAuto");
        addCar();
        waitForScreen("SolicitarServicio");
        // The field shows the name from NamedPlaces followed by a newline.
        waitFor(() -> text(R.id.mAutocompleteTextView).equals("Av. Juárez 10\n"));
        type(R.id.codigoTxt, coupon);
        tap(R.id.pedirBtn);
    }

    protected void addCar() {
        type(R.id.aliasTxt, "Mi auto");
        type(R.id.placaTxt, "ABC-123");
        // Row 1 is the second colour of the picker, chosen so the car has a colour.
        tapRow((RecyclerView) activity.findViewById(R.id.my_recycler_view), 1);
        tap(R.id.agregarAutoBtn);
    }

    /** Where the camera of the shown screen's map looks. */
    protected LatLng mapTarget(int mapId) {
        // A one-slot array lets the map callback hand its result out; it stays null if the map is
        // not ready after idle.
        LatLng[] target = new LatLng[1];
        ((SupportMapFragment) shown().getChildFragmentManager().findFragmentById(mapId))
                .getMapAsync(map -> target[0] = map.getCameraPosition().target);
        idle();
        return target[0];
    }

    /** A push from the order backend, as Firebase hands it to the app. */
    protected static void push(String... keysAndValues) {
        Map<String, String> data = new HashMap<String, String>();
        // Arguments are read in pairs; for example, ("event", "OrderAccepted") gives
        // {event=OrderAccepted}, and an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // setupService creates the service before the message is handed to it.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        idle();
    }

    /** The device's network as the app's checks see it; no change is announced. */
    protected static void connection(NetworkInfo.State state) {
        // Replaces the active network with a Wi-Fi one in the given state. No broadcast is sent,
        // so NetworkChangeReceiver does not run.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    /** The device gets a GPS fix. */
    protected static void locate(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // simulateLocation passes the fix to the location listeners registered at that moment.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        idle();
    }

    /** The device's geocoder: a point that the test has named gives that name as its address. */
    @Implements(Geocoder.class)
    public static class NamedPlaces {
        /**
         * Keyed by "lat,lng" in Java's double formatting, so a point matches only if it prints the
         * same way, for example "1.5,-2.25".
         */
        static final Map<String, String> names = new HashMap<String, String>();

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int maxResults) {
            List<Address> found = new ArrayList<Address>();
            // An unnamed point gives an empty list, and maxResults is not used.
            if (names.containsKey(lat + "," + lng)) {
                Address address = new Address(Locale.getDefault());
                address.setAddressLine(0, names.get(lat + "," + lng));
                found.add(address);
            }
            return found;
        }
    }
}
