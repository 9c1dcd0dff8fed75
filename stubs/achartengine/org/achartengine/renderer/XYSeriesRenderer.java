/*
 * Stand-in for AChartEngine, written for the Exaqt Monitor project with only the members the
 * project calls (not the published library). How one series is drawn: colour, point mark, line.
 */
package org.achartengine.renderer;

import java.io.Serializable;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mColor = 0xFF0000FF;
    private PointStyle mPointStyle = PointStyle.POINT;
    private BasicStroke mStroke = BasicStroke.SOLID;
    private float mLineWidth = 2f;

    public int getColor() { return mColor; }
    public void setColor(int color) { mColor = color; }

    public PointStyle getPointStyle() { return mPointStyle; }
    public void setPointStyle(PointStyle style) { mPointStyle = style; }

    public BasicStroke getStroke() { return mStroke; }
    public void setStroke(BasicStroke stroke) { mStroke = stroke; }

    public float getLineWidth() { return mLineWidth; }
}
