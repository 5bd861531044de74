/*
 * Receives per-step fling offsets from FlingAnimation, then a completion call.
 */
package com.drarovan.android;

public interface FlingAnimationListener {
    void onMove(float moveX, float moveY);
    void onComplete();
}
