/*
 * WheelView calls it from changeItem, and only when the item actually differs.
 */
package com.dalriro.bluecareplus.custom.widget;

/**
 * Hears every change of a wheel's current item. Indexes are zero-based and passed as strings.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, String oldValue, String newValue);
}
