// Stand-in for Google Play services places (not served by any registry). Google's place search
// can't be had here: a query succeeds with no suggestions.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

public class Places {
    public static final Object GEO_DATA_API = new Object();
    public static final GeoData GeoDataApi = new GeoData();

    public static class GeoData {
        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
                GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
            return new PendingResult<AutocompletePredictionBuffer>(new AutocompletePredictionBuffer(
                    new Status(null), new ArrayList<AutocompletePrediction>()));
        }
    }
}
