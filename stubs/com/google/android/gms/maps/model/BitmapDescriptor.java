// Stands in for BitmapDescriptor of play-services-maps (Google Play services are not available here): the image a
// marker is drawn with, kept as given.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    /** A default marker's hue, or -1. */
    public final float hue;
    /** A drawable resource, or 0. */
    public final int resourceId;
    public final Bitmap bitmap;

    BitmapDescriptor(float hue, int resourceId, Bitmap bitmap) {
        this.hue = hue;
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
