/*
 * Wraps a Baidu LocationClient as a process-wide singleton that reports fixes to one callback.
 * Construction posts the setup to the main looper, so the client, its options and its listener
 * exist only after that post has run. Methods that touch mLocationClient need that to have
 * happened first. Each fix passes through receiveLocation, which counts deliveries and stops the
 * client once the limit is passed. In one-shot mode, set by requestLocation, it also stops after
 * the first non-null fix.
 */
package com.calnovan.react.bridge.baidumap.common;

import android.content.Context;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import timber.log.Timber;

/**
 * 百度 位置
 */
public class ComLocationClient {

    /**
     * Traced from 0: deliveries 1 to 11 raise the count to 11, and the 12th finds 11 > 10, stops
     * the client and resets the count, yet that fix is still passed on.
     */
    public static final int MAX_LOOP_LOCATION_TIMES = 10 ;

    private LocationClient mLocationClient = null;
    private static ComLocationClient sInstance = null;
    private Context mContext ;
    private LocationCallback mLocationCallback ;

    private boolean mRequestLocationOnce = false ;
    private int mLocationTimes = 0;

    private ComLocationClient(Context applicationContext , LocationCallback callback){
        Handler mainHandler = new Handler(applicationContext.getMainLooper());
        mainHandler.post(() -> {
            mContext = applicationContext ;
            mLocationClient = new LocationClient(applicationContext);
            mLocationTimes = 0 ;
            mLocationCallback = callback ;
            initLocation();
        });
    }

    /**
     * 实例化
     */
    public static synchronized ComLocationClient createInstance(Context applicationContext ,
                                                                LocationCallback callback){
        // Later calls return the existing instance and ignore their context and callback. Use
        // requestLocation to change the callback.
        if (sInstance == null){
            sInstance = new ComLocationClient(applicationContext , callback);
        }
        return sInstance;
    }

    /**
     * Returns null until createInstance has been called.
     */
    public static synchronized ComLocationClient getInstance(){
        return sInstance;
    }

    private void initLocation(){
        Timber.i("initLocation >>> ");

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
        option.setProdName("rtsrn");

        //可选，设置发起定位请求的间隔，int类型，单位ms
        option.setScanSpan(1000 * 20);
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        option.setOpenGps(true);//可选，默认false,设置是否使用gps

        mLocationClient.setLocOption(option);
        regListener();
    }

    private void regListener(){
        mLocationClient.registerLocationListener(location -> {
            receiveLocation(location);
        });
    }

    /**
     * 收到位置通知
     */
    private void receiveLocation(BDLocation location){
        Timber.i("receiveLocation >>> mLocationTimes = %s" , mLocationTimes);
        if (mLocationTimes > MAX_LOOP_LOCATION_TIMES){
            mLocationTimes = 0;
            stopLocation();
        }
        mLocationTimes++ ;

        // Null fixes still count toward the limit, but they reach no callback and do not end
        // one-shot mode.
        if (location == null)
            return;

        if (mLocationCallback != null){
            mLocationCallback.onReceiveLocation(location);
        }

        if (mRequestLocationOnce){
            stopLocation();
            mRequestLocationOnce = false ;
        }
    }

    public void setLocOption(LocationClientOption option){
        mLocationClient.setLocOption(option);
    }

    public LocationClientOption getLocOption(){
        return mLocationClient.getLocOption();
    }

    /**
     * 开始定位
     */
    public void startLocation(){
        Timber.i("startLocation >>> ");
        // When the client is already running, a fresh fix is requested instead of starting it
        // again.
        if (mLocationClient.isStarted()){
            mLocationClient.requestLocation();
        }else {
            mLocationClient.start();
        }
    }

    /**
     * 停止定位
     */
    public void stopLocation(){
        Timber.i("stopLocation >>> ");
        // The guard covers the window before the posted setup has created the client.
        if (mLocationClient != null)
            mLocationClient.stop();
    }

    /**
     * 设置定位回调 回调后自动 停止定位
     */
    public void requestLocation(LocationCallback callback){
        Timber.i("requestLocation >>> ");
        // Replaces the callback for all later fixes, not only this one. Any fix still arriving
        // after the stop also goes here.
        mLocationCallback = callback ;
        mRequestLocationOnce = true ;
        startLocation();
    }

    public interface LocationCallback{
        void onReceiveLocation(BDLocation bdLocation);
    }
}
