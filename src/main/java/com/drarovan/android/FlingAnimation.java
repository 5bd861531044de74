/*
 * Moves by a decaying fling: each update turns elapsed milliseconds into seconds and reports
 * velocity times seconds to the listener. It then multiplies both velocities by factor. It stops,
 * calling onComplete on that step, once either axis is at or below threshold.
 */
package com.drarovan.android;

public class FlingAnimation implements Animation {
    private float velocityX;
    private float velocityY;
    private float factor;
    private float threshold;
    private FlingAnimationListener listener;

    public FlingAnimation() {
        factor = 0.95f;
        threshold = 10f;
    }

    @Override
    public boolean update(GestureImageView view, long deltaTime) {
        float seconds = deltaTime / 1000.0f;
        float moveX = velocityX * seconds;
        float moveY = velocityY * seconds;

        velocityX *= factor;
        velocityY *= factor;

        // Both axes must stay above 10: with vx 2000 and vy 11, one update leaves vy at 10.45 and
        // the next at 9.93, which ends the fling.
        boolean active = Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold;

        if(listener != null) {
            listener.onMove(moveX, moveY);
            if(!active) {
                listener.onComplete();
            }
        }

        return active;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }
}
