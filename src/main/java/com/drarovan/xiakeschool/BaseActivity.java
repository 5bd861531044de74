package com.drarovan.xiakeschool;

import android.app.Activity;

/**
 * 所有页面的基类，标题栏由各页面自己加载
 */
public class BaseActivity extends Activity {
}
