/*
 * Single callback taking a point's coordinates during a move animation.
 */
package com.drarovan.android;

public interface MoveAnimationListener {
    void onMove(float pointX, float pointY);
}
