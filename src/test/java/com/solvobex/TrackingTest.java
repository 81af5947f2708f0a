/*
 * Robolectric tests of the order-tracking flow. Each test signs up, places an order or launches
 * with an intent, feeds push events, and then checks four things: which screen ActivityContainer
 * shows, the view texts and notices, the stored preferences, and any started intents or posted
 * notifications. toTracking and backToTracking bring the app to QuickerCamino showing AGENT.
 * cancelWithReason leaves it waiting in QuickerCamino.dialogEspera. Across steps the tests share
 * the "Solvobex" preferences (orderId, quikerPerfil, fromPush), the "sesion" access_token and the
 * static dialogs of QuickerCamino and SolicitarServicioFragment.
 */
package com.solvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.widget.RatingBar;

import com.afollestad.materialdialogs.DialogAction;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.RemoteMessage;
import com.solvobex.Activity.ActivityContainer;
import com.solvobex.Fragments.AntesDespuesFragment;
import com.solvobex.Fragments.PerfilFragment;
import com.solvobex.Fragments.QuickerCamino;
import com.solvobex.Fragments.SolicitarServicioFragment;
import com.solvobex.Services.NotificationService;
import com.solvobex.Utils.Solvobex;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TrackingTest extends AppTestBase {
    /**
     * Several waits and asserts compare R.id.nombreTxt with this exact name, so the agent data the
     * order screens receive must carry it or those checks fail.
     */
    static final String AGENT = "Ramiro Villaseñor Cota";

    /** An order made through the request screen, accepted by an agent. */
    private void toTracking(String email) throws Exception {
        signUp(email);
        requestService("BIENVENIDA");
        // The accept event is what moves the app from the request screen to tracking.
        // launchRoutesByTheLatestOrder shows the request screen staying up until it arrives.
        push("event", "OrderAccepted");
        waitForScreen("QuickerCamino");
        // Callers read and tap views right after this, so it waits for the agent name to be filled
        // in, not only for the screen to appear.
        waitFor(() -> text(R.id.nombreTxt).equals(AGENT));
    }

    /** Back from a screen opened by tracking, once tracking shows the agent again. */
    private void backToTracking() throws Exception {
        // Used after the contact and agent-profile screens, which tracking opens, so that the next
        // tap again hits tracking's buttons.
        activity.onBackPressed();
        waitForScreen("QuickerCamino");
        waitFor(() -> text(R.id.nombreTxt).equals(AGENT));
    }

    private void cancelWithReason(String reason) throws Exception {
        tap(R.id.cancelarBtn);
        // The reason is typed into the dialog's input field before the positive press, so that the
        // press submits it with the cancel.
        dialog().getInputEditText().setText(reason);
        press(DialogAction.POSITIVE);
        // Returns only once the waiting dialog exists and shows. Only the agent's
        // OrderCancelAccepted push dismisses it (see aCancelWaitsForTheAgentThenStartsOver).
        waitFor(() -> QuickerCamino.dialogEspera != null && QuickerCamino.dialogEspera.isShowing());
    }

    /**
     * Relaunches after each state change. No order gives TipoServicio, and an open order gives
     * SolicitarServicio with its waiting dialog. An accepted order gives QuickerCamino, and an
     * unusable token gives Login.
     */
    @Test
    public void launchRoutesByTheLatestOrder() throws Exception {
        signUp("ruta@correo.mx");
        launch();
        waitForScreen("TipoServicio");
        requestService("BIENVENIDA");
        launch();
        waitForScreen("SolicitarServicio");
        assertTrue(SolicitarServicioFragment.dialog.isShowing());
        push("event", "OrderAccepted");
        waitForScreen("QuickerCamino");
        // The cancel is only requested, never accepted, so the next launch still lands on
        // tracking.
        cancelWithReason("Me equivoqué de dirección");
        launch();
        waitForScreen("QuickerCamino");
        // Replacing the saved token with an unknown value is what sends the following launch to
        // Login.
        prefs("sesion").edit().putString("access_token", "vencido").commit();
        launch();
        waitForScreen("Login");
    }

    @Test
    public void trackingShowsTheAgentAndFollowsThePushes() throws Exception {
        toTracking("sigue@correo.mx");
        assertEquals("waiting", text(R.id.statusTxt));
        // fromPush is "1" after tracking was reached through the push in toTracking.
        // theAgentCanBeCalledTextedAndSeen clears it to check the other stored shape.
        assertEquals("1", prefs("Solvobex").getString("fromPush", ""));
        push("event", "OrderReady");
        assertEquals("Tu quiker ha llegado", text(R.id.statusTxt));
        // The location arrives as a JSON string whose lat and lng are strings. The map target must
        // parse them to 19.41 and -99.16 within 1e-9.
        push("event", "AgentLocationUpdated", "agentLocation", "{\"lat\":\"19.41\",\"lng\":\"-99.16\"}");
        LatLng target = mapTarget(R.id.mapQuiker);
        assertEquals(19.41, target.latitude, 1e-9);
        assertEquals(-99.16, target.longitude, 1e-9);
        push("event", "OrderEnded");
        waitForScreen("RateService");
    }

    @Test
    public void aCancelWaitsForTheAgentThenStartsOver() throws Exception {
        toTracking("cancelo@correo.mx");
        cancelWithReason("Ya no lo necesito");
        // After the agent accepts the cancel, the dialog closes, the app starts over at
        // TipoServicio and the stored orderId is emptied.
        push("event", "OrderCancelAccepted");
        waitForScreen("TipoServicio");
        assertFalse(QuickerCamino.dialogEspera.isShowing());
        assertEquals("", prefs("Solvobex").getString("orderId", ""));
    }

    @Test
    public void theAgentCanBeCalledTextedAndSeen() throws Exception {
        toTracking("contacto@correo.mx");
        tap(R.id.contactarBtn);
        waitForScreen("ContactarQuiker");
        assertEquals(AGENT, text(R.id.nombreTxt));
        // ACTION_DIAL and ACTION_SENDTO only open the dialer and the messaging app with the
        // agent's number filled in. The test checks the action and the tel:/smsto: data of each.
        tap(R.id.llamadaBtn);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5523418876", dial.getDataString());
        tap(R.id.mensajeBtn);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5523418876", sms.getDataString());

        backToTracking();
        SharedPreferences stored = prefs("Solvobex");
        JSONObject order = new JSONObject(stored.getString("quikerPerfil", ""));
        // Stores the profile wrapped under "order" with fromPush cleared. The contact screen must
        // still find the agent name in this shape.
        stored.edit().putString("quikerPerfil", new JSONObject().put("order", order).toString()).putString("fromPush", "").commit();
        tap(R.id.contactarBtn);
        waitForScreen("ContactarQuiker");
        assertEquals(AGENT, text(R.id.nombreTxt));
        backToTracking();
        // With phone removed from the stored agent, tapping call must start no activity at all, so
        // getNextStartedActivity gives null.
        order.getJSONObject("assignation").getJSONObject("agent").remove("phone");
        stored.edit().putString("quikerPerfil", order.toString()).commit();
        tap(R.id.contactarBtn);
        tap(R.id.llamadaBtn);
        assertNull(shadowOf(activity).getNextStartedActivity());

        backToTracking();
        tap(R.id.perfiImg);
        waitForScreen("PerfilQuicker");
        assertEquals(AGENT, text(R.id.nombreTxt));
        // The agent profile screen expects a full 5-star rating, with a tolerance of 0.
        assertEquals(5, ((RatingBar) activity.findViewById(R.id.rating_rb_client_rating)).getRating(), 0);
    }

    @Test
    public void commentsForTheRunningOrderAreSent() throws Exception {
        toTracking("opina@correo.mx");
        tap(R.id.comentariosBtn);
        waitForScreen("Comentarios");
        // Going back once and reopening checks that Comentarios can be opened a second time.
        // Sending then returns to tracking with a confirmation notice.
        activity.onBackPressed();
        waitForScreen("QuickerCamino");
        tap(R.id.comentariosBtn);
        waitForScreen("Comentarios");
        type(R.id.comentariosTxt, "Está en el estacionamiento");
        tap(R.id.comentarBtn);
        waitForScreen("QuickerCamino");
        waitFor(() -> notice().equals("Tus comentarios se han enviado"));
    }

    @Test
    public void theRatingNeedsAStarAndACommentForLowScores() throws Exception {
        toTracking("califica@correo.mx");
        push("event", "OrderEnded");
        waitForScreen("RateService");
        RatingBar stars = (RatingBar) activity.findViewById(R.id.rating_rb_client_rating);
        // Two stars with no comment is refused, and zero stars is refused with a different notice.
        // Each notice is dismissed with POSITIVE before the next try. Five stars with no comment
        // is accepted.
        stars.setRating(2);
        tap(R.id.rating_b_rate);
        assertEquals("Necesitas agregar un comentario", notice());
        press(DialogAction.POSITIVE);
        stars.setRating(0);
        tap(R.id.rating_b_rate);
        assertEquals("Debes introducir al menos 1 estrella en la calificación", notice());
        press(DialogAction.POSITIVE);
        stars.setRating(5);
        tap(R.id.rating_b_rate);
        waitForScreen("TipoServicio");
        // After rating, the stored orderId is emptied and a relaunch lands on TipoServicio, not
        // tracking.
        assertEquals("", prefs("Solvobex").getString("orderId", ""));
        launch();
        waitForScreen("TipoServicio");
    }

    @Test
    public void theBeforeAndAfterPhotosShowTheirFourSidesAndTheAgent() throws Exception {
        toTracking("fotos@correo.mx");
        tap(R.id.perfilBtn);
        // The waits here check the fragment class, and for AntesDespuesFragment also isResumed,
        // before its views are read. The picture list must hold exactly 4 items.
        waitFor(() -> shown() instanceof PerfilFragment);
        tap(R.id.relativePagos);
        waitFor(() -> shown() instanceof AntesDespuesFragment && shown().isResumed());
        assertEquals(AGENT, text(R.id.nombreTxt));
        RecyclerView pictures = (RecyclerView) activity.findViewById(R.id.picturesList);
        assertEquals(4, pictures.getAdapter().getItemCount());
    }

    @Test
    public void aPusherPushPostsANotificationThatOpensTheApp() throws Exception {
        signUp("aviso@correo.mx");
        requestService("BIENVENIDA");
        Application app = RuntimeEnvironment.getApplication();
        // Requesting a service must start NotificationService, checked as the next started
        // service. Robolectric only records startService, so the service is then created by hand
        // with setupService.
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Robolectric.setupService(NotificationService.class);
        // A Firebase message with a service_message key must post exactly one notification with
        // that text. Its content intent must open ActivityContainer, and the request screen's
        // waiting dialog must end up hidden.
        Solvobex.pusher.nativePusher().onMessageReceived(
                new RemoteMessage(Collections.singletonMap("service_message", "Tu quiker esta en camino")));
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Tu quiker esta en camino", shadowOf(posted.get(0)).getContentText());
        assertEquals(ActivityContainer.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        assertFalse(SolicitarServicioFragment.dialog.isShowing());
    }

    @Test
    public void notificationIntentsRouteByTheOrder() throws Exception {
        signUp("intents@correo.mx");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityContainer.class);
        // The action and the order extra pick the route. ORDER_CANCEL_ACTIVITY with
        // canceled_by_agent gives SolicitarServicio and a cancel notice, while status canceled
        // gives TipoServicio and an emptied orderId.
        launch(intent.setAction("ORDER_CANCEL_ACTIVITY").putExtra("order", "{\"status\":\"canceled_by_agent\"}"));
        waitForScreen("SolicitarServicio");
        assertTrue(notice().startsWith("El Quiker canceló el servicio"));
        // orderId is set to "5" first so that its clearing by the canceled intent can be seen.
        prefs("Solvobex").edit().putString("orderId", "5").commit();
        launch(intent.putExtra("order", "{\"status\":\"canceled\"}"));
        waitForScreen("TipoServicio");
        assertEquals("", prefs("Solvobex").getString("orderId", ""));
        // The same Intent object is reused, so putExtra replaces the earlier order extra.
        // ORDER_STATUS_ACTIVITY stores the order JSON as quikerPerfil exactly as sent.
        launch(intent.setAction("ORDER_STATUS_ACTIVITY").putExtra("order", "{\"id\":\"5\",\"status\":\"accepted\"}"));
        waitForScreen("TipoServicio");
        assertEquals("{\"id\":\"5\",\"status\":\"accepted\"}", prefs("Solvobex").getString("quikerPerfil", ""));
    }
}
