/*
 * Decides at startup whether to continue. A duplicate launcher instance is finished; otherwise the
 * APK update check runs, and the React Native main screen opens only when no update is reported.
 * checkRootTask must run first so that a finished duplicate never starts a check.
 */
package com.calnovan.ui.launcher;

import android.content.Intent;
import android.os.Bundle;

import com.calnovan.ui.ReactMainActivity;
import com.calnovan.ui.base.BaseActivity;
import com.calnovan.ui.viewmodels.ApkUpdateViewModel;

import timber.log.Timber;

public class LauncherActivity extends BaseActivity {
	public static final String TAG = "LauncherActivity";
	private boolean mIsCheckApkCompleted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!checkRootTask()) {
			return;
		}
		checkApkUpdate();
	}

	private void checkApkUpdate() {
		ApkUpdateViewModel _apkUpdateViewModel = new ApkUpdateViewModel(this, "rtsschool");
		_apkUpdateViewModel.check(isUpdate -> {
			Timber.i("checkApkUpdate: isUpdate = %s", isUpdate);
			if (!isUpdate) {
				mIsCheckApkCompleted = true;
				startMainActivity();
			} else {
				mIsCheckApkCompleted = false;
			}
		});
	}

	private void startMainActivity() {
		Intent intent = new Intent();
		intent.setClass(this, ReactMainActivity.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	private boolean checkRootTask() {
		boolean _shouldContinue = true;
		// Relaunching from the home icon into a task that already holds activities finishes this
		// instance. That returns the user to the last screen instead of stacking a new launcher.
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			String action = intent.getAction();
			if (!intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
			} else {
				if (!action.equals(Intent.ACTION_MAIN)) {
				} else {
					Timber.i("onCreate >>> Thus finishing this will get us to the last viewed activity");
					finish();
					_shouldContinue = false;
				}
			}
		}
		return _shouldContinue;
	}

	@Override
	public void onBackPressed() {
	}

}
