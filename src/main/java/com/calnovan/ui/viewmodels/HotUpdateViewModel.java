/*
 * Chooses which JS bundle to load at startup and when to reload it, reporting paths through
 * ViewModelCallback. launchApp reads the previous launch record to choose between an exception
 * sync and a normal one. regCallback must be called first, because every sync callback uses
 * mViewModelCallback without a null check.
 */
package com.calnovan.ui.viewmodels;

import android.content.Context;
import android.text.TextUtils;

import com.calnovan.codepush.hotupdate.RNHotUpdate;
import com.calnovan.common.shareprefs.WbSharedUtil;
import com.calnovan.utils.JSONUtils;

import org.json.JSONObject;

import timber.log.Timber;

public class HotUpdateViewModel {

	public static final String NODE_FIRST = "first";
	public static final String NODE_SECOND = "second";

	/**
	 * 异常崩溃时间间隔，该时间内退出，即为程序崩溃
	 **/
	public static final long CRASH_TIME_INTERVAL = 1000 * 60;

	private ViewModelCallback mViewModelCallback;
	private RNHotUpdate mRNHotUpdate;
	private String mModuleName = "";
	private Context mContext;
	private boolean mIsRNHotUpdateComplete = true;

	public HotUpdateViewModel(Context context, String moduleName) {
		this.mContext = context;
		this.mModuleName = moduleName;
		mRNHotUpdate = new RNHotUpdate(context, moduleName);
	}

	public void regCallback(ViewModelCallback viewModelCallback) {
		this.mViewModelCallback = viewModelCallback;
	}

	public void launchApp() {
		Timber.i("launchApp >>> ");
		boolean _isLastLaunchCrashed = isLastLaunchCrashed();
		checkRnSync(_isLastLaunchCrashed);
	}

	public void normalHotUpdateSync() {
		Timber.i("normalHotUpdateSync >>> mIsRNHotUpdateComplete = %s", mIsRNHotUpdateComplete);
		// The flag keeps a second sync from starting until the first one's callback sets it back
		// to true.
		if (mRNHotUpdate != null && mIsRNHotUpdateComplete) {
			mIsRNHotUpdateComplete = false;
			mRNHotUpdate.sync((isForce) -> {
				Timber.i("normalHotUpdateSync >>> isForce = %s", isForce);
				mIsRNHotUpdateComplete = true;
				if (isForce) {
					String _fileBundle = mRNHotUpdate.getJSBundleFile();
					mViewModelCallback.onReloadJsBundle(_fileBundle);
				}
			});
		}
	}

	public String getJSBundleFile() {
		return mRNHotUpdate.getJSBundleFile();
	}

	private void checkRnSync(boolean isException) {
		Timber.i("checkRnSync >>> isException = %s", isException);
		if (isException) {
			// After a crashed launch, the bundle loads only once exceptionSync reports back,
			// whatever isForce says.
			mRNHotUpdate.exceptionSync((isForce) -> {
				String _fileBundle = mRNHotUpdate.getJSBundleFile();
				mViewModelCallback.onLoadJsBundle(_fileBundle);
			});
		} else {
			String _fileBundle = mRNHotUpdate.getJSBundleFile();
			// When a bundle already exists, it loads right away, and the following sync triggers a
			// reload only when it reports isForce.
			if (!TextUtils.isEmpty(_fileBundle)) {
				mViewModelCallback.onLoadJsBundle(_fileBundle);
				mRNHotUpdate.sync((isForce) -> {
					if (isForce) {
						String _latestBundle = mRNHotUpdate.getJSBundleFile();
						mViewModelCallback.onReloadJsBundle(_latestBundle);
					}
				});
			} else {
				// With no bundle yet, loading waits for the sync to finish and then uses the path
				// the sync leaves.
				mRNHotUpdate.sync((isForce) -> {
					String _latestBundle = mRNHotUpdate.getJSBundleFile();
					mViewModelCallback.onLoadJsBundle(_latestBundle);
				});
			}

		}
	}

	private boolean isLastLaunchCrashed() {
		String _node = WbSharedUtil.getLaunchAppTimeNode(mContext);
		JSONObject _launchRecord = WbSharedUtil.getComJson(mContext, _node);
		boolean _isLastLaunchCrashed = false;
		if (_launchRecord != null) {
			long _firstTime = JSONUtils.getLong(_launchRecord, NODE_FIRST);
			long _secondTime = JSONUtils.getLong(_launchRecord, NODE_SECOND);
			// Any gap under CRASH_TIME_INTERVAL between first and second counts as a crash. This
			// class only reads the record and never writes one.
			_isLastLaunchCrashed = (_secondTime - _firstTime) < CRASH_TIME_INTERVAL;
		}
		return _isLastLaunchCrashed;
	}
}
