/*
 * Stand-in for the Baidu map SDK (not served by any registry here): the map's status, its centre
 * (target, null until set) and zoom.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {

    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static class Builder {

        private LatLng target;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        /** A status with only a centre: the zoom stays as it is (0 = unchanged). */
        public MapStatus build() {
            return new MapStatus(target, 0f);
        }
    }
}
