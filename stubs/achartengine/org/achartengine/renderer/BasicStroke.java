/*
 * Stand-in for AChartEngine, written for the Exaqt Monitor project with only the members the
 * project calls (not the published library). A line style: SOLID has no dash pattern, the others
 * hold on/off lengths in pixels for a DashPathEffect.
 */
package org.achartengine.renderer;

public enum BasicStroke {
    SOLID(null), DASHED(new float[] { 10, 10 });

    private final float[] mIntervals;

    BasicStroke(float[] intervals) {
        mIntervals = intervals;
    }

    /** The dash pattern (on, off, ...) or null for a solid line. */
    public float[] getIntervals() {
        return mIntervals == null ? null : mIntervals.clone();
    }
}
