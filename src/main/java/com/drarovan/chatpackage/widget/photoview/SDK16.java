/*
 * Calls View.postOnAnimation, an API 16 method, under a TargetApi annotation for that level.
 */
package com.drarovan.chatpackage.widget.photoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
