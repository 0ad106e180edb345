/*
 * Stand-in for the Baidu map SDK (not served by any registry here): a place of the map's own (this
 * stand-in shows none).
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
