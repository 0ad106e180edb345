/*
 * Stand-in for the Baidu map SDK (not served by any registry here): the answer of a forward geocode
 * (this stand-in makes none).
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
