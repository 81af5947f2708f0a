/*
 * Shows a three-option menu for one of two service categories, chosen by the integer given to
 * newInstance and read back in onCreate. onCreateView inflates the layout and fills the header,
 * labels, icons and background colour for that category. It also adjusts the host
 * ActivityContainer's toolbar and registers a back-press handler. onClick maps the tapped tile and
 * the category to a service-type string, logs an analytics event and swaps
 * SolicitarServicioFragment into the activity's container. The category must be set before the
 * view is built, and both methods cast the host activity to ActivityContainer.
 */
package com.solvobex.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.solvobex.Activity.ActivityContainer;
import com.solvobex.R;
import com.solvobex.Utils.BaseBackPressedListener;

public class OfertaServiciosFragment extends Fragment implements View.OnClickListener{

    /**
     * Bundle key written by newInstance and read by onCreate; both must use the same key for the
     * category to reach the fragment.
     */
    private static final String ARG_PARAM = "tipoServicio";

    /**
     * Category: 1 selects car wash options and 2 selects roadside assistance. It stays 0 when no
     * arguments exist, and then neither switch branch runs.
     */
    int tipoServicio;

    LinearLayout containerLayout;
    ImageView relativeTipo1;
    ImageView relativeTipo2;
    ImageView relativeTipo3;
    ImageView tipoLavadoImg;
    TextView inside1;
    TextView inside2;
    TextView inside3;
    TextView tipo1Txt;
    TextView tipo2Txt;
    TextView tipo3Txt;
    TextView tipoServicioTxt;

    View view;
    FragmentManager fragmentManager;


    public OfertaServiciosFragment() {
    }
    /**
     * The category is passed through arguments rather than a constructor parameter because the
     * framework recreates fragments through the empty constructor and restores only the Bundle.
     */
    public static OfertaServiciosFragment newInstance(int tipoServicio) {
        OfertaServiciosFragment fragment = new OfertaServiciosFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM, tipoServicio);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tipoServicio = getArguments().getInt(ARG_PARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.oferta_servicios_layout, container, false);

        // Kept in a field so onClick can later replace this fragment in the same container.
        fragmentManager = getFragmentManager();

        tipoServicioTxt = (TextView) view.findViewById(R.id.tipoServicioTxt);
        tipo1Txt = (TextView) view.findViewById(R.id.tipoTxt1);
        tipo2Txt = (TextView) view.findViewById(R.id.tipoTxt2);
        tipo3Txt = (TextView) view.findViewById(R.id.tipoTxt3);

        ((ActivityContainer)getActivity()).logo.setVisibility(View.VISIBLE);
        ((ActivityContainer)getActivity()).titleTxt.setText("");

        containerLayout = (LinearLayout) view.findViewById(R.id.container_layout);

        relativeTipo1 = (ImageView) view.findViewById(R.id.relativeTipo1);
        relativeTipo2 = (ImageView) view.findViewById(R.id.relativeTipo2);
        relativeTipo3 = (ImageView) view.findViewById(R.id.relativeTipo3);

        // All three tiles share this fragment's onClick, which tells them apart by view id.
        relativeTipo1.setOnClickListener(this);
        relativeTipo2.setOnClickListener(this);
        relativeTipo3.setOnClickListener(this);

        tipoLavadoImg = (ImageView) view.findViewById(R.id.tipoLavadoImg);

        // Any value other than 1 or 2 leaves the layout's default texts, images and background
        // untouched.
        switch (tipoServicio){
            case 1:
            {
                tipoLavadoImg.setImageResource(R.drawable.car_lavado);
                tipoServicioTxt.setText("ELIJE EL TIPO DE LAVADO");
                tipo1Txt.setText("SOLO EXTERIOR");
                tipo2Txt.setText("EXTERIOR E INTERIOR");
                tipo3Txt.setText("PULIDO Y ENCERADO");

                // The background colour marks the category. It is resolved through getActivity(),
                // which is attached while the view is being created.
                containerLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.colorButton));
                relativeTipo1.setImageResource(R.drawable.exterior);
                relativeTipo2.setImageResource(R.drawable.extint);
                relativeTipo3.setImageResource(R.drawable.motor);
                break;
            }
            case 2:
            {
                tipoLavadoImg.setImageResource(R.drawable.car_serv);
                tipoServicioTxt.setText("ELIJE EL TIPO DE ASISTENCIA");
                tipo1Txt.setText("SE ME PONCHO LA LLANTA");
                tipo2Txt.setText("ME QUEDE SIN BATERIA");
                tipo3Txt.setText("ME QUEDE SIN GASOLINA");

                containerLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.amarillo_vial));
                relativeTipo1.setImageResource(R.drawable.llanta);
                relativeTipo2.setImageResource(R.drawable.recarga);
                relativeTipo3.setImageResource(R.drawable.gasolina);
                break;
            }
        }


        ((ActivityContainer)getActivity()).setOnBackPressedListener(new BaseBackPressedListener(getActivity(), "Oferta", fragmentManager));

        return view;
    }

    @Override
    public void onClick(View v) {

        // Stays empty when tipoServicio is neither 1 nor 2, so the next fragment then receives an
        // empty service type.
        String service_type = "";

        // The tile id picks the option and tipoServicio picks the category. For example, tapping
        // relativeTipo2 with tipoServicio 2 gives "RoadsideAssistanceBatteryRecharge", and with
        // tipoServicio 1 it gives "CarwashOutsideInside".
        switch (v.getId()){
            case R.id.relativeTipo1:
            {
                switch (tipoServicio){
                    case 1: {
                        service_type = "CarwashOutside";
                        break;
                    }
                    case 2: {
                        service_type = "RoadsideAssistanceTireChange";
                        break;
                    }
                }

                // The same event name is logged for every tile, so analytics count openings of the
                // order screen, not which option was chosen.
                Answers.getInstance().logCustom(new CustomEvent("Vista_Orden"));
                // replace removes this fragment from R.id.container. No addToBackStack call is
                // made, so the transaction adds no back-stack entry.
                fragmentManager.beginTransaction().replace(R.id.container, SolicitarServicioFragment.newInstance(service_type, ""), "SolicitarServicio").commit();

            }break;

            case R.id.relativeTipo2:
            {
                switch (tipoServicio){
                    case 1: {
                        service_type = "CarwashOutsideInside";
                        break;
                    }
                    case 2: {
                        service_type = "RoadsideAssistanceBatteryRecharge";
                        break;
                    }
                }

                Answers.getInstance().logCustom(new CustomEvent("Vista_Orden"));
                fragmentManager.beginTransaction().replace(R.id.container, SolicitarServicioFragment.newInstance(service_type, ""), "SolicitarServicio").commit();
            }break;

            case R.id.relativeTipo3:
            {
                switch (tipoServicio){
                    case 1: {
                        service_type = "CarwashOutsideInsideMotor";
                        break;
                    }
                    case 2: {
                        service_type = "RoadsideAssistanceGasoline";
                        break;
                    }
                }

                Answers.getInstance().logCustom(new CustomEvent("Vista_Orden"));
                fragmentManager.beginTransaction().replace(R.id.container, SolicitarServicioFragment.newInstance(service_type, ""), "SolicitarServicio").commit();
            } break;
        }
    }
}
