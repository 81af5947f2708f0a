/*
 * Displays a read-only profile card for the QuikerPerfil passed to newInstance: the full name, a
 * star rating and a picture loaded with Picasso. The object travels as a Serializable in the
 * arguments Bundle and is read back in onCreate, so onCreateView needs it to be present.
 */
package com.solvobex.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solvobex.Models.QuikerPerfil;
import com.solvobex.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class PerfilQuickerFragment extends Fragment {


    View view;
    CircleImageView perfilImg;
    TextView nombreQuiker;

    FragmentManager fragmentManager;

    QuikerPerfil quikerPerfil;
    RatingBar rbRating;

    ProgressBar progressLoad;


    /**
     * Key shared by newInstance and onCreate for the serialized profile.
     */
    private static final String ARG_PARAM = "quikerPerfil";


    public PerfilQuickerFragment() {
    }

    public static PerfilQuickerFragment newInstance(QuikerPerfil quikerPerfil) {
        PerfilQuickerFragment fragment = new PerfilQuickerFragment();
        Bundle args = new Bundle();
        // putSerializable requires QuikerPerfil to be Serializable. After the fragment is
        // recreated it works on the copy restored from the Bundle.
        args.putSerializable(ARG_PARAM, quikerPerfil);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            quikerPerfil = (QuikerPerfil) getArguments().getSerializable(ARG_PARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.perfil_quiker_layout, container, false);
        fragmentManager = getFragmentManager();


        nombreQuiker = (TextView) view.findViewById(R.id.nombreTxt);

        rbRating = (RatingBar) view.findViewById(R.id.rating_rb_client_rating);
        // getScore must hold a whole number. For example, "4" gives four stars, while "4.5" or
        // null makes Integer.parseInt throw and the view is never returned.
        rbRating.setRating(Integer.parseInt(quikerPerfil.getScore()));

        nombreQuiker.setText(quikerPerfil.getNombre() + " " +quikerPerfil.getApellido());

        progressLoad = (ProgressBar) view.findViewById(R.id.progressLoad);

        perfilImg = (CircleImageView) view.findViewById(R.id.perfiImg);


        // The spinner is hidden only in onSuccess; a failed load leaves it showing over the
        // picture.
        progressLoad.setVisibility(View.VISIBLE);
        Picasso.with(getActivity()).load(quikerPerfil.getUrlImagen()).into(perfilImg, new Callback() {
            @Override
            public void onSuccess() {
                progressLoad.setVisibility(View.GONE);
            }

            @Override
            public void onError() {

            }
        });
        return view;
    }
}
