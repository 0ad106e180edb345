/*
 * Stand-in for the Baidu map SDK (not served by any registry here): a change of the map status (a new
 * centre and/or zoom; what it leaves out stays).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

    private final LatLng target;
    private final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    MapStatus apply(MapStatus current) {
        return new MapStatus(target != null ? target : current.target, zoom > 0 ? zoom : current.zoom);
    }
}
