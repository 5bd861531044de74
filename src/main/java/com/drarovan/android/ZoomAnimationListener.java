/*
 * Callbacks for each zoom step's scale and focus point, then completion.
 */
package com.drarovan.android;

public interface ZoomAnimationListener {
    void onZoom(float scale, float pointX, float pointY);
    void onComplete();
}
