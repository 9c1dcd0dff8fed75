/*
 * Draws one time chart that overlays the interval readings of several sensors over a shared hour,
 * day, week, month or year window. getDateDataset computes the window once, asks the proxy client
 * for each sensor's measurements in list order and stores one series per sensor in _dates and
 * _values. getRenderer reads those fields for the y range, the x bounds and the unit label, and
 * gives each series a color and style. So the dataset must be built before the renderer, as every
 * entry point does through left-to-right argument evaluation.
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

public class SensorsChart extends AbstractChart
{

    /**
     * List order fixes series order, title, color and style; the first sensor also supplies the
     * chart title and the x bounds.
     */
    private ArrayList<Sensor> _sensors = null;
    private Date _dateTo = null;
    private int _intervalId = 0; // 1: hour; 2: day; 3: week; 4: month; 5: year

    /**
     * Series i belongs to _sensors.get(i); these are rebuilt on each getDateDataset call and read
     * afterwards by getRenderer.
     */
    private List<Date[]> _dates = null;
    private List<double[]> _values = null;
    
    /**
     * Created anew from the given context on every getDateDataset call.
     */
    private ExaqtProxyClient _soapClient;

    public SensorsChart(ArrayList<Sensor> sensors, int intervalId)
    {
        _sensors = sensors;
        _intervalId = intervalId;

        _dates = new ArrayList<Date[]>();
        _values = new ArrayList<double[]>();
    }

    public SensorsChart(ArrayList<Sensor> sensors, int intervalId, Date dateTo)
    {
        this(sensors, intervalId);
        _dateTo = dateTo;
    }

    public String getName()
    {
        return "Sensors value chart";
    }

    public String getDesc()
    {
        return "Values";
    }

    public Intent execute(Context context)
    {
        return ChartFactory.getTimeChartIntent(context, getDateDataset(context), getRenderer(), "dd-MM-yyyy HH:mm");
    }

    public View executeView(Context context)
    {
        return ChartFactory.getTimeChartView(context, getDateDataset(context), getRenderer(), "dd-MM-yyyy HH:mm");
    }

    /**
     * Draws into a fixed 400 by 300 ARGB bitmap with the same date format as the other entry
     * points.
     */
    public Bitmap bitmapExecute(Context context)
    {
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
     * Makes one proxy request per sensor over the same window and resolution, and refills _dates
     * and _values as it goes.
     */
    private XYMultipleSeriesDataset getDateDataset(Context context)
    {
        _soapClient = new ExaqtProxyClient(context);
    	
        Date dateFrom = null;
        Date dateTo = null;
        int measurementIntervalId = 0; //0: minute; 1: hour; 2: day; 3: month.

        // A month counts as 31 days and a year as 12 such months, 372 days.
        final long seconds = 1000, mitute = 60 * seconds, hour = 60 * mitute, day = 24 * hour, week = 7 * day, month = 31 * day, year = 12 * month;
        // Shifts epoch times to local wall-clock time; e.g. UTC+2 without daylight time adds
        // 7,200,000 ms. Daylight time is judged for now, not for _dateTo.
        long dayLightSavings = TimeZone.getDefault().inDaylightTime(new Date()) ? TimeZone.getDefault().getDSTSavings() : 0;
    	long timeZoneRawOffset = TimeZone.getDefault().getRawOffset();

    	//determine dateTo
    	if(_dateTo == null)
    	{
    		dateTo = new Date(System.currentTimeMillis() + timeZoneRawOffset + dayLightSavings);
    	}
    	else
    	{
    		// Adding half the interval centres the window on _dateTo; e.g. interval 3 spans 3.5
    		// days on each side of it.
    		if(_intervalId == 1)
    			dateTo = new Date(_dateTo.getTime() + timeZoneRawOffset + dayLightSavings + hour / 2);
    		else if(_intervalId == 2)
    			dateTo = new Date(_dateTo.getTime() + timeZoneRawOffset + dayLightSavings + day / 2);
    		else if(_intervalId == 3)
    			dateTo = new Date(_dateTo.getTime() + timeZoneRawOffset + dayLightSavings + week / 2);
    		else if(_intervalId == 4)
    			dateTo = new Date(_dateTo.getTime() + timeZoneRawOffset + dayLightSavings + month / 2);
    		else if(_intervalId == 5)
    			dateTo = new Date(_dateTo.getTime() + timeZoneRawOffset + dayLightSavings + year / 2);
    	}

    	//determine dateFrom
    	if(_intervalId == 1)
    	{
    		// Resolution grows with the window: hour gives minute (0), day gives hour (1), week
    		// and month give day (2), year gives month (3).
    		dateFrom = new Date(dateTo.getTime() - hour);
    		measurementIntervalId = 0;
    	}
    	else if(_intervalId == 2)
    	{
    		dateFrom = new Date(dateTo.getTime() - day);
    		measurementIntervalId = 1;
    	}
    	else if(_intervalId == 3)
    	{
    		dateFrom = new Date(dateTo.getTime() - week); 
    		measurementIntervalId = 2;
    	}
    	else if(_intervalId == 4)
    	{
    		dateFrom = new Date(dateTo.getTime() - month); 
    		measurementIntervalId = 2;
    	}
    	else if(_intervalId == 5)
    	{
    		dateFrom = new Date(dateTo.getTime() - year); 
    		measurementIntervalId = 3;
    	}
    	
    	// Clearing drops the series of an earlier call, so the list again holds exactly one array
    	// per sensor.
    	_dates.clear();
    	_values.clear();

    	// One title per sensor, at the same index as its series.
    	String[] titles = new String[_sensors.size()];
    	
    	for (int i = 0; i < _sensors.size(); i++)
    	{
    		Sensor sensor = _sensors.get(i);
    		
        	// A sensor with no measurements is kept as a zero-length series, so indexes still line
        	// up with _sensors.
        	ArrayList<Measurement> measurements = _soapClient.getIntervalMeasurements(sensor, dateFrom, dateTo, measurementIntervalId);
        	
    		int del = measurements.size();
    		Date[] dateValues = new Date[del];
    		double[] valueValues = new double[del];
    	
    		for (int k = 0; k < del; k++)
    		{
    			dateValues[k] = measurements.get(k).get_dateTime();
    			valueValues[k] = Double.valueOf(measurements.get(k).get_value());
    		}
    		_dates.add(dateValues);
    		_values.add(valueValues);
    		
    		// A non-empty description is used in place of the sensor type name.
    		if (sensor.get_description() != null && !sensor.get_description().equals(""))
    			titles[i] = sensor.get_description();
    		else
    			titles[i] = sensor.get_sensorTypeId().get_name();
    	}//for _sensors
    	
    	return buildDateDataset(titles, _dates, _values);
    }

    private XYMultipleSeriesRenderer getRenderer()
    {
        // The three arrays are sized to the sensor count so that each series has its own entry.
        int[] colors = new int[_sensors.size()];
        PointStyle[] styles = new PointStyle[_sensors.size()];
        BasicStroke[] stroke = new BasicStroke[_sensors.size()];

        for (int i = 0; i < _sensors.size(); i++)
        {
        	// The first six series get fixed colors and styles: green circles, red points, blue
        	// diamonds, cyan squares, magenta triangles and yellow points; the seventh and later
        	// are all white points.
        	if (i == 0)
        	{ 
        		colors[i] = 0xFF00FF00;
        		styles[i] = PointStyle.CIRCLE;
        	}
        	else if (i == 1)
        	{
        		colors[i] = 0xFFFF0000;
        		styles[i] = PointStyle.POINT;
        	}
        	else if (i == 2)
        	{
        		colors[i] = 0xFF0000FF;
        		styles[i] = PointStyle.DIAMOND;
        	}
        	else if (i == 3)
        	{
        		colors[i] = 0xFF00FFFF;
        		styles[i] = PointStyle.SQUARE;
        	}
        	else if (i == 4)
        	{
        		colors[i] = 0xFFFF00FF;
        		styles[i] = PointStyle.TRIANGLE;
        	}
        	else if(i == 5)
        	{
        		colors[i] = 0xFFFFFF00;
        		styles[i] = PointStyle.POINT;
        	}
        	else
        	{
        		colors[i] = 0xFFFFFFFF;
        		styles[i] = PointStyle.POINT;
        	}

        	// All lines are solid, unlike the dashed min and max lines of the single-sensor chart.
        	stroke[i] = BasicStroke.SOLID;
        }
        
        XYMultipleSeriesRenderer rc = buildRenderer(colors, styles, stroke);

        // determine min and max value
        double maxValue = -Double.MAX_VALUE;
        double minValue = Double.MAX_VALUE;

        // The y range spans every point of every sensor, so all lines share one scale even when
        // their units differ.
        for (int i = 0; i < _values.size(); i++)
        {
            for (int j = 0; j < _values.get(i).length; j++)
            {
                double curValue = _values.get(i)[j];

                if (curValue > maxValue)
                {
                    maxValue = curValue;
                }
                
                if (curValue < minValue)
                {
                    minValue = curValue;
                }
            }
        }
        
        //shift maxValue and minValue about 20% up and down respectively
        double diffValueShift = (maxValue - minValue) / 5d;
        // For a flat data set the margin is a tenth of the value's size, e.g. all values 20 or -20
        // give a range of 18 to 22 or -22 to -18; if all values are 0 it is 1.
        if (diffValueShift == 0) { diffValueShift = maxValue != 0 ? Math.abs(maxValue) / 10d : 1; }
        // E.g. readings from 10 to 35 give a shift of 5 and a y range of 5 to 40.
        maxValue += diffValueShift;
        minValue -= diffValueShift;

        // The x bounds are the first and last dates of the first sensor only; if that sensor
        // returned nothing, setChartSettings is skipped.
        Date[] dateValues = _dates.get(0);
        if (dateValues.length > 0)
        {
        	String units = "";
        	// A unit is added only if the label built so far does not already contain it as a
        	// substring; e.g. units °C, %, °C give "°C, %".
        	for (int i = 0; i < _sensors.size(); i++)
        	{
        		String unit = _sensors.get(i).get_sensorTypeId().get_unitSymbol();
            	if (!units.contains(unit))
            	{
            		if (units.length() > 0)
            			units += ", " + unit;
            		else
            			units += unit;
            	}
        	}
        	
            // The chart title comes from the controller of the first sensor.
            this.setChartSettings(rc, _sensors.get(0).get_controllerId().get_name() + " values", "Date and time", units,
                    dateValues[0].getTime(), dateValues[dateValues.length - 1].getTime(), minValue, maxValue,
                    Color.GRAY, Color.LTGRAY);
        }

        rc.setYLabels(10);
        rc.setShowGrid(true);

        return rc;
    }
}
