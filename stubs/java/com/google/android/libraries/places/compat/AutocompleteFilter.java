/*
 * Stand-in for Google Places SDK compat (not served by any registry reachable here): AutocompleteFilter.
 * Only the Builder calls and the constant used by adapters/AddressLocationsArrayAdapter.
 */
package com.google.android.libraries.places.compat;

public class AutocompleteFilter {

    public static final int TYPE_FILTER_GEOCODE = 1007;

    final String country;
    final int typeFilter;

    private AutocompleteFilter(String country, int typeFilter) {
        this.country = country;
        this.typeFilter = typeFilter;
    }

    public static class Builder {

        private String country;
        private int typeFilter;

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public Builder setTypeFilter(int typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(country, typeFilter);
        }
    }
}
