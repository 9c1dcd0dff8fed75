/*
 * Stand-in for AChartEngine, written for the Exaqt Monitor project with only the members the
 * project calls (not the published library). Shows the chart from its Intent (the extras that
 * ChartFactory.getTimeChartIntent puts) full screen, titled by the renderer's chart title.
 */
package org.achartengine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import java.io.Serializable;

import org.achartengine.chart.TimeChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Object dataset = extra(intent, ChartFactory.DATASET);
        Object renderer = extra(intent, ChartFactory.RENDERER);
        TimeChart chart = new TimeChart(dataset instanceof XYMultipleSeriesDataset ? (XYMultipleSeriesDataset) dataset : null,
                renderer instanceof XYMultipleSeriesRenderer ? (XYMultipleSeriesRenderer) renderer : null);
        String format = intent != null ? intent.getStringExtra(ChartFactory.DATE_FORMAT) : null;
        if (format != null) {
            chart.setDateFormat(format);
        }
        // The title comes from the renderer here; AChartEngine's activity takes it from a separate
        // title extra.
        String title = chart.getRenderer().getChartTitle();
        if (title != null && title.length() > 0) {
            setTitle(title);
        }
        setContentView(new GraphicalView(this, chart), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @SuppressWarnings("deprecation")
    private static Serializable extra(Intent intent, String name) {
        return intent == null ? null : intent.getSerializableExtra(name);
    }
}
