/*
 * Stand-in for AChartEngine, written for the Exaqt Monitor project with only the members the
 * project calls (not the published library). A View that draws its chart over its whole area.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.TimeChart;

/**
 * No zoom or touch handling, unlike AChartEngine's view.
 */
public class GraphicalView extends View {
    private final TimeChart mChart;
    private final Paint mPaint = new Paint();

    public GraphicalView(Context context, TimeChart chart) {
        super(context);
        mChart = chart;
    }

    public TimeChart getChart() {
        return mChart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mChart.draw(canvas, 0, 0, getWidth(), getHeight(), mPaint);
    }
}
