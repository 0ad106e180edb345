/*
 * Extends Baidu's BDAbstractLocationListener; onReceiveLocation has an empty body and ignores each
 * BDLocation.
 */
package com.talvotia.mtx.listener;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

public class MyLocationListener extends BDAbstractLocationListener {
    @Override
    public void onReceiveLocation(BDLocation mBDLocation) {
    }
}
