/*
 * Decides what a back press does from the fragment tag given at construction: either a
 * confirmation dialog that finishes the activity, or a swap of the fragment in R.id.container
 * through the given FragmentManager. The "SolicitarServicio" branch also clears the saved service
 * type, vehicle fields and location in three SharedPreferences files before showing the
 * service-type screen again. Tags without their own case get the same exit dialog as
 * "TipoServicio".
 */
package com.solvobex.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solvobex.Activity.ActivityContainer;
import com.solvobex.Fragments.LoginIntroFragment;
import com.solvobex.Fragments.PerfilFragment;
import com.solvobex.Fragments.QuickerCamino;
import com.solvobex.Fragments.SolicitarServicioFragment;
import com.solvobex.Fragments.TipoServicioFragment;
import com.solvobex.Models.Autos;
import com.solvobex.R;

public class BaseBackPressedListener implements OnBackPressedListener {
    Autos autos;
    /**
     * These preference handles are set only inside the "SolicitarServicio" branch and are
     * reassigned on each such back press.
     */
    SharedPreferences.Editor editorService;
    SharedPreferences preferencesAuto;
    SharedPreferences.Editor editorLocation;
    SharedPreferences preferencesDireccion;
    SharedPreferences preferencesService;

    private final Activity activity;
    /**
     * Final, so the branch taken never changes for this object; a different screen needs a new
     * listener built with its own tag.
     */
    private final String fragmentTag;
    FragmentManager fragmentManager;

    public BaseBackPressedListener(Activity activity, String fragmentTag, FragmentManager fragmentManager) {
        this.activity = activity;
        this.fragmentTag = fragmentTag;
        this.fragmentManager=fragmentManager;
    }

    @Override
    public void doBack(){
        // A switch on a String compares with equals, so tags must match exactly, including the
        // spaces in "Lista Autos" and "Lista Direcciones"; a null tag throws NullPointerException
        // before any case is checked.
        switch (fragmentTag){
            case "TipoServicio":
                // Cancelar only dismisses the dialog; Aceptar dismisses it and then finishes the
                // activity, so leaving always needs the user's confirmation.
                new MaterialDialog.Builder(activity)
                        .title("AVISO")
                        .content("¿Deseas salir de la aplicación?")
                        .negativeText("Cancelar")
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .positiveText("Aceptar")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                activity.finish();
                            }
                        })
                        .show();
                break;
            case "SolicitarServicio":
                //SOLICITAR SERVICIO BACK..
                ActivityContainer.linearLayout.setVisibility(View.VISIBLE);

                preferencesAuto = activity.getSharedPreferences("Auto", Context.MODE_PRIVATE);
                preferencesService = activity.getSharedPreferences("service", Context.MODE_PRIVATE);

                editorService = preferencesService.edit();
                // commit writes synchronously, so the empty service type is stored before the
                // fragment swap below runs.
                editorService.putString("type_service", "").commit();

                // Each edit() makes a new editor that is committed on its own, so these four
                // fields are written in four separate synchronous writes.
                preferencesAuto.edit().putString("Marca", "").commit();
                preferencesAuto.edit().putString("Modelo", "").commit();
                preferencesAuto.edit().putString("Placa", "").commit();
                preferencesAuto.edit().putString("Color", "").commit();

                preferencesDireccion = activity.getSharedPreferences("Direccion", Context.MODE_PRIVATE);
                editorLocation = preferencesDireccion.edit();
                // Latitude and longitude are reset to the string "0" rather than removed, so
                // readers find "0" instead of a missing key; the three puts are saved together by
                // the single commit below.
                editorLocation.putString("lat", "0");
                editorLocation.putString("lng", "0");
                editorLocation.putString("tag", "");
                editorLocation.commit();


                // commitAllowingStateLoss lets the swap run even after the activity has saved its
                // state, but the change can then be lost if that saved state is restored.
                fragmentManager.beginTransaction()
                        .replace(R.id.container, TipoServicioFragment.newInstance(), "TipoServicio")
                        .commitAllowingStateLoss();
                break;
            // Returns to the same service-type screen as the branch above but leaves every saved
            // preference as it is.
            case "Oferta":
                ActivityContainer.linearLayout.setVisibility(View.VISIBLE);

                fragmentManager.beginTransaction()
                        .replace(R.id.container, TipoServicioFragment.newInstance(),"TipoServicio")
                        .commitAllowingStateLoss();
                break;
            case "Crear":

                // Plain commit throws IllegalStateException if it runs after the activity has
                // saved its state, unlike the two branches above.
                fragmentManager.beginTransaction()
                        .replace(R.id.container, LoginIntroFragment.newInstance(),"LoginIntro")
                        .commit();
                break;
            case "Login":
                //LOGIN BACK
                fragmentManager.beginTransaction()
                        .replace(R.id.container, LoginIntroFragment.newInstance(),"LoginIntro")
                        .commit();

                break;
            // Both this tag and "Comentarios" go back to a new QuickerCamino fragment.
            case "ContactarQuiker":
                fragmentManager.beginTransaction()
                        .replace(R.id.container, QuickerCamino.newInstance(),"QuickerCamino")
                        .commit();
                break;
            case "Comentarios":
                fragmentManager.beginTransaction()
                        .replace(R.id.container, QuickerCamino.newInstance(),"QuickerCamino")
                        .commit();
                break;
            // Both vehicle screens return to a SolicitarServicioFragment built with two empty
            // strings, registered under the "SolicitarServicio" tag handled above.
            case "AgregarAuto":
                //AGREGAR AUTOMOVIL BACK..
                fragmentManager.beginTransaction()
                        .replace(R.id.container, SolicitarServicioFragment.newInstance("",""), "SolicitarServicio")
                        .commit();
                break;
            case "Lista Autos":
                //LISTA DE AUTOMOVILES BACK..
                fragmentManager.beginTransaction()
                        .replace(R.id.container, SolicitarServicioFragment.newInstance("",""), "SolicitarServicio")
                        .commit();
                break;
            case "Lista Direcciones":
                //LISTA DE DIRECCIONES BACK..
                fragmentManager.beginTransaction()
                        .replace(R.id.container, PerfilFragment.newInstance(), "Perfil")
                        .commit();
                break;
            // Any other tag, such as "LoginIntro" or "QuickerCamino", gets the same exit dialog as
            // "TipoServicio".
            default:
                new MaterialDialog.Builder(activity)
                        .title("AVISO")
                        .content("¿Deseas salir de la aplicación?")
                        .negativeText("Cancelar")
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .positiveText("Aceptar")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                activity.finish();
                            }
                        })
                        .show();
        }

    }
}
