/*
 * Tracks whether the previous launch survived its first minute and passes that flag to
 * ApkUpdate.sync. Each check reads the last launch record and deletes it. It then writes a fresh
 * record under a new key holding the start time, plus, one minute later, the time at which the
 * process was still alive.
 */
package com.calnovan.ui.viewmodels;

import android.content.Context;
import android.os.Handler;

import com.calnovan.codepush.hotupdate.ApkUpdate;
import com.calnovan.common.shareprefs.WbSharedUtil;
import com.calnovan.utils.CyptoUtils;
import com.calnovan.utils.JSONUtils;

import org.json.JSONObject;

import timber.log.Timber;

public class ApkUpdateViewModel {

	public static final String	NODE_FIRST		= "first";
	public static final String	NODE_SECOND		= "second";

	/** 异常崩溃时间间隔，该时间内退出，即为程序崩溃 **/
	public static final long 	CRASH_TIME_INTERVAL = 1000 * 60;

	private String mModuleName = "";
	private ApkUpdate mApkUpdate;
	private Context mContext;

	public ApkUpdateViewModel (Context context, String moduleName) {
		this.mContext 		= context;
		this.mModuleName 	= moduleName;
		mApkUpdate = new ApkUpdate(context, moduleName);
	}

	public void check (ApkUpdate.ApkUpdateCallback callback) {
		Timber.i("checkLastLaunchComplete >>> ");
		boolean _isLastLaunchCrashed = false;

		String _node = WbSharedUtil.getLaunchAppTimeNode(mContext);
		JSONObject _launchRecord = WbSharedUtil.getComJson(mContext, _node);
		if (_launchRecord != null) {
			long _firstTime = JSONUtils.getLong(_launchRecord, NODE_FIRST);
			long _secondTime = JSONUtils.getLong(_launchRecord, NODE_SECOND);
			// A gap under 60000 ms counts as a crash. For example, first 1000 and second 61000
			// give 60000, which is not a crash. A launch that ends before setNodeSecond runs never
			// gets its second time written.
			_isLastLaunchCrashed = (_secondTime - _firstTime) < CRASH_TIME_INTERVAL;
		}
		entryCheckUpdate(_isLastLaunchCrashed, callback);
		WbSharedUtil.remove(mContext, _node);

		// The key is the SHA-256 of the current time, and it is saved so the next launch can find
		// this record.
		_node = CyptoUtils.SHA256(String.valueOf(System.currentTimeMillis()));
		WbSharedUtil.setLaunchAppTimeNode(mContext, _node);
		JSONObject _newLaunchRecord = new JSONObject();
		JSONUtils.putKeyAndValue(_newLaunchRecord, NODE_FIRST, System.currentTimeMillis());
		WbSharedUtil.setComJson(mContext, _node, _newLaunchRecord);
		final String _nodeN = _node;
		// Handler() uses the calling thread's looper, so check must run on a looper thread.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				setNodeSecond(_nodeN);
			}

		}, CRASH_TIME_INTERVAL);
	}

	private void entryCheckUpdate(boolean isLastLaunchCrashed, ApkUpdate.ApkUpdateCallback callback) {
		Timber.i("entryCheckUpdate >>> ");
		mApkUpdate.sync(isLastLaunchCrashed, callback);
	}

	private void setNodeSecond (String node) {
		Timber.i("setNodeSecond >>> ");
		JSONObject _launchRecord = WbSharedUtil.getComJson(mContext, node);
		JSONUtils.putKeyAndValue(_launchRecord, NODE_SECOND, System.currentTimeMillis());
		WbSharedUtil.setComJson(mContext, node, _launchRecord);
	}
}
