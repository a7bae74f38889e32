// Stand-in for the Baidu location SDK's com.baidu.location.BDLocationListener: receives the location
// fixes of a LocationClient (null when the device knows no location).
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
