/*
 * Stand-in for the Baidu location SDK (not served by any registry here): after start() it delivers one GPS
 * fix to its listeners on the main thread, at the position of the system property mtx.location
 * ("lat,lon") when set, else the app's default location, in 上海市. stop() drops a fix not yet
 * delivered.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    /** The setting that places the device: "lat,lon". */
    public static final String LOCATION_PROPERTY = "mtx.location";
    // The app's default location (ConstantUtil.DEFAULT_LAT / DEFAULT_LON).
    private static final double DEFAULT_LAT = 31.232000;
    private static final double DEFAULT_LON = 121.475000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        final BDLocation fix = new BDLocation();
        fix.setLocType(BDLocation.TypeGpsLocation);
        double lat = DEFAULT_LAT, lon = DEFAULT_LON;
        String setting = System.getProperty(LOCATION_PROPERTY);
        if (setting != null && setting.contains(",")) {
            String[] parts = setting.split(",");
            lat = Double.parseDouble(parts[0].trim());
            lon = Double.parseDouble(parts[1].trim());
        }
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setRadius(10f);
        fix.setCity("上海市");
        main.post(() -> {
            for (BDAbstractLocationListener l : new ArrayList<>(listeners)) {
                l.onReceiveLocation(fix);
            }
        });
    }

    public void stop() {
        main.removeCallbacksAndMessages(null);
    }
}
