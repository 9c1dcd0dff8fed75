/*
 * Stand-in for AChartEngine, written for the Exaqt Monitor project with only the members the
 * project calls (not the published library). Chart-wide settings plus one XYSeriesRenderer per
 * series, in the dataset's series order. An axis range never set is NaN: the chart then uses the
 * data's own minimum and maximum.
 */
package org.achartengine.renderer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<XYSeriesRenderer> mRenderers = new ArrayList<XYSeriesRenderer>();
    private String mChartTitle = "";
    private String mXTitle = "";
    private String mYTitle = "";
    /**
     * An unset range reads NaN here; AChartEngine's getters return MathHelper.NULL_VALUE
     * (Double.MAX_VALUE) instead.
     */
    private double mXMin = Double.NaN, mXMax = Double.NaN, mYMin = Double.NaN, mYMax = Double.NaN;
    private int mAxesColor = 0xFFC0C0C0;
    private int mLabelsColor = 0xFFC0C0C0;
    private int mBackgroundColor = 0xFF000000;
    private int mGridColor = 0x66A0A0A0;
    private int mXLabels = 5;
    private int mYLabels = 5;
    private boolean mShowGrid = false;

    public void addSeriesRenderer(XYSeriesRenderer renderer) { mRenderers.add(renderer); }
    public int getSeriesRendererCount() { return mRenderers.size(); }
    public XYSeriesRenderer getSeriesRendererAt(int index) { return mRenderers.get(index); }

    public String getChartTitle() { return mChartTitle; }
    public void setChartTitle(String title) { mChartTitle = title; }
    public String getXTitle() { return mXTitle; }
    public void setXTitle(String title) { mXTitle = title; }
    public String getYTitle() { return mYTitle; }
    public void setYTitle(String title) { mYTitle = title; }

    public double getXAxisMin() { return mXMin; }
    public void setXAxisMin(double min) { mXMin = min; }
    public double getXAxisMax() { return mXMax; }
    public void setXAxisMax(double max) { mXMax = max; }
    public double getYAxisMin() { return mYMin; }
    public void setYAxisMin(double min) { mYMin = min; }
    public double getYAxisMax() { return mYMax; }
    public void setYAxisMax(double max) { mYMax = max; }

    public int getAxesColor() { return mAxesColor; }
    public void setAxesColor(int color) { mAxesColor = color; }
    public int getLabelsColor() { return mLabelsColor; }
    public void setLabelsColor(int color) { mLabelsColor = color; }
    public int getBackgroundColor() { return mBackgroundColor; }
    public int getGridColor() { return mGridColor; }

    /** Number of date labels along x (fewer are drawn when they would overlap). */
    public int getXLabels() { return mXLabels; }
    /** Number of value labels along y, spread evenly from the bottom to the top of the range. */
    public int getYLabels() { return mYLabels; }
    public void setYLabels(int count) { mYLabels = count; }

    public boolean isShowGrid() { return mShowGrid; }
    public void setShowGrid(boolean showGrid) { mShowGrid = showGrid; }
}
