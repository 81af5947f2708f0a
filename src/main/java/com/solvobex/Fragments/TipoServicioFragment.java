/*
 * Builds the service-type screen. Each time its view is created, it blanks the stored comment,
 * promo code, service type, car details and address in their preferences files, with coordinates
 * reset to "0". It then dismisses QuickerCamino's waiting dialog if one exists, restores the
 * ActivityContainer header and installs a back-press listener. Tapping either image replaces the
 * container with OfertaServiciosFragment, passing 1 for lavadoImg and 2 for asistenciaImg.
 */
package com.solvobex.Fragments;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvobex.Activity.ActivityContainer;
import com.solvobex.R;
import com.solvobex.Utils.BaseBackPressedListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TipoServicioFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TipoServicioFragment extends Fragment implements View.OnClickListener
{
    View view;
    FragmentManager fragmentManager;
    ImageView asistencia, lavado;
    SharedPreferences perfil,preferencesAuto, preferencesService, preferencesCupon, preferencesComentarios,preferencesDireccion;
    SharedPreferences.Editor editorService,editorCupon,editorComentarios, editorLocation;

    public static TipoServicioFragment newInstance()
    {
        TipoServicioFragment fragment = new TipoServicioFragment();
        return fragment;
    }

    public TipoServicioFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.tipo_servicio_layout, container, false);
        fragmentManager = getFragmentManager();

        // The host activity supplies the preferences, and the casts below require it to be an
        // ActivityContainer.
        perfil = getActivity().getSharedPreferences("perfil", getActivity().MODE_PRIVATE);
        preferencesAuto = getActivity().getSharedPreferences("Auto", getActivity().MODE_PRIVATE);
        preferencesService = getActivity().getSharedPreferences("service", getActivity().MODE_PRIVATE);
        preferencesCupon = getActivity().getSharedPreferences("cupon", getActivity().MODE_PRIVATE);
        preferencesComentarios = getActivity().getSharedPreferences("comentarios", getActivity().MODE_PRIVATE);
        // Each blank value is committed synchronously; commit returns a success flag that is not
        // checked here.
        editorComentarios = preferencesComentarios.edit();
        editorComentarios.putString("preferencias", "").commit();
        editorCupon = preferencesCupon.edit();
        editorCupon.putString("codigo_promocional", "").commit();
        editorService = preferencesService.edit();
        editorService.putString("type_service","").commit();
        // Each car key gets its own editor and its own commit, so the five keys are written one at
        // a time rather than in one batch.
        preferencesAuto.edit().putString("id","").commit();
        preferencesAuto.edit().putString("Marca","").commit();
        preferencesAuto.edit().putString("Modelo","").commit();
        preferencesAuto.edit().putString("Placa","").commit();
        preferencesAuto.edit().putString("Color","").commit();
        preferencesDireccion = getActivity().getSharedPreferences("Direccion", getActivity().MODE_PRIVATE);
        editorLocation = preferencesDireccion.edit();
        // The address keys, unlike the car keys, are batched in one editor and written by the
        // single commit below. lat and lng are reset to the string "0", not an empty string.
        editorLocation.putString("lat","0");
        editorLocation.putString("lng", "0");
        editorLocation.putString("tag", "");
        editorLocation.commit();

        // dialogEspera is a static field of QuickerCamino, so it outlives that screen's instance;
        // the null check covers the case where none was ever set.
        if (QuickerCamino.dialogEspera != null)
        {
            QuickerCamino.dialogEspera.dismiss();
        }
        ((ActivityContainer) getActivity()).logo.setVisibility(View.VISIBLE);
        ((ActivityContainer) getActivity()).titleTxt.setText("");
        ActivityContainer.linearLayout.setVisibility(View.VISIBLE);


        asistencia = (ImageView)view.findViewById(R.id.asistenciaImg);
        lavado = (ImageView)view.findViewById(R.id.lavadoImg);
        asistencia.setOnClickListener(this);
        lavado.setOnClickListener(this);

        // This logs the Base64 of a "SHA" (SHA-1) digest of each signing certificate of
        // "com.solvobex". Base64.DEFAULT appends a newline. Any failure is only logged, and the view
        // is still returned.
        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(
                    "com.solvobex",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashKey = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.e("hash key", hashKey);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }

        ((ActivityContainer) getActivity()).setOnBackPressedListener(new BaseBackPressedListener(getActivity(),"Tiposervicio",fragmentManager));
        return view;
    }

    @Override
    public void onClick(View v)
    {
        // Any other view id does nothing.
        switch (v.getId())
        {
            case R.id.lavadoImg:
                // Both choices use the same "Ofertas" tag and differ only in the number passed to
                // newInstance; neither replace is added to the back stack.
                fragmentManager.beginTransaction().replace(R.id.container, OfertaServiciosFragment.newInstance(1), "Ofertas").commit();

                break;

            case R.id.asistenciaImg:
                fragmentManager.beginTransaction().replace(R.id.container, OfertaServiciosFragment.newInstance(2), "Ofertas").commit();
                break;
        }
    }
}
