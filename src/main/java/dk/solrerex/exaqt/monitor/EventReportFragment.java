/*
 * Shows the details of the event held as current by the application object and opens charts of its
 * sensor. onCreateView inflates the layout into eventReportView, and onResume then fills it
 * through showEventValues, using the event that EventListFragment stores before adding this
 * fragment. Each of the five chart buttons starts a ChartTask with interval id 1 to 5. That task
 * shows the indeterminate progress bar, builds a chart Intent in the background and starts it as
 * an activity. asyncTask holds the latest task started, so a new click or onStop can cancel it.
 */
package dk.solrerex.exaqt.monitor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import dk.solrerex.exaqt.model.Event;
import dk.solrerex.exaqt.model.Measurement;
import dk.solrerex.exaqt.model.Sensor;
import dk.solrerex.exaqt.monitor.application.ExaqtMonitorApplication;
import dk.solrerex.exaqt.monitor.chart.SensorChart;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EventReportFragment extends SherlockFragment
{
	private View eventReportView;
	private AsyncTask asyncTask;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself. The view is kept so that showEventValues can find its children.
		eventReportView = inflater.inflate(R.layout.event_report_layout, container, false);
		return eventReportView;
	}
	
	@Override
    public void onResume()
    {
        super.onResume();
        
        // Get the current event.
        Event event = ((ExaqtMonitorApplication)getActivity().getApplication()).getCurrentEvent();
        // The view is refilled on every resume from whatever event is current at that moment. The
        // event must be set, because showEventValues reads its fields without a null check.
        showEventValues(event);
    }
	
	@Override
    public void onStop()
    {
    	// Only the most recently started chart task is held; startProgress cancels the one before
    	// it. A cancelled task skips onPostExecute, so its progress is ended here.
    	if (asyncTask != null) {
			asyncTask.cancel(true);
		}
    	endProgress();
    	super.onStop();
    }
    
    private void showEventValues(Event event) {

    	// Declared final so the click listeners below can pass it to each ChartTask.
    	final Sensor sensor = event.get_sensorId();
    	
    	TextView eventDateTime   = (TextView) eventReportView.findViewById(R.id.event_datetime);
        TextView eventName       = (TextView) eventReportView.findViewById(R.id.event_name);
        TextView sectionName     = (TextView) eventReportView.findViewById(R.id.section_name);
        TextView subSectionName  = (TextView) eventReportView.findViewById(R.id.subsection_name);
        TextView unitName        = (TextView) eventReportView.findViewById(R.id.unit_name);
        TextView controllerName  = (TextView) eventReportView.findViewById(R.id.controller_name);
        TextView sensorName      = (TextView) eventReportView.findViewById(R.id.sensor_name);
        TextView sensorValue     = (TextView) eventReportView.findViewById(R.id.sensor_value);
        TextView sensorDateTime  = (TextView) eventReportView.findViewById(R.id.sensor_datetime);
        
        Button sensorChart1 = (Button) eventReportView.findViewById(R.id.sensor_chart_1);
        Button sensorChart2 = (Button) eventReportView.findViewById(R.id.sensor_chart_2);
        Button sensorChart3 = (Button) eventReportView.findViewById(R.id.sensor_chart_3);
        Button sensorChart4 = (Button) eventReportView.findViewById(R.id.sensor_chart_4);
        Button sensorChart5 = (Button) eventReportView.findViewById(R.id.sensor_chart_5);

        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

        eventDateTime.setText("Event datetime: " + formatter.format(event.get_dateTime()));
        eventName.setText("Event type: " + event.get_eventTypeId().get_name());
        // The section line shows the parent record of the unit's section, while the subsection
        // line shows that section itself.
        sectionName.setText("Section: " + event.get_sensorId().get_controllerId().get_unitId().get_sectionId().get_parentRecordId().get_name());
        subSectionName.setText("Subsection: " + event.get_sensorId().get_controllerId().get_unitId().get_sectionId().get_name());
        unitName.setText("Unit: " + event.get_sensorId().get_controllerId().get_unitId().get_name());
        controllerName.setText("Controller: " + event.get_sensorId().get_controllerId().get_name());
        // For example, a sensor type named Temperature at position 2 shows "Sensor: Temperature
        // (no. 2)".
        sensorName.setText("Sensor: " + sensor.get_sensorTypeId().get_name() + " (no. " + sensor.get_sensorPosition() + ")");

        Measurement measurement = event.get_measurementId();
        Date sDateTime = null;
        if(measurement != null) {
        	sDateTime = measurement.get_dateTime();
        } else {
        	sDateTime = event.get_dateTime();
        }
        
        // Without a measurement, both lines are emptied, so no text from an earlier fill stays
        // when the view is refilled.
        if(measurement != null) {
        	sensorValue.setText("Measurement value: " + String.format("%.2f", measurement.get_value()) + " " + sensor.get_sensorTypeId().get_unitSymbol());
        	sensorDateTime.setText("Measurement datetime: " + formatter.format(measurement.get_dateTime()));
        } else {
        	sensorValue.setText("");
        	sensorDateTime.setText("");
        }

        // The five buttons differ only in the interval id they pass. execute runs onPreExecute
        // before it returns, so this assignment happens after the older task has been cancelled.
        sensorChart1.setOnClickListener(new View.OnClickListener()
        {  	
        	@Override public void onClick(View v)
        	{
        		asyncTask = new ChartTask(sensor).execute(1);
        	}
        });

        sensorChart2.setOnClickListener(new View.OnClickListener()
        {  	
        	@Override public void onClick(View v) {
        		asyncTask = new ChartTask(sensor).execute(2);
        	}
        });

        sensorChart3.setOnClickListener(new View.OnClickListener()
        {  	
        	@Override public void onClick(View v) {
        		asyncTask = new ChartTask(sensor).execute(3);
        	}
        });

        sensorChart4.setOnClickListener(new View.OnClickListener()
        {  	
        	@Override public void onClick(View v) {
        		asyncTask = new ChartTask(sensor).execute(4);
        	}
        });

        sensorChart5.setOnClickListener(new View.OnClickListener()
        {  	
        	@Override public void onClick(View v) {
        		asyncTask = new ChartTask(sensor).execute(5);
        	}
        });

    }
    
    private void startProgress()
	{
		// Called in onPreExecute, before the new task is held, so this cancels the one before.
		if (asyncTask != null) {
			asyncTask.cancel(true);
		}
		getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
	}
	
	private void endProgress()
	{
		getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
	}
   
 	
 	public class ChartTask extends AsyncTask<Integer, Void, Intent> {
        
        /**
         * The sensor is fixed at construction; the interval comes from the argument passed to
         * execute.
         */
        private Sensor mSensor;
        
    	public ChartTask(Sensor sensor) {
    		this.mSensor = sensor;
    	}
    	
        protected void onPreExecute() {
            startProgress();
        }

        // Build the chart intent for the requested interval
        protected Intent doInBackground(Integer... intervalIds) {
    		
    		// Only the first interval id is used. The chart is built off the main thread, and its
    		// execute returns the Intent to launch.
    		SensorChart sensorChart = new SensorChart(mSensor, intervalIds[0]);
    	    return sensorChart.execute(getActivity());
        }

        // Show the chart
        protected void onPostExecute(Intent result) {
            // Progress is hidden before the chart activity starts, so the bar does not stay
            // visible behind it.
            endProgress();
            startActivity(result);
        }
    }
 	
}
