package com.calnovan.ui.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common parent of the app's own (non-React) screens; the app theme is an AppCompat one.
 */
public class BaseActivity extends AppCompatActivity {
}
