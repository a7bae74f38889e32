/*
 * Robolectric tests that build a ReactInstanceManager around AppReactPackage, take native modules
 * from its current React context and call their bridge methods directly. Each module call settles
 * a Result, a Promise that only records what it was resolved or rejected with, and the assertions
 * then read its fields; where the module answers on the main looper, the test idles that looper
 * first. The location test leaves the bridge aside and drives ComLocationClient against a shadowed
 * LocationManager. The navigation tests read the packages and started activities that
 * Robolectric's shadows record.
 */
package com.calnovan.react.bridge.baidumap;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.location.BDLocation;
import com.calnovan.react.bridge.AppReactPackage;
import com.calnovan.react.bridge.baidumap.common.ComLocationClient;
import com.calnovan.react.bridge.baidumap.modules.BaiduMapInitializerModule;
import com.calnovan.react.bridge.baidumap.modules.BaiduMapRouteSearchModule;
import com.calnovan.react.bridge.baidumap.modules.OpenMapNavModule;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaiduMapModulesTest {

    /**
     * JUnit creates a new instance for each test method, so every test gets its own manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ReactInstanceManager instanceManager =
            new ReactInstanceManager(app, Collections.singletonList(new AppReactPackage()), null);

    /**
     * Keeps only the last resolve or reject: a null code means no rejection came, and a null value
     * means no resolve came.
     */
    static class Result implements Promise {
        Object value;
        String code;
        String message;

        @Override
        public void resolve(Object value) {
            this.value = value;
        }

        @Override
        public void reject(String code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    /**
     * The current context is read straight after the start call, with no looper idling in between.
     */
    private <T extends NativeModule> T module(Class<T> type) {
        instanceManager.createReactContextInBackground();
        return instanceManager.getCurrentReactContext().getNativeModule(type);
    }

    private static WritableMap point(double latitude, double longitude) {
        WritableMap map = Arguments.createMap();
        map.putDouble("latitude", latitude);
        map.putDouble("longitude", longitude);
        return map;
    }

    /**
     * Builds the option map that the route search methods read: "from" and "to", each a
     * latitude/longitude map made by point.
     */
    private static WritableMap route(WritableMap from, WritableMap to) {
        WritableMap option = Arguments.createMap();
        option.putMap("from", from);
        option.putMap("to", to);
        return option;
    }

    @Test
    public void initRejectsWithTheKeyCheckErrorCode() {
        // The manager gets a resumed activity before init is called, and the main looper is idled
        // afterwards so the promise settles before the asserts.
        instanceManager.onHostResume(Robolectric.buildActivity(Activity.class).setup().get(), null);
        Result result = new Result();
        module(BaiduMapInitializerModule.class).init(result);
        shadowOf(getMainLooper()).idle();
        assertEquals("-1", result.code);
        assertEquals("permission check error", result.message);
    }

    @Test
    public void walkingSearchResolvesGreatCircleDistanceAndDuration() {
        Result result = new Result();
        // 0.01 degree of latitude: 1112 m, 801 s at walking speed
        module(BaiduMapRouteSearchModule.class).walkingSearch(route(point(39.90, 116.40), point(39.91, 116.40)), result);
        ReadableMap data = (ReadableMap) result.value;
        assertEquals(1112, data.getInt("distance"));
        // 801 s splits into 13 min 21 s (13 × 60 + 21 = 801), and under an hour the duration map
        // has no "hours" key at all, not a zero.
        ReadableMap duration = data.getMap("duration");
        assertFalse(duration.hasKey("hours"));
        assertEquals(13, duration.getInt("minutes"));
        assertEquals(21, duration.getInt("seconds"));
        // The points list holds only the two ends, so index 1 is the destination at 39.91.
        ReadableArray points = data.getArray("points");
        assertEquals(2, points.size());
        assertEquals(39.91, points.getMap(1).getDouble("latitude"), 1e-9);
    }

    @Test
    public void searchFromAPointToItselfRejects() {
        Result result = new Result();
        // The start and end are the same point, so the promise must be rejected and never
        // resolved.
        module(BaiduMapRouteSearchModule.class).drivingSearch(route(point(39.9, 116.4), point(39.9, 116.4)), result);
        assertNull(result.value);
        assertEquals("", result.code);
    }

    @Test
    public void requestLocationDeliversTheLastKnownLocationOnceThenStops() {
        Location known = new Location(LocationManager.GPS_PROVIDER);
        known.setLatitude(31.23);
        known.setLongitude(121.47);
        known.setTime(System.currentTimeMillis());
        // The shadowed LocationManager knows only this GPS fix, so any fix the listeners get can
        // only be this one.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, known);
        List<BDLocation> received = new ArrayList<>();
        // The listener given to createInstance and the one given to requestLocation both add to
        // the same list, so its size counts deliveries to both; idling afterwards lets anything
        // that createInstance posted run before the request.
        ComLocationClient client = ComLocationClient.createInstance(app, received::add);
        shadowOf(getMainLooper()).idle();
        client.requestLocation(received::add);
        // Two minutes of looper time give any repeating scan room to fire again, so a list of
        // exactly one shows a single delivery and no repeats.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(1, received.size());
        assertEquals(31.23, received.get(0).getLatitude(), 1e-9);
        assertEquals(121.47, received.get(0).getLongitude(), 1e-9);
    }

    @Test
    public void getInstalledMapListsOnlyInstalledApps() {
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        // Only the Baidu package is installed, so a one-entry list shows that nothing uninstalled
        // is listed.
        shadowOf(app.getPackageManager()).installPackage(baidu);
        Result result = new Result();
        module(OpenMapNavModule.class).getInstalledMap(result);
        ReadableArray names = (ReadableArray) result.value;
        assertEquals(1, names.size());
        assertEquals("百度地图", names.getString(0));
    }

    @Test
    public void openBaiduNavMapsBusToTransitMode() {
        // The "bus" travel mode must come out as mode=transit, and the destination is written as
        // the name, then the latitude and longitude of the second point.
        module(OpenMapNavModule.class).openBaiduNav(point(39.9, 116.4), point(39.91, 116.41), "Gate", "bus", new Result());
        // The activity is started on the application, so the application's shadow holds the
        // intent; the Result passed in is never read.
        Intent started = shadowOf(app).getNextStartedActivity();
        String uri = started.getData().toString();
        assertTrue(uri, uri.startsWith("baidumap://map/direction?destination=name:Gate|latlng:39.91,116.41&"));
        assertTrue(uri, uri.endsWith("&mode=transit"));
    }
}
