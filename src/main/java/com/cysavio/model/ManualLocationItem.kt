/*
 * Address, coordinates and country copied into LocationItem waypoints; each may be null.
 */
package com.cysavio.model

import com.google.android.gms.maps.model.LatLng

data class ManualLocationItem(
        val streetAddress: String?,
        val latLng: LatLng?,
        val country: String?
)
