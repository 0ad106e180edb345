/*
 * Gives the Baidu map clustering utility a point to place and the marker image to draw there.
 * getPosition returns the LatLng passed to the constructor. On every call, getBitmapDescriptor
 * decodes the shop-location drawable from the stored Resources and scales it through
 * UIUtils.zoomImg to 38 by 42 dp, each converted to pixels by UIUtils.dip2px.
 */
package com.talvotia.mtx.domain;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.mapapi.clusterutil.clustering.ClusterItem;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.model.LatLng;
import com.talvotia.mtx.R;
import com.talvotia.mtx.utils.UIUtils;

public class MapClusterItem implements ClusterItem {
    private LatLng mPosition;
    private Resources resources;

    public MapClusterItem(Resources resources,LatLng latLng) {
        this.resources = resources;
        mPosition = latLng;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    @Override
    public BitmapDescriptor getBitmapDescriptor() {
            Bitmap bitmap =BitmapFactory.decodeResource(resources, R.drawable.map_shoploction);
        return BitmapDescriptorFactory
                .fromBitmap(UIUtils.zoomImg(bitmap, UIUtils.dip2px(38), UIUtils.dip2px(42)));
    }

}
