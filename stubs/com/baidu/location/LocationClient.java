// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient, as a device stand-in: it
// answers start() and requestLocation() with the newest last known location of Android's
// LocationManager (GPS only when the option opens it), delivered to the registered listeners on the
// main looper. While started it repeats every scan span.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mScan = new Runnable() {
        @Override
        public void run() {
            deliver();
            if (mStarted && mOption.scanSpan >= 1000) {
                mMainHandler.postDelayed(this, mOption.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        mContext = context;
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public LocationClientOption getLocOption() {
        return mOption;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void start() {
        if (!mStarted) {
            mStarted = true;
            mMainHandler.post(mScan);
        }
    }

    public void stop() {
        mStarted = false;
        mMainHandler.removeCallbacks(mScan);
    }

    public void requestLocation() {
        mMainHandler.post(this::deliver);
    }

    private void deliver() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            if (!mOption.openGps && LocationManager.GPS_PROVIDER.equals(provider)) continue;
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) newest = location;
        }
        // When no provider has a last known location, the listeners get null here, while the Baidu
        // SDK delivers a BDLocation whose location type reports the failure.
        BDLocation fix = newest == null ? null : new BDLocation(newest);
        for (BDLocationListener listener : mListeners) {
            listener.onReceiveLocation(fix);
        }
    }
}
