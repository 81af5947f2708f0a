/*
 * Callback contract for network requests: the caller receives either a response object or an error
 * object, each tagged with the Services constant that names the request that produced it.
 */
package com.solvobex.Services;

import org.json.JSONObject;

public interface IResponseTask<T, L> {
    void successResponse(T response, Services service);

    void errorResponse(JSONObject errorResult, Services service);

    public enum Services {
        obtenerRuta,
        obtenerPerfil,
        login,
        nuevoServicio,
        perfil,
        enviarPreferencias,
        datosServicio,
        crearCuenta,
        calificarQuiker,
        cancelarServicio,
        aceptarCancelar,
        registrarToken,
        ultimoServicio,
    }
}
