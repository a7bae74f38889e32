// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation: a location fix, here one the
// device's LocationManager knows.
package com.baidu.location;

import android.location.Location;

public class BDLocation {

    private final Location mLocation;

    BDLocation(Location location) {
        mLocation = location;
    }

    public double getLatitude() {
        return mLocation.getLatitude();
    }

    public double getLongitude() {
        return mLocation.getLongitude();
    }
}
