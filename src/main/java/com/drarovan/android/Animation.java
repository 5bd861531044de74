/*
 * Contract for one animation step given a GestureImageView and a time value.
 */
package com.drarovan.android;

public interface Animation {
    boolean update(GestureImageView view, long now);
}
