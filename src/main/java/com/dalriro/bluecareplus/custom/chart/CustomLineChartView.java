/*
 * A thin subclass of the hellocharts LineChartView that adds no behaviour; its three constructors
 * let it be built in code or inflated from XML, with or without a default style.
 */
package com.dalriro.bluecareplus.custom.chart;

import android.content.Context;
import android.util.AttributeSet;

import lecho.lib.hellocharts.view.LineChartView;

/**
 * The line chart of the graph screen (R.id.detail_chart in activity_detail_graph).
 */
public class CustomLineChartView extends LineChartView {
    public CustomLineChartView(Context context) {
        super(context);
    }

    public CustomLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
