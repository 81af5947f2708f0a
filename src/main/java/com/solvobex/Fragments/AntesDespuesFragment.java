/*
 * Shows the assigned agent's name and photo, taken from a profile JSON in the "Solvobex"
 * preferences, above a vertical list of before-and-after photo pairs. onCreateView binds the
 * views, fills the header through parsePerfil, builds the list with loadArray and hands it to
 * AntesDespuesAdapter under a LinearLayoutManager. The views and the preferences handle must be
 * set before parsePerfil runs, because that method reads from the handle and writes straight into
 * nombreTxt, perfilImg and progressLoad.
 */
package com.solvobex.Fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvobex.Adapters.AntesDespuesAdapter;
import com.solvobex.Models.AntesDespues;
import com.solvobex.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AntesDespuesFragment extends Fragment {
    FragmentManager fragmentManager;
    View view;
    ProgressBar progressLoad;
    CircleImageView perfilImg;
    TextView nombreTxt;
    RelativeLayout relativeList;
    SharedPreferences quiker;
    RecyclerView picturesList;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter antesDespuesAdapter;
    /**
     * Holds the list returned by loadArray; the adapter is built from this same reference.
     */
    ArrayList<AntesDespues> antesDespuesArrayList;
    public static AntesDespuesFragment newInstance() {
        AntesDespuesFragment fragment = new AntesDespuesFragment();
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
        view = inflater.inflate(R.layout.antes_despues_layout, container, false);
        fragmentManager = getFragmentManager();
        progressLoad = (ProgressBar) view.findViewById(R.id.progressLoad);
        perfilImg = (CircleImageView) view.findViewById(R.id.perfiImg);
        nombreTxt = (TextView) view.findViewById(R.id.nombreTxt);
        relativeList = (RelativeLayout) view.findViewById(R.id.relativeList);
        picturesList = (RecyclerView) view.findViewById(R.id.picturesList);
        // Opened before parsePerfil because that method reads "quikerPerfil" and "fromPush"
        // through this handle.
        quiker = getActivity().getSharedPreferences("Solvobex", getActivity().MODE_PRIVATE);
        parsePerfil();
        antesDespuesArrayList = loadArray();
        // The RecyclerView lays out nothing without a layout manager; a LinearLayoutManager stacks
        // the pairs in one vertical column.
        mLayoutManager = new LinearLayoutManager(getActivity());
        picturesList.setLayoutManager(mLayoutManager);
        antesDespuesAdapter = new AntesDespuesAdapter(antesDespuesArrayList, getActivity());
        picturesList.setAdapter(antesDespuesAdapter);
        return view;
    }

    /**
     * Fills the header from the stored profile. When "fromPush" is "1", the agent sits under
     * "assignation" at the top level, and both the name and the photo are set. For any other
     * value, the agent is looked up under "order" and then "assignation", and only the name is
     * set.
     */
    private void parsePerfil() {
        String message = quiker.getString("quikerPerfil","");
        String push = quiker.getString("fromPush","");
        JSONObject object;
        JSONObject agentObject;
        try {
            object = new JSONObject(message);
            if(push.equals("1")){
                agentObject = object.getJSONObject("assignation").getJSONObject("agent");
                nombreTxt.setText(agentObject.getString("first_name")+" "+agentObject.getString("last_name"));
                // Picasso loads the photo asynchronously. The spinner is hidden only in onSuccess,
                // once the image is in place.
                Picasso.with(getActivity()).load(agentObject.getString("picture_url")).into(perfilImg, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressLoad.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {

                    }
                });
            }else{
                agentObject = object.getJSONObject("order").getJSONObject("assignation").getJSONObject("agent");
                nombreTxt.setText(agentObject.getString("first_name")+" "+agentObject.getString("last_name"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a fixed list of four entries: front, rear, right side and left side. Each entry has
     * one before and one after image address, and all eight addresses are the same. Nothing is
     * read from preferences or the network, so each call returns a new list with identical
     * content.
     */
    public ArrayList<AntesDespues> loadArray(){
        ArrayList<AntesDespues> antesDespuesArrayList = new ArrayList<>();
        AntesDespues antesDespues = new AntesDespues();
        antesDespues.setTipoFoto("Parte Frontal");
        antesDespues.setUrlAntes("https://upload.wikimedia.org/wikipedia/commons/2/2d/%2712_Chevrolet_Aveo_Base.JPG");
        antesDespues.setUrlDespues("https://upload.wikimedia.org/wikipedia/commons/2/2d/%2712_Chevrolet_Aveo_Base.JPG");
        antesDespuesArrayList.add(antesDespues);

        AntesDespues antesDespues1 = new AntesDespues();
        antesDespues1.setTipoFoto("Parte Trasera");
        antesDespues1.setUrlAntes("https://upload.wikimedia.org/wikipedia/commons/2/2d/%2712_Chevrolet_Aveo_Base.JPG");
        antesDespues1.setUrlDespues("https://upload.wikimedia.org/wikipedia/commons/2/2d/%2712_Chevrolet_Aveo_Base.JPG");
        antesDespuesArrayList.add(antesDespues1);

        AntesDespues antesDespues2 = new AntesDespues();
        antesDespues2.setTipoFoto("Parte Lateral Derecha");
        antesDespues2.setUrlAntes("https://upload.wikimedia.org/wikipedia/commons/2/2d/%2712_Chevrolet_Aveo_Base.JPG");
        antesDespues2.setUrlDespues("https://upload.wikimedia.org/wikipedia/commons/2/2d/%2712_Chevrolet_Aveo_Base.JPG");
        antesDespuesArrayList.add(antesDespues2);

        AntesDespues antesDespues3 = new AntesDespues();
        antesDespues3.setTipoFoto("Parte Lateral Izq.");
        antesDespues3.setUrlAntes("https://upload.wikimedia.org/wikipedia/commons/2/2d/%2712_Chevrolet_Aveo_Base.JPG");
        antesDespues3.setUrlDespues("https://upload.wikimedia.org/wikipedia/commons/2/2d/%2712_Chevrolet_Aveo_Base.JPG");
        antesDespuesArrayList.add(antesDespues3);
        return antesDespuesArrayList;
    }
}
