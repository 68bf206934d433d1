package com.cysavio.utilities

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.view.animation.LinearInterpolator
import androidx.annotation.ColorInt
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.cysavio.model.LocationItem
import timber.log.Timber
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * Camera, marker and animation helpers for the main map. Locations without a LatLng are skipped.
 */
object MapUtils {
    private const val BOUNDS_PADDING = 150
    private const val SINGLE_LOCATION_ZOOM = 15f
    private const val PULSE_DURATION = 2000L
    private const val MARKER_MOVE_DURATION = 3000L

    /**
     * Fits the camera to every location. A single location is centred at street zoom instead,
     * since bounds around one point would zoom in all the way.
     */
    fun zoomToBounds(googleMap: GoogleMap, locations: ArrayList<LocationItem>) {
        val points = locations.mapNotNull { it.latLng }
        if (points.isEmpty()) return
        try {
            if (points.size == 1) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(points[0], SINGLE_LOCATION_ZOOM))
            } else {
                val bounds = LatLngBounds.Builder().apply { points.forEach { include(it) } }.build()
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, BOUNDS_PADDING))
            }
        } catch (e: IllegalStateException) {
            // The map has no size yet
            Timber.e(e)
        }
    }

    /**
     * Moves the camera south by a quarter of the visible height, so the locations sit in the upper
     * half of the map, above the bottom sheets.
     */
    fun changeOffsetCenter(googleMap: GoogleMap, locations: ArrayList<LocationItem>) {
        val points = locations.mapNotNull { it.latLng }
        if (points.isEmpty()) return
        val center = LatLngBounds.Builder().apply { points.forEach { include(it) } }.build().center
        val visible = googleMap.projection.visibleRegion.latLngBounds
        val latitudeSpan = visible.northeast.latitude - visible.southwest.latitude
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(LatLng(center.latitude - latitudeSpan / 4, center.longitude)))
    }

    /**
     * The pick-up is green and the drop-offs red. For an order being built (add) with more than
     * one drop-off, each drop-off title carries its stop number.
     */
    fun addLocationMarker(context: Context, googleMap: GoogleMap, locationItem: LocationItem, count: Int, add: Boolean) {
        val latLng = locationItem.latLng ?: return
        val isPickup = locationItem.isPickup || locationItem.wayPointType == "PICKUP"
        val title = if (add && !isPickup && count > 2) {
            "${locationItem.locationPosition}. ${locationItem.placeName}"
        } else {
            locationItem.placeName
        }
        googleMap.addMarker(
            MarkerOptions()
                .position(latLng)
                .title(title)
                .icon(BitmapDescriptorFactory.defaultMarker(
                    if (isPickup) BitmapDescriptorFactory.HUE_GREEN else BitmapDescriptorFactory.HUE_RED))
        )
    }

    /**
     * Turns a radius in screen pixels into metres at the current zoom and latitude, so the pulse
     * keeps the same size on screen. Without a map the radius is returned as given.
     */
    fun getDisplayPulseRadius(googleMap: GoogleMap?, radius: Float): Float {
        val camera = googleMap?.cameraPosition ?: return radius
        val metresPerPixel = 156543.03392 * cos(Math.toRadians(camera.target.latitude)) / 2.0.pow(camera.zoom.toDouble())
        return (radius * metresPerPixel).toFloat()
    }

    /**
     * Starts an endless animation from 0 to maxValue and returns it.
     */
    fun valueAnimate(maxValue: Float, listener: ValueAnimator.AnimatorUpdateListener): ValueAnimator {
        val animator = ValueAnimator.ofFloat(0f, maxValue)
        animator.duration = PULSE_DURATION
        animator.repeatCount = ValueAnimator.INFINITE
        animator.repeatMode = ValueAnimator.RESTART
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener(listener)
        animator.start()
        return animator
    }

    /**
     * The color with its alpha multiplied by factor (0 to 1).
     */
    @ColorInt
    fun adjustAlpha(@ColorInt color: Int, factor: Float): Int {
        val alpha = (Color.alpha(color) * factor).roundToInt()
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))
    }

    /**
     * Slides the marker in a straight line to the new position.
     */
    fun moveMarker(marker: Marker, destination: LatLng) {
        val start = marker.position
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = MARKER_MOVE_DURATION
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener { animation ->
            val fraction = animation.animatedFraction.toDouble()
            marker.position = LatLng(
                start.latitude + (destination.latitude - start.latitude) * fraction,
                start.longitude + (destination.longitude - start.longitude) * fraction
            )
        }
        animator.start()
    }
}
