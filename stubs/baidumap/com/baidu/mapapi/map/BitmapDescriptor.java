/*
 * Stand-in for the Baidu map SDK (not served by any registry here): an icon for the map.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
