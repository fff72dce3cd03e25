/*
 * Stand-in for the Baidu location SDK, which no registry serves: one fix, in the platform's
 * coordinates (no conversion to Baidu's).
 */
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;

    BDLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
