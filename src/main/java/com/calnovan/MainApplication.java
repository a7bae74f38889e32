package com.calnovan;

import android.app.Application;

public class MainApplication extends Application {
}
