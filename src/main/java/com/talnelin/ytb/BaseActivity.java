package com.talnelin.ytb;

import android.app.Activity;

/**
 * Activity基类
 */
public class BaseActivity extends Activity {
}
