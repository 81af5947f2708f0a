/*
 * Presents the same two service categories as a tappable list instead of fixed tiles. onCreateView
 * builds three SubTipo entries for category 1 or 2, each with a title, description, id and English
 * service key. It hands them, with the screen height, to SubTipoAdapter. Tapping a row logs an
 * analytics event and replaces this fragment with SolicitarServicioFragment, passing that row's
 * English name as the service type. The category arrives through the newInstance arguments, and
 * the host must be an ActivityContainer because its toolbar and back-press listener are set
 * directly.
 */
package com.solvobex.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.solvobex.Activity.ActivityContainer;
import com.solvobex.Adapters.SubTipoAdapter;
import com.solvobex.Models.SubTipo;
import com.solvobex.R;
import com.solvobex.Utils.BaseBackPressedListener;

import java.util.ArrayList;

public class OfertaServiciosFragment2 extends Fragment implements View.OnClickListener{

    /**
     * Same key is written by newInstance and read in onCreate.
     */
    private static final String ARG_PARAM = "tipoServicio";
    String service_type;
    int tipoServicio;
    ListView listServ;
    /**
     * Rebuilt on each onCreateView. The click listener reads it by position, so its order defines
     * which row maps to which service.
     */
    ArrayList<SubTipo> arraySubTipo;

    SubTipoAdapter subTipoAdapter;

    View view;
    FragmentManager fragmentManager;


    public OfertaServiciosFragment2() {
    }
    public static OfertaServiciosFragment2 newInstance(int tipoServicio) {
        OfertaServiciosFragment2 fragment = new OfertaServiciosFragment2();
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
        view = inflater.inflate(R.layout.tipo_servi_fragment, container, false);

        fragmentManager = getFragmentManager();

        ((ActivityContainer)getActivity()).logo.setVisibility(View.VISIBLE);
        ((ActivityContainer)getActivity()).titleTxt.setText("");

        listServ = (ListView) view.findViewById(R.id.listServ);



        // Values other than 1 or 2 assign no list, so arraySubTipo keeps its previous value, which
        // is null on first creation.
        switch (tipoServicio){
            case 1:
            {
                arraySubTipo = new ArrayList<SubTipo>();
                SubTipo item1 = new SubTipo();
                item1.setContenido("Lavado de carrocer\u00eda, abrillantado y aplicaci\u00f3n de protecci\u00f3n de platicos");
                // Ids run 1 to 3 here and 4 to 6 in the assistance branch, so they never repeat
                // across the two categories.
                item1.setId(1);
                item1.setTitulo("SOLO EXTERIOR");
                // The English name is what gets sent on as the service type. It is the same string
                // OfertaServiciosFragment sends for the matching tile.
                item1.setEnglishName("CarwashOutside");
                arraySubTipo.add(item1);

                SubTipo item2 = new SubTipo();
                item2.setContenido("Lavado de carrocer\u00eda, abrillantado, aplicaci\u00f3n de protecci\u00f3n de plasticos y aspirado");
                item2.setId(2);
                item2.setTitulo("EXTERIOR E INTERIOR");
                item2.setEnglishName("CarwashOutsideInside");
                arraySubTipo.add(item2);

                SubTipo item3 = new SubTipo();
                item3.setContenido("Lavado de carroceria, abrillantado, aplicaci\u00f3n de plasticos, pulido, encerado y aspirado");
                item3.setId(3);
                item3.setTitulo("PULIDO Y ENCERADO");
                item3.setEnglishName("CarwashOutsideInsideMotor");
                arraySubTipo.add(item3);
                break;
            }
            case 2:
            {
                arraySubTipo = new ArrayList<SubTipo>();
                SubTipo item1 = new SubTipo();
                item1.setContenido("Evaluaremos si es posible reparar tu llanta en el lugar del incidente, si no, te ayudamos a cambiarla");
                item1.setId(4);
                item1.setTitulo("SE ME PONCHO LA LLANTA");
                item1.setEnglishName("RoadsideAssistanceTireChange");
                arraySubTipo.add(item1);

                SubTipo item2 = new SubTipo();
                item2.setContenido("Te llevamos una bateria y cables para pasrte corriente a tu auto");
                item2.setId(5);
                item2.setTitulo("ME QUEDE SIN BATERIA");
                item2.setEnglishName("RoadsideAssistanceBatteryRecharge");
                arraySubTipo.add(item2);

                SubTipo item3 = new SubTipo();
                item3.setContenido("Te llevamos un gal\u00f3n de gasolina verde, lo suficiente para llegar a la proxima gasolinera");
                item3.setId(6);
                item3.setTitulo("ME QUEDE SIN GASOLINA");
                item3.setEnglishName("RoadsideAssistanceGasoline");
                arraySubTipo.add(item3);
                break;
            }
        }

        // Height in pixels of the default display, read through the activity's window manager and
        // handed to the adapter.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int height = display.getHeight();

        subTipoAdapter = new SubTipoAdapter(getActivity(), arraySubTipo, height);
        listServ.setAdapter(subTipoAdapter);

        listServ.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position is used directly as an index into arraySubTipo, the list the adapter
                // was built from.
                SubTipo serv = arraySubTipo.get(position);

                Answers.getInstance().logCustom(new CustomEvent("Vista_Orden"));
                // The row's English name becomes the service type, and the second argument is an
                // empty string, as in OfertaServiciosFragment.
                fragmentManager.beginTransaction().replace(R.id.container, SolicitarServicioFragment.newInstance(serv.getEnglishName(), ""), "SolicitarServicio").commit();
            }
        });


        ((ActivityContainer)getActivity()).setOnBackPressedListener(new BaseBackPressedListener(getActivity(), "Oferta", fragmentManager));

        return view;
    }

    @Override
    public void onClick(View v) {


    }
}
