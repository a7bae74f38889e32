package com.calnovan.ui.react;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionListener;

/**
 * Activity base for a React screen whose app is loaded on demand (see {@link #loadApp}) rather than
 * in onCreate; it forwards its lifecycle, keys, back, intents, permissions and results to the delegate.
 */
public abstract class ReactActivityClone extends AppCompatActivity implements DefaultHardwareBackBtnHandler {

	/**
	 * One delegate serves the activity for its whole life, and every forwarded event goes through
	 * it. No app runs until loadApp is called.
	 */
	private final ReactActivityDelegateClone mDelegate = new ReactActivityDelegateClone(this, null);

	/** The host whose instance manager runs the app started by {@link #loadApp}. */
	protected abstract ReactNativeHost getReactNativeHost();

	/** The initial properties of the app started by {@link #loadApp}. */
	protected abstract Bundle getLaunchOptions();

	/**
	 * The host and launch options are read at each call, so a subclass may build them from state
	 * it sets up before calling.
	 */
	protected void loadApp(String appKey) {
		mDelegate.loadApp(appKey, getReactNativeHost(), getLaunchOptions());
	}

	protected final ReactInstanceManager getReactInstanceManager() {
		return mDelegate.getReactInstanceManager();
	}

	/**
	 * Each lifecycle callback calls super first and then tells the delegate.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mDelegate.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mDelegate.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDelegate.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mDelegate.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The delegate sees each key first, and the activity's default handling runs only for keys
		// it does not take.
		return mDelegate.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mDelegate.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return mDelegate.onKeyLongPress(keyCode, event) || super.onKeyLongPress(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// When the delegate takes back, the React app decides what happens. If JS does not handle
		// it, the app calls invokeDefaultOnBackPressed.
		if (!mDelegate.onBackPressed()) {
			super.onBackPressed();
		}
	}

	/** What back does when the React app does not handle it. */
	@Override
	public void invokeDefaultOnBackPressed() {
		// This calls super directly. Calling this.onBackPressed would hand back to the delegate
		// again and loop.
		super.onBackPressed();
	}

	@Override
	public void onNewIntent(Intent intent) {
		// The activity's own handling runs only when the delegate does not consume the intent.
		if (!mDelegate.onNewIntent(intent)) {
			super.onNewIntent(intent);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mDelegate.onWindowFocusChanged(hasFocus);
	}

	/**
	 * This has a different signature from Activity's method, so it is not an override. React
	 * modules call it to get their listener called with the result.
	 */
	public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
		mDelegate.requestPermissions(permissions, requestCode, listener);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		mDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
