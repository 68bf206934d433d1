// Stands in for the autocomplete filter of the Places compat library (not served here; see GeoDataClient).
// The app asks for no type filter, and its stand-in places carry no types.
package com.google.android.libraries.places.compat

class AutocompleteFilter private constructor(val typeFilter: Int) {

    class Builder {
        private var typeFilter = TYPE_FILTER_NONE

        fun setTypeFilter(filter: Int) = apply { typeFilter = filter }

        fun build() = AutocompleteFilter(typeFilter)
    }

    companion object {
        const val TYPE_FILTER_NONE = 0
    }
}
