// Stands in for LocationListener of play-services-location (Google Play services are not available here).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
