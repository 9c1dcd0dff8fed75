/*
 * Stand-in for AChartEngine, written for the Exaqt Monitor project with only the members the
 * project calls (not the published library). The series of one chart, in drawing order.
 */
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<TimeSeries> mSeries = new ArrayList<TimeSeries>();

    public synchronized void addSeries(TimeSeries series) { mSeries.add(series); }
    public synchronized int getSeriesCount() { return mSeries.size(); }
    public synchronized TimeSeries getSeriesAt(int index) { return mSeries.get(index); }
    public synchronized TimeSeries[] getSeries() { return mSeries.toArray(new TimeSeries[0]); }
}
