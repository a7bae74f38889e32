package com.calnovan.ui.viewmodels;

import android.content.Context;
import android.os.Handler;

import com.calnovan.codepush.hotupdate.ApkUpdate;
import com.calnovan.common.shareprefs.WbSharedUtil;
import com.calnovan.utils.CyptoUtils;
import com.calnovan.utils.JSONUtils;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Detects whether the previous launch ended within CRASH_TIME_INTERVAL and passes that flag to the
 * APK update sync.
 */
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

	public void check (ApkUpdate.ApkUpdateCallback callcack) {
		Timber.i("checkLastLaunchComplete >>> ");
		boolean _isCrashLPF = false;

		String _node = WbSharedUtil.getLaunchAppTimeNode(mContext);
		JSONObject _jo = WbSharedUtil.getComJson(mContext, _node);
		if (_jo != null) {
			long _fT = JSONUtils.getLong(_jo, NODE_FIRST);
			long _sT = JSONUtils.getLong(_jo, NODE_SECOND);
			// The "second" value is written only after 60 s of uptime; if it is missing it
			// probably reads as 0, so the difference is negative and counts as a crash.
			_isCrashLPF = (_sT - _fT) < CRASH_TIME_INTERVAL;
		}
		// Reads the old node before it is removed and replaced below; the order matters.
		entryCheckUpdate(_isCrashLPF, callcack);
		WbSharedUtil.remove(mContext, _node);

		// Each launch gets a fresh key, a hash of the start time, so old records never mix with
		// new ones.
		_node = CyptoUtils.SHA256(String.valueOf(System.currentTimeMillis()));
		WbSharedUtil.setLaunchAppTimeNode(mContext, _node);
		JSONObject _jos = new JSONObject();
		JSONUtils.putKeyAndValue(_jos, NODE_FIRST, System.currentTimeMillis());
		WbSharedUtil.setComJson(mContext, _node, _jos);
		final String _nodeN = _node;
		// If the app is still running after 60 s, setNodeSecond marks this launch as having
		// survived.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				setNodeSecond(_nodeN);
			}

		}, CRASH_TIME_INTERVAL);
	}

	private void entryCheckUpdate(boolean _isCrashLPF, ApkUpdate.ApkUpdateCallback callcack) {
		Timber.i("entryCheckUpdate >>> ");
		mApkUpdate.sync(_isCrashLPF, callcack);
	}

	private void setNodeSecond (String node) {
		Timber.i("setNodeSecond >>> ");
		JSONObject _jos = WbSharedUtil.getComJson(mContext, node);
		// Assumes the record written at launch still exists; a null object here is not guarded.
		JSONUtils.putKeyAndValue(_jos, NODE_SECOND, System.currentTimeMillis());
		WbSharedUtil.setComJson(mContext, node, _jos);
	}
}
