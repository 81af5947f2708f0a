/*
 * Shows the assigned agent's photo and name and lets the user call or text that agent.
 * onCreateView binds the views and builds a QuikerPerfil with parseQuickerInfo from the profile
 * JSON in preferences. It uses that profile for the Picasso image load and the name label, and
 * keeps it in a field for onClick. Both buttons share this fragment as their listener; onClick
 * picks the action by view id, logs an Answers event tagged with the contact kind and starts an
 * activity with the agent's phone number.
 */
package com.solvobex.Fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.solvobex.Activity.ActivityContainer;
import com.solvobex.Models.QuikerPerfil;
import com.solvobex.R;
import com.solvobex.Utils.BaseBackPressedListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactarQuiker extends Fragment implements View.OnClickListener {
    FragmentManager fragmentManager;
    View view;
    RelativeLayout llamadaBtn;
    RelativeLayout mensajeBtn;
    SharedPreferences quiker;
    ProgressBar progressLoad;
    CircleImageView perfilImg;
    TextView nombreTxt;
    /**
     * Assigned by parseQuickerInfo in onCreateView before the button listeners are attached, so
     * onClick always finds it set.
     */
    QuikerPerfil quikerPerfil;
    public static ContactarQuiker newInstance() {
        ContactarQuiker fragment = new ContactarQuiker();
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.contactar_quiker_layout, container, false);
        fragmentManager = getFragmentManager();
        // The "Solvobex" preferences hold both the "quikerPerfil" JSON and the "fromPush" flag read
        // by parseQuickerInfo.
        quiker = getActivity().getSharedPreferences("Solvobex", getActivity().MODE_PRIVATE);
        ((ActivityContainer) getActivity()).titleTxt.setText("BUSCAR QUIKER");
        ((ActivityContainer) getActivity()).logo.setVisibility(View.INVISIBLE);
        llamadaBtn = (RelativeLayout) view.findViewById(R.id.llamadaBtn);
        mensajeBtn = (RelativeLayout) view.findViewById(R.id.mensajeBtn);
        perfilImg = (CircleImageView) view.findViewById(R.id.perfiImg);
        progressLoad= (ProgressBar) view.findViewById(R.id.progressLoad);
        nombreTxt = (TextView) view.findViewById(R.id.nombreTxt);
        quikerPerfil = parseQuickerInfo();
        llamadaBtn.setOnClickListener(this);
        mensajeBtn.setOnClickListener(this);
        // The spinner is hidden only once the photo has loaded. The address comes from
        // "picture_url", which stays unset if parsing stopped at first_name, last_name, score or
        // gender.
        Picasso.with(getActivity()).load(quikerPerfil.getUrlImagen()).into(perfilImg, new Callback() {
            @Override
            public void onSuccess() {
                progressLoad.setVisibility(View.GONE);
            }

            @Override
            public void onError() {

            }
        });
        nombreTxt.setText(quikerPerfil.getNombre()+" "+quikerPerfil.getApellido());
        ((ActivityContainer) getActivity()).setOnBackPressedListener(new BaseBackPressedListener(getActivity(),"Comentarios",fragmentManager));
        return view;
    }

    /**
     * With "fromPush" == "1", "assignation" is at the top level; otherwise it is nested under
     * "order". A missing key stops parsing at that point, so fields set before it keep their
     * values and the rest stay unset.
     */
    public QuikerPerfil parseQuickerInfo(){
        QuikerPerfil quikerPerfil = new QuikerPerfil();
        String message = quiker.getString("quikerPerfil","");
        JSONObject object;
        JSONObject agentObject;
        String push = quiker.getString("fromPush","");
        try {
            // Stored text that is not valid JSON throws here, before any field is set, so the
            // method returns an empty profile rather than null.
            object = new JSONObject(message);
            if(push.equals("1")){
                agentObject = object.getJSONObject("assignation").getJSONObject("agent");
            }else{
                agentObject = object.getJSONObject("order").getJSONObject("assignation").getJSONObject("agent");
            }
            quikerPerfil.setNombre(agentObject.getString("first_name"));
            quikerPerfil.setApellido(agentObject.getString("last_name"));
            quikerPerfil.setScore(agentObject.getString("score"));
            quikerPerfil.setGenero(agentObject.getString("gender"));
            quikerPerfil.setUrlImagen(agentObject.getString("picture_url"));
            // Phone is read sixth, so a profile missing any of the five keys above has no phone
            // either, and onClick then returns without acting.
            quikerPerfil.setTelefono(agentObject.getString("phone"));
            quikerPerfil.setActivo(agentObject.getString("active"));
            quikerPerfil.setId(agentObject.getString("id"));
            quikerPerfil.setType(agentObject.getString("type"));
            quikerPerfil.setEmail(agentObject.getString("email"));
            quikerPerfil.setFacebook_id(agentObject.getString("facebook_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return quikerPerfil;
    }

    @Override
    public void onClick(View view) {
        // Without a parsed phone there is no one to call or text.
        if (quikerPerfil.getTelefono() == null) {
            return;
        }
        // Dispatch is by view id, and only the two buttons registered in onCreateView lead to an
        // action.
        switch(view.getId()) {
            case R.id.llamadaBtn:
                // ACTION_DIAL opens the dialer with the number filled in and leaves placing the
                // call to the user. Uri.fromParts encodes the number as the scheme-specific part
                // of a tel URI.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel",quikerPerfil.getTelefono(), null));
                Answers.getInstance().logCustom(new CustomEvent("Contactar_Agente")
                        .putCustomAttribute("Tipo_Contacto", "Llamada"));
                startActivity(intent);
                break;
            case R.id.mensajeBtn:
                // The smsto scheme with ACTION_SENDTO targets messaging apps. Unlike the dial
                // case, here the number is joined straight into the URI string.
                Uri uri = Uri.parse("smsto:"+quikerPerfil.getTelefono());
                Intent smsIntent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
                Answers.getInstance().logCustom(new CustomEvent("Contactar_Agente")
                        .putCustomAttribute("Tipo_Contacto", "SMS"));
                // An empty "sms_body" extra opens the message composer with no prefilled text.
                smsIntent.putExtra("sms_body", "");
                startActivity(smsIntent);
                break;
        }
    }
}
