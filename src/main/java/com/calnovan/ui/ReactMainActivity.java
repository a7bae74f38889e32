/*
 * Hosts the "rtsschool" React Native module and loads its JS bundle through a hot-update view
 * model. onCreate sets a white background, creates the view model, registers a callback and
 * launches. The callback loads the bundle at the reported path, or reloads it. onResume skips the
 * first call that follows creation, and on later returns asks the view model to sync.
 */
package com.calnovan.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.calnovan.R;
import com.calnovan.ui.react.CustomReactActivity;
import com.calnovan.ui.viewmodels.HotUpdateViewModel;
import com.calnovan.ui.viewmodels.ViewModelCallback;

import timber.log.Timber;

public class ReactMainActivity extends CustomReactActivity {

    public static final String TAG = "ReactMainActivity";
    /*
     * Here is instance for viewmodel
     */
    private HotUpdateViewModel mViewModel = null;
    private String mModuleName = "rtsschool";
    /**
     * True only until the first onResume, which follows creation, so the sync runs only when the
     * activity comes back later.
     */
    private boolean mIsInit = true ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.white);
        initData();
        showLoading();
    }

    private void initData(){
        // Always logs false, because the value is a literal.
        Timber.i("initData ConnectConf.DEVELOPER_SUPPORT = %s", false);
        loadLocalJsBundle();
    }

    /**
     * 加载 本地 缓存 JS包
     */
    private void loadLocalJsBundle(){
        mViewModel = new HotUpdateViewModel(this , mModuleName);
        // The listener is registered before launchApp, so any bundle path reported during launch
        // reaches the callback.
        initViewModelListener();
        mViewModel.launchApp();
    }

    private void initViewModelListener(){
        mViewModel.regCallback(new ViewModelCallback() {

            @Override
            public void onLoadJsBundle(String filePath) {
                // An empty path is ignored, while a reload path is passed on without a check.
                if (!TextUtils.isEmpty(filePath)){
                    loadJsBundleFile(mModuleName , filePath );
                }
            }

            @Override
            public void onReloadJsBundle(String filePath) {
                reloadBundle(filePath);
            }
        });
    }

    private void addCustomDevOption(){

    }

    /**
     * 页面 跳转到前台
     * 同步 本地最新的 热更新文件包名
     */
    @Override
    protected void onResume() {
        super.onResume();
        Timber.i("onResume >>> mIsInit = %s" , mIsInit);
        if (!mIsInit){
            if (mViewModel != null){
                mViewModel.normalHotUpdateSync();
            }
        }
        mIsInit = false ;
    }
}
