/*
 * Builds a time chart of one sensor over an hour, day, week, month or year, showing its interval
 * values together with min and max series from the same proxy client. getDateDataset works out the
 * window, fetches the three measurement lists and stores them in _dates and _values. getRenderer
 * then reads those same fields to set the y range and the x bounds, so the dataset has to be
 * rebuilt before the renderer each time. execute, executeView and bitmapExecute each pass
 * getDateDataset(...) before getRenderer(), and Java evaluates arguments left to right.
 */
package dk.solrerex.exaqt.monitor.chart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import dk.solrerex.exaqt.model.Measurement;
import dk.solrerex.exaqt.model.Sensor;
import dk.solrerex.exaqt.monitor.transport.ExaqtProxyClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.chart.TimeChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class SensorChart extends AbstractChart {

    private Sensor _sensor = null;
    /**
     * Optional reference time; when set, the window is centred on it rather than ending at the
     * current time.
     */
    private Date _dateTo = null;
    /**
     * Must be 1 to 5; getDateDataset has no branch for any other value, so it chooses no window.
     */
    private int _intervalId = 0; //1: hour; 2: day; 3: week; 4: month; 5: year

    /**
     * One array per series, in the order values, min, max; getDateDataset fills them and
     * getRenderer reads them. Index k of a dates array pairs with index k of the matching values
     * array.
     */
    private List<Date[]> _dates = null;
    private List<double[]> _values = null;
    
    /**
     * Created anew from the given context on every getDateDataset call.
     */
    private ExaqtProxyClient _soapClient;

    public SensorChart(Sensor sensor, int IntervalId){

        _sensor = sensor;
        _intervalId = IntervalId;

        _dates = new ArrayList<Date[]>();
        _values = new ArrayList<double[]>();
    }

    public SensorChart(Sensor sensor, int IntervalId, Date dateTo){

        this(sensor, IntervalId);
        _dateTo = dateTo;
    }

    public String getName() {

        return "Sensor value chart";
    }

    public String getDesc() {

        return "Values";
    }

    public Intent execute(Context context) {

        return ChartFactory.getTimeChartIntent(context, getDateDataset(context), getRenderer(), "dd-MM-yyyy HH:mm");
    }

    public View executeView(Context context) {

        return ChartFactory.getTimeChartView(context, getDateDataset(context), getRenderer(), "dd-MM-yyyy HH:mm");
    }
    
    /**
     * Draws the chart off-screen into a fixed 400 by 300 ARGB bitmap, using the same date format
     * as execute and executeView.
     */
    public Bitmap bitmapExecute(Context context) {

    	int width = 400;
    	int height = 300;

    	Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

    	TimeChart chart = new TimeChart(getDateDataset(context), getRenderer());
        chart.setDateFormat("dd-MM-yyyy HH:mm");

    	Canvas canvas = new Canvas(bitmap);

    	Paint paint = new Paint();
    	paint.setAntiAlias(true);
    	paint.setStyle(Paint.Style.FILL);
    	paint.setColor(0x88FF0000);

    	chart.draw(canvas, 0, 0, width, height, paint);

    	return bitmap;
    }

    /**
     * Fetches the three series for the window and refills _dates and _values as a side effect,
     * which getRenderer relies on.
     */
    private XYMultipleSeriesDataset getDateDataset(Context context) {
        _soapClient = new ExaqtProxyClient(context);
        
        Date dateFrom = null;
        Date dateTo = null;
        int measurementIntervalId = 0; //0: minute; 1: hour; 2: day; 3: month.

        // A month counts as 31 days and a year as 12 such months, i.e. 372 days.
        final long seconds = 1000, mitute = 60*seconds, hour = 60*mitute, day = 24*hour, week = 7*day, month = 31*day, year = 12*month;
    	// Adding these to the epoch time makes dates read as local wall-clock time; e.g. at UTC+1
    	// during daylight time the shift is 3,600,000 + 3,600,000 ms, two hours. The daylight flag
    	// is taken for the current moment, even when _dateTo is set.
    	long dayLightSavings = (TimeZone.getDefault().inDaylightTime(new Date()) ? TimeZone.getDefault().getDSTSavings() : 0);
    	long timeZoneRawOffset = TimeZone.getDefault().getRawOffset();


    	//determine dateTo
    	if(_dateTo == null){

    		dateTo = new Date(System.currentTimeMillis() + timeZoneRawOffset + dayLightSavings);
    	}
    	else{

    		// Half an interval is added because dateFrom reaches back one full interval, so the
    		// window is centred on _dateTo; e.g. interval 2 spans 12 hours before to 12 hours
    		// after it, plus the local shift.
    		if(_intervalId == 1)
    			dateTo = new Date(_dateTo.getTime() + timeZoneRawOffset + dayLightSavings + hour/2);
    		else if(_intervalId == 2)
    			dateTo = new Date(_dateTo.getTime() + timeZoneRawOffset + dayLightSavings + day/2);
    		else if(_intervalId == 3)
    			dateTo = new Date(_dateTo.getTime() + timeZoneRawOffset + dayLightSavings + week/2);
    		else if(_intervalId == 4)
    			dateTo = new Date(_dateTo.getTime() + timeZoneRawOffset + dayLightSavings + month/2);
    		else if(_intervalId == 5)
    			dateTo = new Date(_dateTo.getTime() + timeZoneRawOffset + dayLightSavings + year/2);
    	}

    	//determine dateFrom
    	if(_intervalId == 1){

    		// Each window length pairs with a coarser resolution: hour gives minute (0), day gives
    		// hour (1), week and month give day (2), year gives month (3).
    		dateFrom = new Date(dateTo.getTime()-hour);
    		measurementIntervalId = 0;
    	}
    	else if(_intervalId == 2){

    		dateFrom = new Date(dateTo.getTime()-day);
    		measurementIntervalId = 1;
    	}
    	else if(_intervalId == 3){

    		dateFrom = new Date(dateTo.getTime()-week); 
    		measurementIntervalId = 2;
    	}
    	else if(_intervalId == 4){

    		dateFrom = new Date(dateTo.getTime()-month); 
    		measurementIntervalId = 2;
    	}
    	else if(_intervalId == 5){

    		dateFrom = new Date(dateTo.getTime()-year); 
    		measurementIntervalId = 3;
    	}
    	
    	// The three calls share the same window and resolution, and their order sets the series
    	// order values, min, max that the titles and renderer arrays follow.
    	ArrayList<Measurement > measurements = _soapClient.getIntervalMeasurements(_sensor, dateFrom, dateTo, measurementIntervalId);
    	ArrayList<Measurement > measurementsMin = _soapClient.getMinMeasurements(_sensor, dateFrom, dateTo, measurementIntervalId);
    	ArrayList<Measurement > measurementsMax = _soapClient.getMaxMeasurements(_sensor, dateFrom, dateTo, measurementIntervalId);
    	
    	//If missing values then make "false"-value to ensure data values added, at the end of the
    	//window, without the local shift, like the measurements' own times (now if no end date)
    	if(measurements.isEmpty()){
    		
    		// This keeps the first series non-empty, so getRenderer always reaches
    		// setChartSettings with a first and last date.
    		Measurement dummyMeasurement = new Measurement();
    		dummyMeasurement.set_sensorId(_sensor);
    		dummyMeasurement.set_dateTime(new Date(dateTo.getTime() - timeZoneRawOffset - dayLightSavings));
    		dummyMeasurement.set_value(0f);
    		measurements.add(dummyMeasurement);
    	}
    	
    	// Clearing stops repeated calls from appending to the arrays of an earlier build.
    	_dates.clear();
    	_values.clear();

    	// Each list is copied into parallel date and value arrays; an empty min or max list gives
    	// zero-length arrays.
    	int del = measurements.size();
    	Date[] dateValues =  new Date[del];
    	double[] valueValues = new double[del];
    	
    	for (int k = 0; k < del; k++) {

    		dateValues[k] = measurements.get(k).get_dateTime();
    		valueValues[k] = Double.valueOf(measurements.get(k).get_value());
    	}
    	_dates.add(dateValues);
    	_values.add(valueValues);
    	    	
    	del = measurementsMin.size();
    	dateValues =  new Date[del];
    	valueValues = new double[del];
    	
    	for (int k = 0; k < del; k++) {

    		dateValues[k] = measurementsMin.get(k).get_dateTime();
    		valueValues[k] = Double.valueOf(measurementsMin.get(k).get_value());
    	}
    	_dates.add(dateValues);
    	_values.add(valueValues);

    	del = measurementsMax.size();
    	dateValues =  new Date[del];
    	valueValues = new double[del];
    	
    	for (int k = 0; k < del; k++) {

    		dateValues[k] = measurementsMax.get(k).get_dateTime();
    		valueValues[k] = Double.valueOf(measurementsMax.get(k).get_value());
    	}
    	_dates.add(dateValues);
    	_values.add(valueValues);

    	// The order must match the three series added above: values, min, max.
    	String[] titles = new String[] { _sensor.get_sensorTypeId().get_name() + " values", "min values", "max values" };
    	return buildDateDataset(titles, _dates, _values);
    }

    private XYMultipleSeriesRenderer getRenderer() {

        // Index by index these match the series: values green, solid, circles; min blue and max
        // red, both dashed points.
        int[] colors = new int[] { 0xFF00FF00, 0xFF0000FF, 0xFFFF0000 };
        PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE, PointStyle.POINT, PointStyle.POINT };
        BasicStroke[] stroke = new BasicStroke[] { BasicStroke.SOLID, BasicStroke.DASHED, BasicStroke.DASHED };
        XYMultipleSeriesRenderer rc = buildRenderer(colors, styles, stroke);

        // determine min and max value
        double maxValue = -Double.MAX_VALUE;
        double minValue = Double.MAX_VALUE;

        // All three series are scanned, so the y range also takes in the min and max lines.
        for (int i = 0; i < _values.size(); i++) {
            
            for (int j = 0; j < _values.get(i).length; j++) {

                double curValue = _values.get(i)[j];

                if (curValue > maxValue) {

                    maxValue = curValue;
                }
                if (curValue < minValue) {

                    minValue = curValue;
                }
            }
        }
        //shift maxValue and minValue about 20% up and down respectively
        double diffValueShift = (maxValue - minValue) / 5d;
        // For a flat series the margin falls back to a tenth of the value's size, e.g. all values 5
        // or -5 give a range of 4.5 to 5.5 or -5.5 to -4.5; if all values are 0 it is 1.
        if (diffValueShift == 0) { diffValueShift = maxValue != 0 ? Math.abs(maxValue) / 10d : 1; }
        // E.g. data from 2 to 12 gives a shift of 2 and a y range of 0 to 14.
        maxValue += diffValueShift;
        minValue -= diffValueShift;

        // The x bounds come from the first and last entries of the values series only.
        Date[] dateValues = _dates.get(0);
        if (dateValues.length > 0) {

        	String title;
        	// A non-empty description takes the place of the sensor type name.
        	if (_sensor.get_description() != null && !_sensor.get_description().equals(""))
        		title = _sensor.get_description();
        	else
        		title = _sensor.get_sensorTypeId().get_name();
        	
        	title += " values"; 
        	
            this.setChartSettings(
                    rc,
                    title,
                    "Date and time",
                    _sensor.get_sensorTypeId().get_unitSymbol(),
                    dateValues[0].getTime(),
                    dateValues[dateValues.length - 1].getTime(),
                    minValue, maxValue, Color.GRAY, Color.LTGRAY);
        }

        // These are applied after setChartSettings, and whether or not that ran.
        rc.setYLabels(10);
        rc.setShowGrid(true);

        return rc;
    }
}
