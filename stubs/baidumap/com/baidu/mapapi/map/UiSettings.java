/*
 * Stand-in for the Baidu map SDK (not served by any registry here): the map's gesture and compass
 * switches.
 */
package com.baidu.mapapi.map;

public class UiSettings {

    private boolean allGesturesEnabled = true;
    private boolean compassEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
