/*
 * Replaces the numeric range with an array: the item count is the array's length, and each item's
 * text is String.valueOf of its element, so a null element shows as "null".
 */
package com.dalriro.bluecareplus.custom.widget.adapter;

import android.content.Context;

/**
 * Wheel items for the elements of an array, shown by their text.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelAdapter {
    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    protected String getItemText(int index) {
        return String.valueOf(items[index]);
    }
}
