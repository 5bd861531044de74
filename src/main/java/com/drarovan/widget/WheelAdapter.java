/*
 * Source of text items for a wheel: item count, item string by index, and maximum length.
 */
package com.drarovan.widget;

public interface WheelAdapter {

    int getItemsCount();

    String getItem(int index);

    int getMaximumLength();
}
