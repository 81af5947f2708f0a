/*
 * Shows a dropdown of saved addresses (Direccion) that narrows as the user types and always ends
 * with an extra "Otra Dirrección..." row. The constructor's list feeds both the searchable source
 * (mResultList) and the displayed list (temporalResultList). getFilter's performFiltering picks
 * matching entries from mResultList, and publishResults replaces temporalResultList with a copy of
 * them plus the extra row. getCount, getItem and getView read only temporalResultList.
 * getPredictions can turn place-autocomplete results into Direccion objects, but only once
 * setGoogleApiClient has stored a connected client.
 */
package com.solvobex.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;
import com.solvobex.Models.Direccion;
import com.solvobex.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class PlacesAdapter extends BaseAdapter implements Filterable {
    private static final String TAG = "PlaceArrayAdapter";

    /**
     * Source list the filter searches; publishResults never modifies it.
     */
    private ArrayList<Direccion> mResultList;

    private GoogleApiClient mGoogleApiClient;

    private LatLngBounds mBounds;

    private AutocompleteFilter mPlaceFilter;

    /**
     * List the adapter actually displays; it is replaced by each published filter result and may
     * become null.
     */
    private ArrayList<Direccion> temporalResultList;

    LayoutInflater inflater;

    /**
     * Both lists start as the same caller-supplied object, so until the first filter result is
     * published the display and the source are one list. The inflater is only created when context
     * is non-null, and getView relies on it.
     */
    public PlacesAdapter(Context context, AutocompleteFilter filter, LatLngBounds bounds, ArrayList<Direccion> direccionesData) {
        mPlaceFilter = filter;
        mBounds = bounds;
        mResultList=new ArrayList<Direccion>();
        this.mResultList=direccionesData;
        this.temporalResultList=direccionesData;

        if(context!=null) {
            inflater = LayoutInflater.from(context);
        }
    }

    /**
     * Only a connected client is kept. A null or disconnected client leaves mGoogleApiClient null,
     * which makes getPredictions log an error and return null.
     */
    public void setGoogleApiClient(GoogleApiClient googleApiClient) {
        if (googleApiClient == null || !googleApiClient.isConnected()) {
            mGoogleApiClient = null;
        } else {
            mGoogleApiClient = googleApiClient;
        }
    }

    @Override
    public int getCount() {
        // temporalResultList becomes null when a filter result carries null values, so the count
        // falls back to zero instead of throwing.
        if(temporalResultList==null){
            return 0;
        }
        return temporalResultList.size();
    }

    @Override
    public Direccion getItem(int i) {
        return temporalResultList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change whenever the filtered list changes.
        return i;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Build the view
        if(convertView==null) {
            // A new row is inflated only when the list offers no recycled view; a recycled row
            // keeps whatever visibility it last had, which is why both branches below set
            // visibility explicitly.
            convertView = inflater.inflate(R.layout.item_places, parent, false);
        }
        View v =convertView;

        // Bind on every call so recycled rows show the current item
        if(temporalResultList.get(position).getNombre().equals("Otra Dirrección...")){
            TextView listItemText = (TextView)v.findViewById(R.id.text1);
            TextView listItemDetail = (TextView)v.findViewById(R.id.text2);
            ImageView listItemIcon = (ImageView)v.findViewById(R.id.icon);

            listItemText.setText(temporalResultList.get(position).getNombre());
            listItemIcon.setVisibility(View.INVISIBLE);
            listItemDetail.setVisibility(View.GONE);
        }else {
            TextView listItemText = (TextView) v.findViewById(R.id.text1);
            TextView listItemDetail = (TextView) v.findViewById(R.id.text2);
            ImageView listItemIcon = (ImageView) v.findViewById(R.id.icon);

            listItemText.setText(temporalResultList.get(position).getNombre());
            // Regular rows show the full name on the first line and getLinea1 underneath.
            listItemDetail.setText(temporalResultList.get(position).getLinea1());
            listItemIcon.setVisibility(View.VISIBLE);
            listItemDetail.setVisibility(View.VISIBLE);
        }

        return convertView;



    }

    /**
     * Blocks the calling thread for up to 60 seconds while waiting for autocomplete predictions
     * limited to mBounds. Returns null when no client is set or the status fails, and otherwise a
     * list with one Direccion per prediction, in prediction order.
     */
    private ArrayList<Direccion> getPredictions(CharSequence constraint) {
        ArrayList<Direccion> resultList=null;
        if (mGoogleApiClient != null) {
            Log.i(TAG, "Executing autocomplete query for: " + constraint);
            PendingResult<AutocompletePredictionBuffer> results =
                    Places.GeoDataApi
                            .getAutocompletePredictions(mGoogleApiClient, constraint.toString(),
                                    mBounds, null);
            // Wait for predictions, set the timeout.
            AutocompletePredictionBuffer autocompletePredictions = results
                    .await(60, TimeUnit.SECONDS);
            final Status status = autocompletePredictions.getStatus();
            if (!status.isSuccess()) {
                Log.e(TAG, "Error getting place predictions: " + status
                        .toString());
                // The buffer is released on the failure path as well, before returning null.
                autocompletePredictions.release();
                return null;
            }

            Log.i(TAG, "Query completed. Received " + autocompletePredictions.getCount()
                    + " predictions.");
            Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();
            resultList = new ArrayList<Direccion>(autocompletePredictions.getCount());
            while (iterator.hasNext()) {
                AutocompletePrediction prediction = iterator.next();
                Direccion direccion=new Direccion();
                direccion.setPlaceId(prediction.getPlaceId());
                // Passing null as the character style returns the texts without highlighting. The
                // full text becomes the name, and the primary and secondary texts become the two
                // address lines.
                direccion.setNombre(prediction.getFullText(null).toString());
                direccion.setLinea1(prediction.getPrimaryText(null).toString());
                direccion.setLinea2(prediction.getSecondaryText(null).toString());

                resultList.add(direccion);
            }
            // Buffer release
            autocompletePredictions.release();
        } else {
            Log.e(TAG, "Google API client is not connected.");
        }
        return resultList;
    }


    @Override
    public Filter getFilter() {

        // A new Filter is created on each call. performFiltering runs on a worker thread and
        // returns a result, which publishResults then applies on the UI thread.
        Filter filter=new Filter() {
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                ArrayList<Direccion> values = (ArrayList<Direccion>) results.values; // has the filtered values
                // Copy so the extra entry never ends up in the source list
                temporalResultList = values == null ? null : new ArrayList<Direccion>(values);
                if(temporalResultList!=null){
                    // The extra row is appended after the matches on every non-null result, so
                    // typing "ca" with two matches leaves three rows, the last one being the extra
                    // row.
                    Direccion direccion=new Direccion();
                    direccion.setNombre("Otra Dirrección...");
                    temporalResultList.add(temporalResultList.size(),direccion);
                }

                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                ArrayList<Direccion> FilteredArrayNames = new ArrayList<>();
                // Content filter

                String filterString = charSequence == null ? null : charSequence.toString().toLowerCase();
                // The match is a case-insensitive prefix match on the name: "ca" keeps "Casa
                // Centro" but not "Mi casa".
                if (filterString != null && filterString.length() != 0) {
                    for (int i = 0; i < mResultList.size(); i++) {
                        Direccion dataNames = mResultList.get(i);
                        if (dataNames.getNombre().toLowerCase().startsWith(filterString.toString()))  {
                            FilteredArrayNames.add(dataNames);
                        }
                    }
                    results.count = FilteredArrayNames.size();
                    results.values = FilteredArrayNames;
                    Log.e("VALUES", results.values.toString());
                }else{
                    // A null or empty constraint returns the whole source list, and publishResults
                    // still copies it and appends the extra row.
                    results.values = mResultList;
                    results.count = mResultList.size();
                }
                return results;
            }

        };
        return filter;

    }


}
