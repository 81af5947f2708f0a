/*
 * Covers the account flows against the backend: creating an account, logging in from the intro
 * with a wrong and then a right password, and the profile screen's links and logout. It checks the
 * notices shown and what is stored in the "sesion" and "perfil" preferences.
 */
package com.solvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.solvobex.Fragments.PerfilFragment;

import org.json.JSONObject;
import org.junit.Test;

public class LoginTest extends AppTestBase {

    @Test
    public void aNewAccountLandsLoggedInUnlessTheDataIsMissingOrTaken() throws Exception {
        launch();
        tap(R.id.crearBtn);
        waitForScreen("Crear");
        type(R.id.emailTxt, "nueva@correo.mx");
        // Only the email is filled, so the notice lists the four other missing fields in form
        // order; it appears without waiting, before any server call.
        tap(R.id.crearBtn);
        assertEquals("Aún hay datos faltantes: \n\n Nombre\n Apellido\n Teléfono\n Contraseña", notice());

        // The first attempt never reached the server, so this email is still free.
        signUp("nueva@correo.mx");
        assertFalse(prefs("sesion").getString("access_token", "").isEmpty());
        assertEquals("nueva@correo.mx", new JSONObject(prefs("perfil").getString("perfilJson", "")).getString("email"));

        // Only the session is cleared, so the next launch is logged out while the account stays on
        // the backend, which then rejects the same email.
        prefs("sesion").edit().clear().commit();
        launch();
        tap(R.id.crearBtn);
        waitForScreen("Crear");
        type(R.id.nombreTxt, "Otra");
        type(R.id.apellidoTxt, "Persona");
        type(R.id.emailTxt, "nueva@correo.mx");
        type(R.id.telefonoTxt, "5587654321");
        type(R.id.passwordTxt, "otra");
        tap(R.id.crearBtn);
        waitFor(() -> notice().equals("Ya existe una cuenta con ese correo"));
    }

    @Test
    public void logInFromTheIntroStoresTokenAndProfile() throws Exception {
        signUp("entra@correo.mx");
        prefs("sesion").edit().clear().commit();
        prefs("perfil").edit().clear().commit();
        launch();
        waitForScreen("LoginIntro");
        tap(R.id.loginBtn);
        waitForScreen("Login");
        type(R.id.emailTxt, "entra@correo.mx");
        tap(R.id.loginBtn);
        // Without a password the check is local, so the notice appears at once.
        assertEquals("Introduce tu correo y tu contraseña", notice());
        // This is not the "secreta" password that signUp used, so the server refuses it.
        type(R.id.passwordTxt, "otra");
        tap(R.id.loginBtn);
        waitFor(() -> notice().equals("El correo o la contraseña son incorrectos"));
        type(R.id.passwordTxt, "secreta");
        tap(R.id.loginBtn);
        waitForScreen("TipoServicio");
        assertFalse(prefs("sesion").getString("access_token", "").isEmpty());
        // The server's profile JSON stores the first name under "first_name".
        assertEquals("Lucía", new JSONObject(prefs("perfil").getString("perfilJson", "")).getString("first_name"));
    }

    @Test
    public void theProfileShowsTheStoredProfileOpensItsListsAndLogsOut() throws Exception {
        signUp("perfil@correo.mx");
        tap(R.id.perfilBtn);
        waitFor(() -> shown() instanceof PerfilFragment && shown().isResumed());
        assertEquals("Lucía Ramos", text(R.id.nombreTxt));
        assertEquals("5512345678", text(R.id.telefonoTxt));
        assertEquals("perfil@correo.mx", text(R.id.correoTxt));
        tap(R.id.relativeAutos);
        waitForScreen("ListaAutos");
        tap(R.id.perfilBtn);
        waitFor(() -> shown() instanceof PerfilFragment && shown().isResumed());
        tap(R.id.relativeDirecciones);
        waitForScreen("ListaDirecciones");
        tap(R.id.perfilBtn);
        waitFor(() -> shown() instanceof PerfilFragment && shown().isResumed());
        tap(R.id.relativeCerrar);
        waitForScreen("Login");
        // The default "x" tells a removed key apart from one set to "": logout leaves the token
        // key holding an empty string.
        assertEquals("", prefs("sesion").getString("access_token", "x"));
    }
}
