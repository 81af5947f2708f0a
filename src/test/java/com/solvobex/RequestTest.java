package com.solvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.google.android.gms.maps.model.LatLng;
import com.solvobex.Activity.ActivityContainer;
import com.solvobex.Fragments.OfertaServiciosFragment2;
import com.solvobex.Fragments.SolicitarServicioFragment;
import com.solvobex.Models.Direccion;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class RequestTest extends AppTestBase {

    /** Adds entries to the profile stored at log in, as the server would have sent them. */
    private void storeInProfile(String key, String entries) throws Exception {
        JSONObject perfil = new JSONObject(prefs("perfil").getString("perfilJson", ""));
        perfil.put(key, new JSONArray(entries));
        prefs("perfil").edit().putString("perfilJson", perfil.toString()).commit();
    }

    @Test
    public void anOfferLeadsToTheRequestScreenWithItsServiceType() throws Exception {
        signUp("ofertas@correo.mx");
        tap(R.id.asistenciaImg);
        waitForScreen("Ofertas");
        tap(R.id.relativeTipo3);
        waitForScreen("SolicitarServicio");
        assertEquals("RoadsideAssistanceGasoline", prefs("service").getString("type_service", ""));

        ActivityContainer.fragmentManager.beginTransaction()
                .replace(R.id.container, OfertaServiciosFragment2.newInstance(1), "Ofertas").commit();
        waitForScreen("Ofertas");
        ListView listServ = (ListView) activity.findViewById(R.id.listServ);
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
        SolicitarServicioFragment.dialog.dismiss();
        tap(R.id.pedirBtn);
        waitFor(() -> notice().contains("ya ha sido usado"));

        activity.onBackPressed();
        waitForScreen("TipoServicio");
        openRequest();
        type(R.id.codigoTxt, "QUIKER10");
        tap(R.id.pedirBtn);
        assertEquals("Aún hay datos faltantes: \n\n Datos Automovil", notice());
    }

    @Test
    public void withNoAgentFreeTheRequestSaysSo() throws Exception {
        backend.stop();
        startBackend("src/test/resources/sin_quikers.json");
        signUp("sinquikers@correo.mx");
        askForService("BIENVENIDA");
        waitFor(() -> notice().equals("No hay quikers disponibles"));
        assertEquals("", prefs("Solvobex").getString("orderId", ""));
    }

    @Test
    public void aNewCarNeedsAColourAndAProfileCarCanBePicked() throws Exception {
        signUp("autos@correo.mx");
        openRequest();
        tap(R.id.linearAutos);
        waitForScreen("ListaAutos");
        tap(R.id.agregarBtn);
        waitForScreen("AgregarAuto");
        ((Spinner) activity.findViewById(R.id.spinnerBrand)).setSelection(2);
        idle();
        ((Spinner) activity.findViewById(R.id.spinnerModel)).setSelection(1);
        idle();
        type(R.id.aliasTxt, "Trabajo");
        type(R.id.placaTxt, "XYZ-987");
        tap(R.id.agregarAutoBtn);
        assertEquals("Aun hay datos faltantes: \n\n Color", notice());
        tapRow((android.support.v7.widget.RecyclerView) activity.findViewById(R.id.my_recycler_view), 0);
        tap(R.id.agregarAutoBtn);
        waitForScreen("SolicitarServicio");
        assertEquals("Trabajo, Nissan, March, XYZ-987", text(R.id.autoDetalle));
        assertEquals("red", prefs("Auto").getString("Color", ""));

        storeInProfile("vehicles", "[{id:'7', alias:'Familiar', brand:'Toyota', model:'RAV4', plate:'FAM-001', color:'white'}]");
        tap(R.id.linearAutos);
        waitForScreen("ListaAutos");
        ListView listAutos = (ListView) activity.findViewById(R.id.listAutos);
        listAutos.getAdapter().getView(0, null, listAutos).performClick();
        waitForScreen("SolicitarServicio");
        assertEquals("Familiar, Toyota, RAV4, FAM-001", text(R.id.autoDetalle));
        assertEquals("7", prefs("Auto").getString("id", ""));
    }

    @Test
    public void recentAddressesFilterByNameAndAPickMovesTheMap() throws Exception {
        signUp("direcciones@correo.mx");
        storeInProfile("locations", "[{alias:'Casa', address:'Av. Juárez 10', lat:'19.43', lng:'-99.14'},"
                + "{alias:'Oficina', address:'Paseo de la Reforma 222', lat:'19.427', lng:'-99.167'}]");
        openRequest();
        tap(R.id.mAutocompleteTextView);
        waitForScreen("DireccionesRecientes");
        type(R.id.buscarTxt, "ofi");
        ListView list = (ListView) activity.findViewById(R.id.listDirecciones);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).performClick();
        waitForScreen("SolicitarServicio");
        LatLng target = mapTarget(R.id.map);
        assertEquals(19.427, target.latitude, 1e-9);
        assertEquals(-99.167, target.longitude, 1e-9);
    }

    @Test
    public void addressSuggestionsMoveTheMapOrOpenThePlacePicker() throws Exception {
        signUp("lugares@correo.mx");
        storeInProfile("locations", "[{alias:'Casa', address:'Av. Juárez 10', lat:'19.43', lng:'-99.14'}]");
        openRequest();
        AutoCompleteTextView field = (AutoCompleteTextView) activity.findViewById(R.id.mAutocompleteTextView);
        type(R.id.mAutocompleteTextView, "ca");
        waitFor(() -> field.getAdapter().getCount() == 2);
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        idle();
        assertEquals(-99.14, mapTarget(R.id.map).longitude, 1e-9);

        assertEquals("Otra Dirrección...", ((Direccion) field.getAdapter().getItem(1)).getNombre());
        field.getOnItemClickListener().onItemClick(null, null, 1, 1);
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
        push("event", "OrderAccepted");
        waitForScreen("QuickerCamino");
        push("event", "OrderCancelRequested");
        waitForScreen("SolicitarServicio");
        assertTrue(notice().startsWith("El Quiker canceló el servicio"));
        press(DialogAction.NEGATIVE);
        waitFor(() -> SolicitarServicioFragment.dialog.isShowing());
        assertNotEquals(firstOrder, prefs("Solvobex").getString("orderId", ""));

        push("event", "OrderAccepted");
        waitForScreen("QuickerCamino");
        push("event", "OrderCancelRequested");
        waitForScreen("SolicitarServicio");
        press(DialogAction.POSITIVE);
        waitForScreen("TipoServicio");
        assertEquals("", prefs("Solvobex").getString("orderId", ""));
    }
}
