package com.drarovan.timepicker;

/**
 * Supplies the count and text of the items shown on a wheel.
 */
public interface WheelAdapter {
    
    /**
     * @return 项数
     */
    public int getItemsCount();
    
    /**
     * @return 对应id的项
     * @param index the item index
     */
    public String getItem(int index);
    
    /**
     * @return the maximum length of item texts or <code>-1</code> if no preference
     */
    public int getMaximumLength();
}
