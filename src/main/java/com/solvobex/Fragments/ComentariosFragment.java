/*
 * Collects free-text comments or preferences and, depending on the "type" argument, either sends
 * them to the server for an order or keeps them on the device. newInstance packs type and orderId
 * into the arguments and onCreate unpacks them. onCreateView then sets the shared activity title,
 * logs an Answers event and installs a back handler, all branching on type. onClick dispatches on
 * the same value: type 1 posts through QUServices and waits for successResponse, while any other
 * type saves to the "comentarios" preferences and moves on to the service-request screen.
 */
package com.solvobex.Fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.solvobex.Activity.ActivityContainer;
import com.solvobex.R;
import com.solvobex.Services.IResponseTask;
import com.solvobex.Services.QUServices;
import com.solvobex.Utils.BaseBackPressedListener;
import com.solvobex.Utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ComentariosFragment extends Fragment implements View.OnClickListener, IResponseTask<JSONObject, Error>{
    FragmentManager fragmentManager;
    View view;
    RelativeLayout comentarBtn;
    EditText comentariosTxt;
    SharedPreferences comentarios;
    SharedPreferences.Editor editorComentarios;
    Utils utils;
    SharedPreferences sesion;
    QUServices services;
    int type;
    String orderId;

    /**
     * Arguments are kept across fragment re-creation, so type and orderId survive it when passed
     * this way.
     */
    public static ComentariosFragment newInstance(int type,String orderId) {
        ComentariosFragment fragment = new ComentariosFragment();
        Bundle args = new Bundle();
        args.putInt("type",type);
        args.putString("orderId",orderId);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            orderId = getArguments().getString("orderId");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.comentarios_layout, container, false);
        fragmentManager = getFragmentManager();
        utils = new Utils(getActivity());
        services = new QUServices();
        comentariosTxt = (EditText) view.findViewById(R.id.comentariosTxt);
        comentarios = getActivity().getSharedPreferences("comentarios", getActivity().MODE_PRIVATE);
        sesion = getActivity().getSharedPreferences("sesion", getActivity().MODE_PRIVATE);
        ((ActivityContainer) getActivity()).titleTxt.setText("COMENTARIOS/PREFERENCIAS");
        ((ActivityContainer) getActivity()).logo.setVisibility(View.INVISIBLE);
        // Type 1 logs "Preferencias_Status" and leaves the field empty. Any other value logs
        // "Preferencias_Solicitud" and pre-fills the field with the saved "preferencias" text, so
        // someone returning here sees what they typed before.
        if(type == 1){
            Answers.getInstance().logCustom(new CustomEvent("Preferencias_Status"));
            ((ActivityContainer) getActivity()).setOnBackPressedListener(new BaseBackPressedListener(getActivity(),"Comentarios",fragmentManager));
        }else{
            Answers.getInstance().logCustom(new CustomEvent("Preferencias_Solicitud"));
            if(!comentarios.getString("preferencias","").equals("")){
                comentariosTxt.setText(comentarios.getString("preferencias",""));
            }

            ((ActivityContainer) getActivity()).setOnBackPressedListener(new BaseBackPressedListener(getActivity(),"AgregarAuto",fragmentManager));
        }
        comentarBtn = (RelativeLayout) view.findViewById(R.id.comentarBtn);
        comentarBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Empty input reaches neither path; a dialog asks the user to try again instead.
        if(!comentariosTxt.getText().toString().equals("")){
            if(type == 1){
                try {
                    // Sends the text, orderId and the stored "access_token", with this fragment as
                    // the callback, so the reply arrives later in successResponse. A JSONException
                    // thrown by the call is only logged, and the user sees nothing.
                    services.enviarPreferencias(this,getActivity(),true,comentariosTxt.getText().toString(),orderId,sesion.getString("access_token",""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                editorComentarios = comentarios.edit();
                editorComentarios.putString("preferencias",comentariosTxt.getText().toString());
                // commit writes synchronously, so the text is stored before this screen is
                // replaced by SolicitarServicioFragment.
                editorComentarios.commit();
                fragmentManager.beginTransaction().replace(R.id.container, SolicitarServicioFragment.newInstance("",""), "SolicitarServicio").commit();
            }

        }else{
            utils.showDialog(getActivity(), "Aún no has introducido comentarios, por favor intentalo nuevamente");
        }

    }

    @Override
    public void successResponse(JSONObject response, Services service) {
        switch (service){
            case enviarPreferencias:
                try {
                    // Only a body code of 200 moves on to QuickerCamino and shows the
                    // confirmation. Any other code leaves the user here with no message, and a
                    // missing "code" key is caught below and logged.
                    if(response.getInt("code") == 200){
                        fragmentManager.beginTransaction().replace(R.id.container, QuickerCamino.newInstance(), "QuickerCamino").commit();
                        utils.showDialog(getActivity(),"Tus comentarios se han enviado");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void errorResponse(JSONObject response, Services service) {

    }
}
