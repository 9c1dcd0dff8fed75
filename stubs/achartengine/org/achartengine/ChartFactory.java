/*
 * Stand-in for AChartEngine, written for the Exaqt Monitor project with only the members the
 * project calls (not the published library). Builds time charts as an Intent for
 * GraphicalActivity or as a View. The Intent carries the chart as Serializable extras (DATASET,
 * RENDERER), with the date format (DATE_FORMAT).
 */
package org.achartengine;

import android.content.Context;
import android.content.Intent;

import org.achartengine.chart.TimeChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
    public static final String DATASET = "org.achartengine.dataset";
    public static final String RENDERER = "org.achartengine.renderer";
    public static final String DATE_FORMAT = "org.achartengine.date_format";

    private ChartFactory() {
    }

    /**
     * Unlike AChartEngine, neither method throws for null inputs or unequal series and renderer
     * counts.
     */
    public static Intent getTimeChartIntent(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, String format) {
        Intent intent = new Intent(context, GraphicalActivity.class);
        intent.putExtra(DATASET, dataset);
        intent.putExtra(RENDERER, renderer);
        intent.putExtra(DATE_FORMAT, format);
        return intent;
    }

    public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, String format) {
        TimeChart chart = new TimeChart(dataset, renderer);
        chart.setDateFormat(format);
        return new GraphicalView(context, chart);
    }
}
