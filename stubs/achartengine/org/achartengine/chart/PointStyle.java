/*
 * Stand-in for AChartEngine, written for the Exaqt Monitor project with only the members the
 * project calls (not the published library). The mark drawn at each data point of a series.
 */
package org.achartengine.chart;

/**
 * No X style, unlike AChartEngine.
 */
public enum PointStyle {
    CIRCLE, TRIANGLE, SQUARE, DIAMOND, POINT
}
