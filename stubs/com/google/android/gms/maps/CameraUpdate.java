// Stands in for CameraUpdate of play-services-maps (Google Play services are not available here): a camera move the
// stand-in GoogleMap works out from its own camera and size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Move {
        CameraPosition from(GoogleMap map);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
