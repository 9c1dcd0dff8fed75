/*
 * Stand-in for AChartEngine, written for the Exaqt Monitor project with only the members the
 * project calls (not the published library). A titled series of (time, value) points; x is the
 * time in epoch milliseconds.
 */
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeSeries implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String mTitle;
    private final List<Double> mX = new ArrayList<Double>();
    private final List<Double> mY = new ArrayList<Double>();

    public TimeSeries(String title) {
        mTitle = title;
    }

    public String getTitle() { return mTitle; }

    /** Adds a point; a null date is skipped. */
    public synchronized void add(Date x, double y) {
        // AChartEngine's TimeSeries throws NullPointerException on a null date instead.
        if (x == null) {
            return;
        }
        mX.add((double) x.getTime());
        mY.add(y);
    }

    public synchronized int getItemCount() { return mX.size(); }
    public synchronized double getX(int index) { return mX.get(index); }
    public synchronized double getY(int index) { return mY.get(index); }
    public synchronized Date getDate(int index) { return new Date(mX.get(index).longValue()); }
}
