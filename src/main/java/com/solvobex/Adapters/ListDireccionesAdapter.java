/*
 * Shows saved addresses in a list view with a name filter, and on a tap in mode 1 stores the
 * address's coordinates and opens the service request screen. listDireccion keeps the full list
 * while temporalResultList holds what is displayed. The filter builds copies of matching entries,
 * and publishResults swaps them in and redraws. getCount, getItem and getView all read the
 * displayed list, so positions always refer to the filtered results.
 */
package com.solvobex.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.solvobex.Fragments.SolicitarServicioFragment;
import com.solvobex.Models.Direccion;
import com.solvobex.R;

import java.util.ArrayList;

public class ListDireccionesAdapter extends BaseAdapter implements Filterable {

    Context context;
    /**
     * Both start as the same list object; after a filter they differ, with temporalResultList
     * holding copies of the matches, or the full list again for an empty query.
     */
    ArrayList<Direccion> listDireccion, temporalResultList;
    LayoutInflater inflater;
    FragmentManager fragmentManager;
    /**
     * Only the value 1 makes a tap do anything; with any other value the rows are display-only.
     */
    int type;
    SharedPreferences preferencesAuto;
    SharedPreferences.Editor editorLocation;
    SharedPreferences preferencesDireccion;

    public ListDireccionesAdapter(Context applicationContext, ArrayList<Direccion> listDireccion, FragmentManager fragmentManager, int type) {
        this.context = applicationContext;
        this.listDireccion = listDireccion;
        this.temporalResultList = listDireccion;
        inflater = (LayoutInflater.from(applicationContext));
        this.fragmentManager = fragmentManager;
        preferencesAuto = applicationContext.getSharedPreferences("Auto", Context.MODE_PRIVATE);
        preferencesDireccion = applicationContext.getSharedPreferences("Direccion", Context.MODE_PRIVATE);
        this.type = type;
        getFilter();
    }

    @Override
    public int getCount() {
        return (temporalResultList == null) ? 0 : temporalResultList.size();
    }

    @Override
    public Object getItem(int i) {
        return temporalResultList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflates a fresh row on every call instead of reusing the old view, so each row's
        // listener captures the Direccion for its own position.
        view = inflater.inflate(R.layout.item_direcciones_list, viewGroup, false);
        final Direccion direccion = temporalResultList.get(i);
        TextView nombreDireccion = (TextView) view.findViewById(R.id.nombreTxt);
        TextView direccionDetalle = (TextView) view.findViewById(R.id.autoDetalle);
        nombreDireccion.setText(direccion.getNombre());
        String detallesDireccion = direccion.getLinea1();
        direccionDetalle.setText(detallesDireccion);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (type == 1) {
                    editorLocation = preferencesDireccion.edit();
                    // Coordinates are stored as strings, so readers have to parse them back to
                    // numbers; commit writes them synchronously, before the request screen opens.
                    editorLocation.putString("lat", String.valueOf(direccion.getLat()));
                    editorLocation.putString("lng", String.valueOf(direccion.getLng()));
                    editorLocation.commit();
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, SolicitarServicioFragment.newInstance("", ""), "SolicitarServicio")
                            .commit();
                }
            }
        });
        return view;
    }

    /**
     * Each call builds a new Filter; as with any Filter, performFiltering runs off the main thread
     * and publishResults runs on it, so only the latter touches the displayed list.
     */
    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                temporalResultList = new ArrayList<Direccion>();
                temporalResultList = (ArrayList<Direccion>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Matching is a case-insensitive substring test on the name, so the query cas
                // matches both Casa and Mi casa; a null or empty query restores the full list.
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<Direccion> FilteredArrayNames = new ArrayList<Direccion>();
                    for (int i = 0; i < listDireccion.size(); i++) {
                        if (listDireccion.get(i).getNombre().toUpperCase().contains(constraint.toString().toUpperCase())) {
                            // Only the name, both coordinates and the two address lines are copied
                            // into each match.
                            Direccion direccion = new Direccion();
                            direccion.setNombre(listDireccion.get(i).getNombre());
                            direccion.setLat(listDireccion.get(i).getLat());
                            direccion.setLng(listDireccion.get(i).getLng());
                            direccion.setLinea1(listDireccion.get(i).getLinea1());
                            direccion.setLinea2(listDireccion.get(i).getLinea2());
                            FilteredArrayNames.add(direccion);
                        }
                    }
                    results.count = FilteredArrayNames.size();
                    results.values = FilteredArrayNames;
                } else {
                    results.count = listDireccion.size();
                    results.values = listDireccion;
                }
                return results;
            }
        };
        return filter;
    }
}
