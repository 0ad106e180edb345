/*
 * Stand-in for the Baidu map SDK (not served by any registry here): the map view. It draws no map; it
 * holds its BaiduMap and shows the BaiduMap's info window as its child view.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TextureMapView extends FrameLayout {

    private final BaiduMap map;
    private boolean scaleControl = true;
    private boolean zoomControls = true;

    public TextureMapView(Context context) {
        this(context, null);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showScaleControl(boolean show) {
        scaleControl = show;
    }

    public void showZoomControls(boolean show) {
        zoomControls = show;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Drops the overlays and the info window. */
    public void onDestroy() {
        map.clear();
    }
}
