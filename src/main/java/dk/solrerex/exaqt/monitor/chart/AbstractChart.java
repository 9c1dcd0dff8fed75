package dk.solrerex.exaqt.monitor.chart;

import java.util.Date;
import java.util.List;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Base of the charts: builds the dataset and renderer that AChartEngine draws. Subclasses supply
 * the data, colours and the IChart members.
 */
public abstract class AbstractChart implements IChart {

    /**
     * Builds one time series per title; series i takes its points from xValues.get(i) and
     * yValues.get(i).
     */
    protected XYMultipleSeriesDataset buildDateDataset(String[] titles, List<Date[]> xValues, List<double[]> yValues) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        // xValues and yValues need at least titles.length entries, or get(i) throws. Series are
        // added in title order.
        for (int i = 0; i < titles.length; i++) {
            TimeSeries series = new TimeSeries(titles[i]);
            Date[] dates = xValues.get(i);
            double[] values = yValues.get(i);
            // values must be at least as long as dates, since only dates.length points are read.
            // For example, 3 dates and 5 values give 3 points.
            for (int k = 0; k < dates.length; k++) {
                series.add(dates[k], values[k]);
            }
            dataset.addSeries(series);
        }
        return dataset;
    }

    /**
     * Builds one series renderer per colour, with the point style and stroke at the same index.
     */
    protected XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles, BasicStroke[] strokes) {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        // styles and strokes need at least colors.length entries. Renderer i draws dataset series
        // i, so the order must match buildDateDataset.
        for (int i = 0; i < colors.length; i++) {
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(colors[i]);
            r.setPointStyle(styles[i]);
            r.setStroke(strokes[i]);
            renderer.addSeriesRenderer(r);
        }
        return renderer;
    }

    /**
     * Sets the titles, the axis ranges (x in epoch milliseconds) and the colours of the axes and
     * labels.
     */
    protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle,
            String yTitle, double xMin, double xMax, double yMin, double yMax, int axesColor,
            int labelsColor) {
        renderer.setChartTitle(title);
        renderer.setXTitle(xTitle);
        renderer.setYTitle(yTitle);
        // Bounds are epoch milliseconds, so one day spans 86,400,000.
        renderer.setXAxisMin(xMin);
        renderer.setXAxisMax(xMax);
        renderer.setYAxisMin(yMin);
        renderer.setYAxisMax(yMax);
        renderer.setAxesColor(axesColor);
        renderer.setLabelsColor(labelsColor);
    }
}
