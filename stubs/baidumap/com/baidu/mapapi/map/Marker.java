/*
 * Stand-in for the Baidu map SDK (not served by any registry here): a marker on the map. performClick
 * taps it as the user would (the map's marker listener is called).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

    private final LatLng position;
    private BitmapDescriptor icon;

    Marker(BaiduMap map, LatLng position, BitmapDescriptor icon) {
        this.map = map;
        this.position = position;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** Draws this marker above the others. */
    public void setToTop() {
        map.toTop(this);
    }

    /** A tap on this marker; false when it is no longer on the map or nobody handled it. */
    public boolean performClick() {
        return map.clickMarker(this);
    }
}
