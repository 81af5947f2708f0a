/*
 * Covers the service request screen end to end. It checks choosing an offer and its service type,
 * and asking for a wash with a car, coupon and address. It checks the notices shown when data is
 * missing, the coupon is already used, the network is down, the server fails or no agent is free.
 * It also checks the car list, recent addresses, address suggestions, comments and an agent's
 * cancellation. Each test signs up under its own email.
 */
package com.solvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.google.android.gms.maps.model.LatLng;
import com.solvobex.Activity.ActivityContainer;
import com.solvobex.Fragments.OfertaServiciosFragment2;
import com.solvobex.Fragments.SolicitarServicioFragment;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class RequestTest extends AppTestBase {

    /** Leaves the searching dialog of the order just asked for, back to the service type screen. */
    private void leaveSearch() throws Exception {
        waitFor(() -> SolicitarServicioFragment.dialog != null && SolicitarServicioFragment.dialog.isShowing());
        // Dismissing alone leaves the request screen open; the back press then returns to
        // TipoServicio.
        SolicitarServicioFragment.dialog.dismiss();
        activity.onBackPressed();
        waitForScreen("TipoServicio");
    }

    /**
     * Chooses a row of the address field's drop-down as a finger does. Robolectric's window reports
     * itself gone, so the drop-down is opened here once the typed text has been filtered.
     */
    private static void choose(AutoCompleteTextView field, String typed, int row) throws Exception {
        field.setText(typed);
        // setText starts the adapter's filtering; waiting until it holds row + 1 items makes sure
        // the row exists before the drop-down opens.
        waitFor(() -> field.getAdapter().getCount() > row);
        field.showDropDown();
        // The drop-down list is read from AutoCompleteTextView's private mPopup field.
        ListView list = ((ListPopupWindow) ReflectionHelpers.getField(field, "mPopup")).getListView();
        // Passes row as both position and id, with a view built by the adapter, as a real tap on
        // that row would.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    @Test
    public void anOfferLeadsToTheRequestScreenWithItsServiceType() throws Exception {
        signUp("ofertas@correo.mx");
        tap(R.id.asistenciaImg);
        waitForScreen("Ofertas");
        // The third option of the roadside offer sets "RoadsideAssistanceGasoline" as the service
        // type.
        tap(R.id.relativeTipo3);
        waitForScreen("SolicitarServicio");
        assertEquals("RoadsideAssistanceGasoline", prefs("service").getString("type_service", ""));

        // Shows the first offer list again directly, without going through the service type
        // screen.
        ActivityContainer.fragmentManager.beginTransaction()
                .replace(R.id.container, OfertaServiciosFragment2.newInstance(1), "Ofertas").commit();
        waitForScreen("Ofertas");
        ListView listServ = (ListView) activity.findViewById(R.id.listServ);
        // Asking for position 2 with the view made for position 0 checks that a reused row shows
        // the new title.
        View recycled = listServ.getAdapter().getView(0, null, listServ);
        View third = listServ.getAdapter().getView(2, recycled, listServ);
        assertEquals("PULIDO Y ENCERADO", ((TextView) third.findViewById(R.id.titleTxt)).getText().toString());
        // A null view is enough here; position 1 of this list sets "CarwashOutsideInside".
        listServ.performItemClick(null, 1, 1);
        waitForScreen("SolicitarServicio");
        assertEquals("CarwashOutsideInside", prefs("service").getString("type_service", ""));
    }

    @Test
    public void aRequestGetsAnOrderAndTheSearchingDialog() throws Exception {
        signUp("pide@correo.mx");
        requestService("BIENVENIDA");
        assertFalse(prefs("Solvobex").getString("orderId", "").isEmpty());
        assertTrue(SolicitarServicioFragment.dialog.isShowing());
    }

    @Test
    public void aUsedCouponOrMissingDataIsReported() throws Exception {
        signUp("cupon@correo.mx");
        requestService("BIENVENIDA");
        // Dismissing keeps the request screen open, so the same coupon goes out a second time and
        // the server refuses it.
        SolicitarServicioFragment.dialog.dismiss();
        tap(R.id.pedirBtn);
        waitFor(() -> notice().contains("ya ha sido usado"));

        activity.onBackPressed();
        waitForScreen("TipoServicio");
        openRequest();
        type(R.id.codigoTxt, "QUIKER10");
        tap(R.id.pedirBtn);
        // No car was chosen on the new screen, so the local check stops the request before the
        // coupon is sent.
        assertEquals("Aún hay datos faltantes: \n\n Datos Automovil", notice());
    }

    @Test
    public void aRequestThatCannotGoOutOrFailsLeavesTheScreenUsable() throws Exception {
        signUp("falla@correo.mx");
        // The request screen is opened without the location permission, gets a low-memory call and
        // is left, and the test continues from TipoServicio.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tap(R.id.lavadoImg);
        tap(R.id.relativeTipo1);
        waitForScreen("SolicitarServicio");
        activity.onLowMemory();
        activity.onBackPressed();
        waitForScreen("TipoServicio");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        requestService("BIENVENIDA");
        SolicitarServicioFragment.dialog.dismiss();
        connection(NetworkInfo.State.DISCONNECTED);
        tap(R.id.pedirBtn);
        // With the network down, the notice is shown at once without a server call.
        assertEquals("No tienes conexión a Internet, intenta más tarde", notice());
        press(DialogAction.POSITIVE);
        connection(NetworkInfo.State.CONNECTED);
        tap(R.id.pedirBtn);
        // Back online, the request reaches the server, which rejects the coupon that was already
        // used.
        waitFor(() -> notice().contains("ya ha sido usado"));
        press(DialogAction.POSITIVE);

        backend.stop();
        // Binds the same port because the app's base URL is fixed for the JVM; every path answers
        // 500 with no body.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("backend.port")), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            tap(R.id.pedirBtn);
            // A server error ends in a notice starting with "Oops", and the screen can still open
            // the car list afterwards.
            waitFor(() -> notice().startsWith("Oops"));
            press(DialogAction.POSITIVE);
            tap(R.id.linearAutos);
            waitForScreen("ListaAutos");
        } finally {
            failing.stop(0);
            // Runs even when the test fails, so stopBackend in @After has a running backend to
            // stop.
            startBackend("stubs/backend/seed.json");
        }
    }

    @Test
    public void withNoAgentFreeTheRequestSaysSo() throws Exception {
        backend.stop();
        // Restarts with this seed before sign-up, so the account lives on the backend where no
        // agent is free.
        startBackend("src/test/resources/sin_quikers.json");
        signUp("sinquikers@correo.mx");
        // Uses askForService rather than requestService because no searching dialog is expected.
        askForService("BIENVENIDA");
        waitFor(() -> notice().equals("No hay quikers disponibles"));
        // No order id is stored when no agent is found.
        assertEquals("", prefs("Solvobex").getString("orderId", ""));
    }

    @Test
    public void aNewCarNeedsAColourAndAnOrderedCarIsListedForTheNextRequest() throws Exception {
        signUp("autos@correo.mx");
        openRequest();
        tap(R.id.linearAutos);
        waitForScreen("ListaAutos");
        tap(R.id.agregarBtn);
        waitForScreen("AgregarAuto");
        RecyclerView colours = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
        ImageView red = (ImageView) colours.getChildAt(0).findViewById(R.id.color_item);
        // The first colour in the picker is drawn as 0xFFEB1D24.
        assertEquals(0xFFEB1D24, ((GradientDrawable) red.getDrawable()).getColor().getDefaultColor());
        ((Spinner) activity.findViewById(R.id.spinnerBrand)).setSelection(2);
        // Brand row 2 and model row 1 give the brand and model checked below; idling lets the
        // model spinner fill after the brand changes.
        idle();
        ((Spinner) activity.findViewById(R.id.spinnerModel)).setSelection(1);
        idle();
        type(R.id.aliasTxt, "Trabajo");
        type(R.id.placaTxt, "XYZ-987");
        tap(R.id.agregarAutoBtn);
        // Every other field is set, so the local check names only the colour.
        assertEquals("Aun hay datos faltantes: \n\n Color", notice());
        tapRow(colours, 0);
        tap(R.id.agregarAutoBtn);
        waitForScreen("SolicitarServicio");
        assertEquals("Trabajo, Nissan, March, XYZ-987", text(R.id.autoDetalle));
        // The stored colour is its name, not the "#RRGGBB" value.
        assertEquals("red", prefs("Auto").getString("Color", ""));

        type(R.id.codigoTxt, "BIENVENIDA");
        // Ordering saves the new car on the backend, after which it appears in the car list with a
        // server id.
        tap(R.id.pedirBtn);
        leaveSearch();
        openRequest();
        tap(R.id.linearAutos);
        waitForScreen("ListaAutos");
        ListView listAutos = (ListView) activity.findViewById(R.id.listAutos);
        waitFor(() -> listAutos.getAdapter().getCount() == 1);
        listAutos.getAdapter().getView(0, null, listAutos).performClick();
        waitForScreen("SolicitarServicio");
        assertEquals("Trabajo, Nissan, March, XYZ-987", text(R.id.autoDetalle));
        // The car chosen from the list carries the id the server gave it.
        assertFalse(prefs("Auto").getString("id", "").isEmpty());
    }

    @Test
    public void anOrderedPlaceIsARecentAddressWhichFiltersByNameAndMovesTheMap() throws Exception {
        signUp("direcciones@correo.mx");
        requestService("BIENVENIDA");
        leaveSearch();
        // Starts at an unnamed point so the map begins away from the saved address.
        openRequest(19.427, -99.167);
        tap(R.id.mAutocompleteTextView);
        waitForScreen("DireccionesRecientes");
        ListView list = (ListView) activity.findViewById(R.id.listDirecciones);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // "ofi" leaves no entry and "juá" leaves the saved one, whose name is written with a
        // capital J, so the filter ignores case.
        type(R.id.buscarTxt, "ofi");
        waitFor(() -> list.getAdapter().getCount() == 0);
        type(R.id.buscarTxt, "juá");
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).performClick();
        waitForScreen("SolicitarServicio");
        LatLng target = mapTarget(R.id.map);
        // Choosing the recent address moves the camera to its stored point, checked to 1e-9.
        assertEquals(19.4326, target.latitude, 1e-9);
        assertEquals(-99.1332, target.longitude, 1e-9);
    }

    @Test
    public void addressSuggestionsMoveTheMapOrOpenThePlacePicker() throws Exception {
        signUp("lugares@correo.mx");
        requestService("BIENVENIDA");
        leaveSearch();
        tap(R.id.perfilBtn);
        tap(R.id.relativeDirecciones);
        waitForScreen("ListaDirecciones");
        // Waits until the order's address is listed under the profile's addresses before going
        // back to a request.
        waitFor(() -> ((ListView) activity.findViewById(R.id.listDirecciones)).getAdapter().getCount() == 1);
        activity.onBackPressed();
        waitForScreen("Perfil");
        tap(R.id.servicioBtn);
        waitForScreen("TipoServicio");
        openRequest(19.427, -99.167);
        AutoCompleteTextView field = (AutoCompleteTextView) activity.findViewById(R.id.mAutocompleteTextView);
        // Suggestion row 0 is the saved address: the field takes its text, the camera moves and
        // the point is stored.
        choose(field, "av", 0);
        assertEquals("Av. Juárez 10\n", field.getText().toString());
        idle();
        assertEquals(-99.1332, mapTarget(R.id.map).longitude, 1e-9);
        waitFor(() -> prefs("Direccion").getString("lng", "").equals("-99.1332"));

        // Row 1 is the "Otra Dirrección..." entry, which starts a place picker for a result
        // instead of moving the map.
        choose(field, "av", 1);
        assertEquals("Otra Dirrección...", field.getText().toString());
        // The picker result is faked with name, address, lat and lng extras, and the map follows
        // its longitude.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("name", "Zócalo")
                .putExtra("address", "Plaza de la Constitución").putExtra("lat", 19.4326).putExtra("lng", -99.1312));
        idle();
        assertEquals(-99.1312, mapTarget(R.id.map).longitude, 1e-9);
        waitFor(() -> prefs("Direccion").getString("lng", "").equals("-99.1312"));
    }

    @Test
    public void commentsForTheRequestAreKept() throws Exception {
        signUp("comentarios@correo.mx");
        openRequest();
        tap(R.id.linearPreferencias);
        waitForScreen("Comentarios");
        tap(R.id.comentarBtn);
        // Asking to save with no text gives a local notice.
        assertTrue(notice().startsWith("Aún no has introducido comentarios"));
        type(R.id.comentariosTxt, "Tocar el timbre");
        tap(R.id.comentarBtn);
        waitForScreen("SolicitarServicio");
        assertEquals("Tocar el timbre", text(R.id.preferenciaDetalle));
    }

    @Test
    public void afterTheAgentCancelsTheCustomerAsksAgainOrStartsOver() throws Exception {
        signUp("cancela@correo.mx");
        requestService("BIENVENIDA");
        String firstOrder = prefs("Solvobex").getString("orderId", "");
        // Each push carries only an event name; "OrderAccepted" opens QuickerCamino.
        push("event", "OrderAccepted");
        waitForScreen("QuickerCamino");
        push("event", "OrderCancelRequested");
        waitForScreen("SolicitarServicio");
        assertTrue(notice().startsWith("El Quiker canceló el servicio"));
        // The negative button asks again, which creates a new order id and shows the searching
        // dialog.
        press(DialogAction.NEGATIVE);
        waitFor(() -> SolicitarServicioFragment.dialog.isShowing());
        assertNotEquals(firstOrder, prefs("Solvobex").getString("orderId", ""));

        push("event", "OrderAccepted");
        waitForScreen("QuickerCamino");
        // The cancel push now arrives while the activity is stopped with its state saved; the
        // request screen is expected only after start and resume.
        controller.pause().stop().saveInstanceState(new Bundle());
        push("event", "OrderCancelRequested");
        controller.start().resume();
        waitForScreen("SolicitarServicio");
        // The positive button starts over, which returns to TipoServicio and clears the stored
        // order id.
        press(DialogAction.POSITIVE);
        waitForScreen("TipoServicio");
        assertEquals("", prefs("Solvobex").getString("orderId", ""));
    }
}
