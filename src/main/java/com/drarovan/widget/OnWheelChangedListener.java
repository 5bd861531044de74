/*
 * Callback that receives a WheelView together with its old and new values.
 */
package com.drarovan.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
