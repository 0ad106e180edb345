/*
 * Stand-in for the Baidu location SDK (not served by any registry here): one location fix.
 */
package com.baidu.location;

public class BDLocation {

    /** The type of a GPS fix. */
    public static final int TypeGpsLocation = 61;

    private int locType;
    private double latitude;
    private double longitude;
    private float radius;
    private String city;

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
