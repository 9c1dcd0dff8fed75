/*
 * Stand-in for AChartEngine, written for the Exaqt Monitor project with only the members the
 * project calls (not the published library). Draws a time chart on a Canvas: background, grid,
 * axes, titles, date labels along x, value labels along y, a legend, and each series as a line
 * with point marks in its colour and stroke, scaled to the renderer's ranges (or the data's when
 * a range was never set).
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class TimeChart implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * A null or invalid format falls back to this fixed pattern in this stub, whereas AChartEngine
     * then picks a medium date, short date-time or medium time format from the span of the x
     * range.
     */
    private static final String DEFAULT_FORMAT = "dd-MM-yyyy HH:mm";
    private static final long HALF_HOUR = 30L * 60 * 1000;

    private final XYMultipleSeriesDataset mDataset;
    private final XYMultipleSeriesRenderer mRenderer;
    private String mDateFormat = DEFAULT_FORMAT;

    public TimeChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        mDataset = dataset != null ? dataset : new XYMultipleSeriesDataset();
        mRenderer = renderer != null ? renderer : new XYMultipleSeriesRenderer();
    }

    public XYMultipleSeriesDataset getDataset() { return mDataset; }
    public XYMultipleSeriesRenderer getRenderer() { return mRenderer; }
    public String getDateFormat() { return mDateFormat; }

    /** A SimpleDateFormat pattern for the x labels; null or an invalid pattern gives the default. */
    public void setDateFormat(String format) { mDateFormat = format; }

    /** The x (epoch ms) and y ranges drawn: {minX, maxX, minY, maxY}. */
    public double[] getRanges() {
        double minX = Double.NaN, maxX = Double.NaN, minY = Double.NaN, maxY = Double.NaN;
        for (TimeSeries s : mDataset.getSeries()) {
            for (int i = 0; i < s.getItemCount(); i++) {
                double px = s.getX(i), py = s.getY(i);
                if (!(px >= minX)) minX = px;
                if (!(px <= maxX)) maxX = px;
                if (Double.isNaN(py) || Double.isInfinite(py)) continue;
                if (!(py >= minY)) minY = py;
                if (!(py <= maxY)) maxY = py;
            }
        }
        minX = pick(mRenderer.getXAxisMin(), minX);
        maxX = pick(mRenderer.getXAxisMax(), maxX);
        minY = pick(mRenderer.getYAxisMin(), minY);
        maxY = pick(mRenderer.getYAxisMax(), maxY);
        if (Double.isNaN(minX) || Double.isNaN(maxX)) {
            maxX = Double.isNaN(maxX) ? (Double.isNaN(minX) ? System.currentTimeMillis() : minX) : maxX;
            minX = Double.isNaN(minX) ? maxX - 48 * HALF_HOUR : minX;
        }
        if (Double.isNaN(minY) || Double.isNaN(maxY)) {
            minY = Double.isNaN(minY) ? (Double.isNaN(maxY) ? 0 : maxY - 1) : minY;
            maxY = Double.isNaN(maxY) ? minY + 1 : maxY;
        }
        if (minX > maxX) { double t = minX; minX = maxX; maxX = t; }
        if (minY > maxY) { double t = minY; minY = maxY; maxY = t; }
        if (minX == maxX) { minX -= HALF_HOUR; maxX += HALF_HOUR; }
        if (minY == maxY) {
            double d = minY == 0 ? 1 : Math.abs(minY) / 10;
            minY -= d;
            maxY += d;
        }
        return new double[] { minX, maxX, minY, maxY };
    }

    private static double pick(double set, double data) {
        return Double.isNaN(set) || Double.isInfinite(set) ? data : set;
    }

    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        if (paint == null) paint = new Paint();
        XYMultipleSeriesRenderer r = mRenderer;
        paint.setAntiAlias(true);
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(r.getBackgroundColor());
        canvas.drawRect(x, y, x + width, y + height, paint);
        if (width <= 0 || height <= 0) return;

        double[] range = getRanges();
        double minX = range[0], maxX = range[1], minY = range[2], maxY = range[3];
        float text = Math.max(9f, Math.min(width, height) / 24f);
        paint.setTextSize(text);

        // y labels and their widest text
        int ny = Math.max(2, r.getYLabels());
        double stepY = (maxY - minY) / (ny - 1);
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setGroupingUsed(false);
        int decimals = (int) Math.max(0, Math.min(6, Math.ceil(-Math.log10(stepY)) + 1));
        nf.setMinimumFractionDigits(decimals);
        nf.setMaximumFractionDigits(decimals);
        String[] yLabels = new String[ny];
        float yLabelW = 0;
        for (int i = 0; i < ny; i++) {
            yLabels[i] = nf.format(minY + i * stepY);
            yLabelW = Math.max(yLabelW, paint.measureText(yLabels[i]));
        }
        SimpleDateFormat df;
        try {
            df = new SimpleDateFormat(mDateFormat != null ? mDateFormat : DEFAULT_FORMAT);
        } catch (IllegalArgumentException e) {
            df = new SimpleDateFormat(DEFAULT_FORMAT);
        }
        float xLabelW = paint.measureText(df.format(new Date((long) maxX)));

        String title = r.getChartTitle(), xTitle = r.getXTitle(), yTitle = r.getYTitle();
        boolean legend = mDataset.getSeriesCount() > 0;
        float top = y + (isEmpty(title) ? text : text * 2.2f);
        float bottom = y + height - text * 1.6f - (isEmpty(xTitle) ? 0 : text * 1.4f) - (legend ? text * 1.6f : 0);
        float left = x + text * 0.6f + (isEmpty(yTitle) ? 0 : text * 1.4f) + Math.max(yLabelW, xLabelW / 2 - text);
        float right = x + width - Math.min(width / 4f, Math.max(text, xLabelW / 2));
        float cx = x + width / 2f;

        paint.setColor(r.getLabelsColor());
        paint.setTextAlign(Paint.Align.CENTER);
        if (!isEmpty(title)) {
            paint.setTextSize(text * 1.2f);
            canvas.drawText(title, cx, y + text * 1.5f, paint);
            paint.setTextSize(text);
        }
        if (right - left < 4 || bottom - top < 4) return;
        float plotW = right - left, plotH = bottom - top;

        // grid and y labels
        paint.setStrokeWidth(1);
        for (int i = 0; i < ny; i++) {
            float py = bottom - (float) (i * stepY / (maxY - minY)) * plotH;
            if (r.isShowGrid()) {
                paint.setColor(r.getGridColor());
                canvas.drawLine(left, py, right, py, paint);
            }
            paint.setColor(r.getLabelsColor());
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(yLabels[i], left - text * 0.3f, py + text / 3, paint);
        }
        // grid and date labels along x, as many as fit
        int nx = Math.max(1, Math.min(Math.max(1, r.getXLabels()), (int) (plotW / (xLabelW + text)) + 1));
        for (int i = 0; i < nx; i++) {
            double v = nx == 1 ? minX : minX + i * (maxX - minX) / (nx - 1);
            float px = left + (float) ((v - minX) / (maxX - minX)) * plotW;
            if (r.isShowGrid()) {
                paint.setColor(r.getGridColor());
                canvas.drawLine(px, top, px, bottom, paint);
            }
            paint.setColor(r.getLabelsColor());
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(df.format(new Date((long) v)), px, bottom + text * 1.2f, paint);
        }
        paint.setColor(r.getAxesColor());
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);

        paint.setColor(r.getLabelsColor());
        paint.setTextAlign(Paint.Align.CENTER);
        if (!isEmpty(xTitle)) {
            canvas.drawText(xTitle, left + plotW / 2, bottom + text * 2.6f, paint);
        }
        if (!isEmpty(yTitle)) {
            float tx = x + text * 1.1f, ty = top + plotH / 2;
            int save = canvas.save();
            canvas.rotate(-90, tx, ty);
            canvas.drawText(yTitle, tx, ty, paint);
            canvas.restoreToCount(save);
        }

        // series
        float mark = Math.max(2f, text / 4);
        int save = canvas.save();
        canvas.clipRect(left - mark, top - mark, right + mark, bottom + mark);
        for (int s = 0; s < mDataset.getSeriesCount(); s++) {
            TimeSeries series = mDataset.getSeriesAt(s);
            XYSeriesRenderer sr = seriesRenderer(s);
            int n = series.getItemCount();
            if (n == 0) continue;
            Path path = new Path();
            float[] pts = new float[2 * n];
            for (int i = 0; i < n; i++) {
                pts[2 * i] = left + (float) ((series.getX(i) - minX) / (maxX - minX)) * plotW;
                pts[2 * i + 1] = bottom - (float) ((series.getY(i) - minY) / (maxY - minY)) * plotH;
                if (i == 0) path.moveTo(pts[0], pts[1]);
                else path.lineTo(pts[2 * i], pts[2 * i + 1]);
            }
            if (n > 1) {
                setLine(paint, sr);
                canvas.drawPath(path, paint);
            }
            for (int i = 0; i < n; i++) {
                drawMark(canvas, sr, pts[2 * i], pts[2 * i + 1], mark, paint);
            }
        }
        canvas.restoreToCount(save);

        // legend: a short line with the mark, then the title, for each series
        if (legend) {
            float lx = left, ly = y + height - text * 0.6f;
            paint.setTextAlign(Paint.Align.LEFT);
            for (int s = 0; s < mDataset.getSeriesCount(); s++) {
                XYSeriesRenderer sr = seriesRenderer(s);
                String name = mDataset.getSeriesAt(s).getTitle();
                float my = ly - text / 3;
                setLine(paint, sr);
                canvas.drawLine(lx, my, lx + text * 1.5f, my, paint);
                drawMark(canvas, sr, lx + text * 0.75f, my, mark, paint);
                lx += text * 2;
                if (!isEmpty(name)) {
                    paint.setColor(r.getLabelsColor());
                    canvas.drawText(name, lx, ly, paint);
                    lx += paint.measureText(name);
                }
                lx += text;
            }
        }
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
    }

    private XYSeriesRenderer seriesRenderer(int index) {
        if (index < mRenderer.getSeriesRendererCount() && mRenderer.getSeriesRendererAt(index) != null) {
            return mRenderer.getSeriesRendererAt(index);
        }
        XYSeriesRenderer sr = new XYSeriesRenderer();
        sr.setColor(0xFFFFFFFF);
        return sr;
    }

    private static void setLine(Paint paint, XYSeriesRenderer sr) {
        BasicStroke stroke = sr.getStroke() != null ? sr.getStroke() : BasicStroke.SOLID;
        float[] dash = stroke.getIntervals();
        paint.setColor(sr.getColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(sr.getLineWidth());
        paint.setPathEffect(dash == null ? null : new DashPathEffect(dash, 0));
    }

    private static void drawMark(Canvas canvas, XYSeriesRenderer sr, float px, float py, float size, Paint paint) {
        PointStyle style = sr.getPointStyle() != null ? sr.getPointStyle() : PointStyle.POINT;
        paint.setColor(sr.getColor());
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        Path p = new Path();
        switch (style) {
            case CIRCLE:
                canvas.drawCircle(px, py, size, paint);
                return;
            case SQUARE:
                canvas.drawRect(px - size, py - size, px + size, py + size, paint);
                return;
            case DIAMOND:
                p.moveTo(px, py - size);
                p.lineTo(px + size, py);
                p.lineTo(px, py + size);
                p.lineTo(px - size, py);
                break;
            case TRIANGLE:
                p.moveTo(px, py - size);
                p.lineTo(px + size, py + size * 0.8f);
                p.lineTo(px - size, py + size * 0.8f);
                break;
            default:
                canvas.drawCircle(px, py, Math.max(1f, size / 2), paint);
                return;
        }
        p.close();
        canvas.drawPath(p, paint);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
