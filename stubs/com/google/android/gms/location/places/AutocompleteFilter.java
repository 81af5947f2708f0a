// Stand-in for Google Play services places (not served by any registry): what suggestions to keep.
package com.google.android.gms.location.places;

/**
 * Holds a type filter and country, but the Places query stub ignores both.
 */
public class AutocompleteFilter {
    public static final int TYPE_FILTER_ADDRESS = 2;

    final int typeFilter;
    final String country;

    AutocompleteFilter(int typeFilter, String country) {
        this.typeFilter = typeFilter;
        this.country = country;
    }

    public static class Builder {
        private int typeFilter;
        private String country;

        public Builder setTypeFilter(int typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(typeFilter, country);
        }
    }
}
