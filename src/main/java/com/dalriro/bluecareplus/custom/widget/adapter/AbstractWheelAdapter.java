/*
 * Supplies the TextViews that WheelView lays out: numbered items for a min-to-max range, and blank
 * items for the places beyond either end. Both kinds go through configureTextView, so they share
 * size, colour and padding and keep one height. Subclasses change the text through getItemText or
 * the styling by overriding configureTextView.
 */
package com.dalriro.bluecareplus.custom.widget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel items for the numbers minValue..maxValue, one TextView each. Index 0 is minValue, so with
 * "1".."300" index 99 shows "100".
 */
public abstract class AbstractWheelAdapter {
    protected Context context;

    private int minValue;
    private int maxValue;

    private int textSize = 24;
    private int textColor = Color.BLACK;

    /**
     * Leaves the range at 0..0, one item, for subclasses that override getItemsCount.
     */
    protected AbstractWheelAdapter(Context context) {
        this.context = context;
    }

    public AbstractWheelAdapter(Context context, String minValue, String maxValue) {
        this(context);
        // Throws NumberFormatException for non-numeric text.
        this.minValue = Integer.parseInt(minValue);
        this.maxValue = Integer.parseInt(maxValue);
    }

    public int getItemsCount() {
        // Inclusive: "1" to "300" gives 300 items.
        return maxValue - minValue + 1;
    }

    protected String getItemText(int index) {
        return String.valueOf(minValue + index);
    }

    // Text size in sp
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public View getItem(int index, View convertView, ViewGroup parent) {
        return createItemView(index, convertView, parent, "");
    }

    /**
     * A blank item of the same height, for the places above the first and below the last item.
     */
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView view = getTextView(convertView);
        view.setText("");
        configureTextView(view);
        return view;
    }

    /**
     * Builds the item at index, reusing convertView when it is a TextView. text is added after the
     * item's own text.
     */
    protected View createItemView(int index, View convertView, ViewGroup parent, String text) {
        TextView view = getTextView(convertView);
        view.setText(getItemText(index) + text);
        configureTextView(view);
        return view;
    }

    protected void configureTextView(TextView view) {
        // 8 dp above and below, turned into pixels by the screen density; at density 2 that is 16
        // px.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setTextColor(textColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        view.setGravity(Gravity.CENTER);
        view.setLines(1);
        view.setPadding(0, padding, 0, padding);
    }

    private TextView getTextView(View convertView) {
        // Any other view, or null, is replaced by a new TextView.
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        return new TextView(context);
    }
}
