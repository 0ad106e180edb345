/*
 * Stand-in for the Baidu map SDK (not served by any registry here)'s clustering utility: an item that
 * can be clustered on the map.
 */
package com.baidu.mapapi.clusterutil.clustering;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

public interface ClusterItem {

    LatLng getPosition();

    BitmapDescriptor getBitmapDescriptor();
}
