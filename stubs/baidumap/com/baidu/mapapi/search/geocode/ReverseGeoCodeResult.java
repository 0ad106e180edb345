/*
 * Stand-in for the Baidu map SDK (not served by any registry here): the answer of a reverse geocode:
 * the point, its district code and address.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

    private final LatLng location;
    private final int adcode;
    private final String address;

    ReverseGeoCodeResult(LatLng location, int adcode, String address) {
        this.error = ERRORNO.NO_ERROR;
        this.location = location;
        this.adcode = adcode;
        this.address = address;
    }

    public LatLng getLocation() {
        return location;
    }

    public int getAdcode() {
        return adcode;
    }

    public String getAddress() {
        return address;
    }
}
