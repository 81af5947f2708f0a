/*
 * Shows the user's cars in a list view, each row with the alias and a line of brand, model and
 * plate. In mode 1 a tap saves that car's fields to the Auto preferences and opens the service
 * request screen, so the chosen car persists in that store.
 */
package com.solvobex.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvobex.Fragments.SolicitarServicioFragment;
import com.solvobex.Models.Autos;
import com.solvobex.R;

import java.util.ArrayList;

public class ListItemAdapter extends BaseAdapter {

    Context context;
    ArrayList<Autos> listAutos;
    LayoutInflater inflater;
    SharedPreferences preferencesAuto;
    FragmentManager fragmentManager;
    /**
     * Only the value 1 turns a tap into a selection; with other values the rows are display-only.
     */
    int type;

    public ListItemAdapter(Context applicationContext, ArrayList<Autos> listAutos, FragmentManager fragmentManager, int type) {
        this.context = applicationContext;
        this.listAutos = listAutos;
        inflater = (LayoutInflater.from(applicationContext));
        this.fragmentManager = fragmentManager;
        preferencesAuto = applicationContext.getSharedPreferences("Auto", Context.MODE_PRIVATE);
        this.type = type;
    }

    @Override
    public int getCount() {
        return listAutos.size();
    }

    @Override
    public Object getItem(int i) {
        return listAutos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call rather than reusing the old view, so each listener
        // is bound to the item at its own position.
        view = inflater.inflate(R.layout.item_lista_layout, viewGroup, false);

        final Autos autos = listAutos.get(i);
        TextView nombreAuto = (TextView) view.findViewById(R.id.nombreTxt);
        TextView autoDetalle = (TextView) view.findViewById(R.id.autoDetalle);
        nombreAuto.setText(listAutos.get(i).getAlias());
        // Joined with a comma and a space; a null field shows as the text null.
        String detallesAuto = listAutos.get(i).getMarca() + ", " + listAutos.get(i).getModelo() + ", " + listAutos.get(i).getPlaca();
        autoDetalle.setText(detallesAuto);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == 1) {
                    // Each key gets its own synchronous commit, so all six values are saved before
                    // the fragment is replaced, and they overwrite the previously chosen car.
                    preferencesAuto.edit().putString("id", autos.getId()).commit();
                    preferencesAuto.edit().putString("Alias", autos.getAlias()).commit();
                    preferencesAuto.edit().putString("Marca", autos.getMarca()).commit();
                    preferencesAuto.edit().putString("Modelo", autos.getModelo()).commit();
                    preferencesAuto.edit().putString("Placa", autos.getPlaca()).commit();
                    preferencesAuto.edit().putString("Color", autos.getColor()).commit();
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, SolicitarServicioFragment.newInstance("", ""), "SolicitarServicio")
                            .commit();
                }
            }
        });
        return view;
    }
}
