/*
 * Shows a drill-down screen of five spinners, top section, sub-section, unit, controller and
 * sensor, each filled by an AsyncTask that calls the SOAP proxy client in the background.
 * Selecting an item in one spinner starts the task that fills the next, and choosing a sensor
 * stores it in the application state and loads its online measurement. That result sets up five
 * buttons, each building a chart intent for an interval and starting it. Every task starts the
 * action-bar progress indicator in onPreExecute, which also cancels the previous task, and hides
 * it in onPostExecute; onStop cancels the current task so onResume can repeat that step.
 */
package dk.solrerex.exaqt.monitor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import dk.solrerex.exaqt.model.Controller;
import dk.solrerex.exaqt.model.Measurement;
import dk.solrerex.exaqt.model.Section;
import dk.solrerex.exaqt.model.Sensor;
import dk.solrerex.exaqt.model.Unit;
import dk.solrerex.exaqt.monitor.application.ExaqtMonitorApplication;
import dk.solrerex.exaqt.monitor.chart.SensorChart;
import dk.solrerex.exaqt.monitor.transport.ExaqtProxyClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class DataFragment extends SherlockFragment
{
	/**
	 * Created in onCreateView and used by every task's doInBackground.
	 */
	private ExaqtProxyClient soapClient;
	private Spinner sectionSpinner;
	private Spinner subSectionSpinner;
	private Spinner unitSpinner;
	private Spinner controllerSpinner;
	private Spinner sensorSpinner;
	/**
	 * Inflated root; MeasurementTask looks up its labels and chart buttons in it.
	 */
	private View dataView;
	/**
	 * Only the most recently started task is kept; startProgress cancels the one before it, so
	 * onStop cancels every task still running.
	 */
	private AsyncTask asyncTask;
	/** The spinner whose choice started the last step, and whether onStop cut that step short. */
	private AdapterView<?> taskSpinner;
	private boolean taskCut;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		dataView = inflater.inflate(R.layout.data_layout, container, false);
		sectionSpinner = (Spinner) dataView.findViewById(R.id.top_section_spinner);
		subSectionSpinner = (Spinner) dataView.findViewById(R.id.sub_section_spinner);
		unitSpinner = (Spinner) dataView.findViewById(R.id.unit_spinner);
		controllerSpinner = (Spinner) dataView.findViewById(R.id.controller_spinner);
		sensorSpinner = (Spinner) dataView.findViewById(R.id.sensor_spinner);
		soapClient = new ExaqtProxyClient(getActivity());
		return dataView;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		// Listeners are attached on each resume, replacing earlier ones; the whole chain depends
		// on a spinner selecting its first item once an adapter is set, which fires onItemSelected
		// here.
		sectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
			{
				// Recording the spinner lets onResume replay this step if onStop cancels the task.
				taskSpinner = adapterView;
				// execute runs onPreExecute, and so cancels the prior task, before asyncTask is
				// reassigned to the new one.
				asyncTask = new SubSectionTask().execute((Section) sectionSpinner.getSelectedItem());
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{
			}
		});
		
		subSectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
			{
				taskSpinner = adapterView;
				asyncTask = new UnitTask().execute((Section) subSectionSpinner.getSelectedItem());
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{
			}
		});
		
		unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
			{
				taskSpinner = adapterView;
				asyncTask = new ControllerTask().execute((Unit) unitSpinner.getSelectedItem());
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{
			}
		});
		
		controllerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
			{
				taskSpinner = adapterView;
				asyncTask = new SensorTask().execute((Controller) controllerSpinner.getSelectedItem());
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{
			}
		});

		sensorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
			{
				Sensor sensor = ((Sensor) sensorSpinner.getSelectedItem());
				
				// save current sensor to application state
				ExaqtMonitorApplication appState = ((ExaqtMonitorApplication) getActivity().getApplication());
				// Stored before the measurement task starts, so it is set even if that task is
				// later cancelled.
				appState.setCurrentSensor(sensor);

				taskSpinner = adapterView;
				asyncTask = new MeasurementTask().execute(sensor);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{
			}
		});
		
		// Top sections load only when nothing is selected yet. A resume with a filled spinner
		// keeps the existing chain, and redoes the step that onStop cut short.
		if(sectionSpinner.getSelectedItem() == null)
		{
			// taskSpinner is not set here: if this load is cut, the section spinner stays empty
			// and the next resume takes this branch again.
			asyncTask = new TopSectionTask().execute();
		}
		else if(taskCut)
		{
			// Calls the listener directly with a null view, since only the adapter view is used;
			// the listener reads the spinner's current selection and starts that step's task
			// again.
			taskSpinner.getOnItemSelectedListener().onItemSelected(taskSpinner, null,
					taskSpinner.getSelectedItemPosition(), taskSpinner.getSelectedItemId());
		}
		// Cleared on every resume so the next stop decides afresh.
		taskCut = false;
	}
	
	@Override
	public void onStop()
	{
		// Cancelling with interrupt stops onPostExecute from running on a fragment that is no
		// longer shown, so the progress that it would end is ended here.
		taskCut = asyncTask != null && asyncTask.getStatus() != AsyncTask.Status.FINISHED;
		// A task still pending or running counts as cut; one already finished does not, so a stop
		// after the measurement has shown replays nothing.
		if(asyncTask != null)
			asyncTask.cancel(true);
		// Ended even when no task was running, which just hides an indicator already hidden.
		endProgress();
		super.onStop();
	}
	
	private class TopSectionTask extends AsyncTask<Void, Void, ArrayList<Section>>
	{
		@Override
		protected ArrayList<Section> doInBackground(Void... nothing)
		{
			// Runs off the UI thread; the result fills the first spinner of the chain.
			return soapClient.getTopSectionList();
		}
		@Override
		protected void onPreExecute()
		{
			startProgress();
		}
		@Override
		protected void onPostExecute(ArrayList<Section> sections)
		{
			// Needs an attached activity; the adapter shows each item through its toString.
			ArrayAdapter<Section> spinnerArrayAdapter = new ArrayAdapter<Section>(getActivity(), android.R.layout.simple_spinner_item);
			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// An empty list leaves the spinner empty, so no selection fires and the chain stops at
			// this level.
			for(int i=0; i<sections.size(); i++)
			{
				spinnerArrayAdapter.add(sections.get(i));
			}
			// Setting the adapter makes the spinner select its first item, whose listener starts
			// SubSectionTask.
			sectionSpinner.setAdapter(spinnerArrayAdapter);
			endProgress();
		}
	}
	
	private class SubSectionTask extends AsyncTask<Section, Void, ArrayList<Section>>
	{
		@Override
		protected ArrayList<Section> doInBackground(Section... topSections)
		{
			// Only the first argument is used; the listener passes exactly one section.
			return soapClient.getChildSectionList(topSections[0]);
		}
		@Override
		protected void onPreExecute()
		{
			startProgress();
		}
		@Override
		protected void onPostExecute(ArrayList<Section> sections)
		{
			ArrayAdapter<Section> spinnerArrayAdapter = new ArrayAdapter<Section>(getActivity(), android.R.layout.simple_spinner_item);
			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			for(int i=0; i<sections.size(); i++)
			{
				spinnerArrayAdapter.add(sections.get(i));
			}
			subSectionSpinner.setAdapter(spinnerArrayAdapter);
			endProgress();
		}		
	}
	
	private class UnitTask extends AsyncTask<Section, Void, ArrayList<Unit>>
	{
		@Override
		protected ArrayList<Unit> doInBackground(Section... sections)
		{
			return soapClient.getUnitList(sections[0]);
		}
		@Override
		protected void onPreExecute()
		{
			startProgress();
		}
		@Override
		protected void onPostExecute(ArrayList<Unit> units)
		{
			ArrayAdapter<Unit> spinnerArrayAdapter = new ArrayAdapter<Unit>(getActivity(), android.R.layout.simple_spinner_item);
			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			for(int i=0; i<units.size(); i++)
			{
				spinnerArrayAdapter.add(units.get(i));
			}
			// Selecting the first unit here starts ControllerTask for it.
			unitSpinner.setAdapter(spinnerArrayAdapter);
			endProgress();
		}
	}
	
	private class ControllerTask extends AsyncTask<Unit, Void, ArrayList<Controller>>
	{
		@Override
		protected ArrayList<Controller> doInBackground(Unit... units)
		{
			return soapClient.getContollerList(units[0]);
		}
		@Override
		protected void onPreExecute()
		{
			startProgress();
		}
		@Override
		protected void onPostExecute(ArrayList<Controller> controllers)
		{
			ArrayAdapter<Controller> spinnerArrayAdapter = new ArrayAdapter<Controller>(getActivity(), android.R.layout.simple_spinner_item);
			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			for(int i=0; i<controllers.size(); i++)
			{
				spinnerArrayAdapter.add(controllers.get(i));
			}
			controllerSpinner.setAdapter(spinnerArrayAdapter);
			endProgress();
		}
	}

	private class SensorTask extends AsyncTask<Controller, Void, ArrayList<Sensor>>
	{
		@Override
		protected ArrayList<Sensor> doInBackground(Controller... controllers)
		{
			return soapClient.getSensorList(controllers[0]);
		}
		@Override
		protected void onPreExecute()
		{
			startProgress();
		}
		@Override
		protected void onPostExecute(ArrayList<Sensor> sensors)
		{
			ArrayAdapter<Sensor> spinnerArrayAdapter = new ArrayAdapter<Sensor>(getActivity(), android.R.layout.simple_spinner_item);
			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			for(int i=0; i<sensors.size(); i++)
			{
				spinnerArrayAdapter.add(sensors.get(i));
			}
			// Selecting the first sensor here stores it and starts MeasurementTask.
			sensorSpinner.setAdapter(spinnerArrayAdapter);
			endProgress();
		}
	}
	
	private class MeasurementTask extends AsyncTask<Sensor, Void, Measurement>
	{
		/**
		 * Kept from doInBackground so onPostExecute can describe the sensor that was measured.
		 */
		private Sensor mSensor;
		@Override
		protected Measurement doInBackground(Sensor... sensors)
		{
			mSensor = sensors[0];
			return soapClient.getOnlineMeasurement(sensors[0]);
		}
		@Override
		protected void onPreExecute()
		{
			startProgress();
		}
		@Override
		protected void onPostExecute(Measurement measurement)
		{
			TextView sensorName = ((TextView) dataView.findViewById(R.id.sensor_name));
			TextView sensorStatus = ((TextView) dataView.findViewById(R.id.sensor_status));
			
			TextView sensorValue = ((TextView) dataView.findViewById(R.id.sensor_value));
			TextView sensorDateTime = ((TextView) dataView.findViewById(R.id.sensor_datetime));
			
			// set sensor description
			String sensorDescription = "";
			// Falls back to the sensor type's name when the description is null or empty, e.g. a
			// description of "" shows the type name.
			if(mSensor.get_description() != null && !mSensor.get_description().equals(""))
			{
				sensorDescription = mSensor.get_description();
			}
			else
			{
				sensorDescription = mSensor.get_sensorTypeId().get_name();
			}
			sensorName.setText(getString(R.string.data_sensor) + ": " + sensorDescription + " ("
					+ getString(R.string.data_no) + " " + mSensor.get_sensorPosition() + ")");
			
			// set sensor status
			sensorStatus.setText(getString(R.string.data_status) + ": " + mSensor.get_statusTypeId().get_name());
			
			// A null measurement clears value and time, leaving name and status shown.
			if(measurement != null)
			{
				// Rounds to two decimals, e.g. 3.14159 shows as 3.14 with the default locale's
				// separator, followed by the type's unit symbol.
				sensorValue.setText(getString(R.string.data_value) + ": " + String.format("%.2f", measurement.get_value()) + " " + mSensor.get_sensorTypeId().get_unitSymbol());
				// Day, month, year, then a 24-hour time with seconds.
				SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
				sensorDateTime.setText(getString(R.string.data_datetime) + ": " + dateFormatter.format(measurement.get_dateTime()));
			}
			else
			{
				sensorValue.setText("");
				sensorDateTime.setText("");
			}
			
			// click events for chart buttons
			Button sensorChart1 = (Button) dataView.findViewById(R.id.sensor_chart_1);
			Button sensorChart2 = (Button) dataView.findViewById(R.id.sensor_chart_2);
			Button sensorChart3 = (Button) dataView.findViewById(R.id.sensor_chart_3);
			Button sensorChart4 = (Button) dataView.findViewById(R.id.sensor_chart_4);
			Button sensorChart5 = (Button) dataView.findViewById(R.id.sensor_chart_5);
						
			// Listeners are replaced on each measurement, so the buttons chart the sensor shown
			// last; the number passed is the interval id handed to SensorChart.
			sensorChart1.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{		
					// Stored in asyncTask so onStop or the next task cancels a chart still being
					// built.
					asyncTask = new ChartTask(mSensor).execute(1);
				}
			});
			
			sensorChart2.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{		
					asyncTask = new ChartTask(mSensor).execute(2);
				}
			});
			
			sensorChart3.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{		
					asyncTask = new ChartTask(mSensor).execute(3);
				}
			});
			
			sensorChart4.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{		
					asyncTask = new ChartTask(mSensor).execute(4);
				}
			});
			
			sensorChart5.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{		
					asyncTask = new ChartTask(mSensor).execute(5);
				}
			});
			
			endProgress();
		}
	}
	
	/**
	 * Builds a chart intent in the background for the given sensor and an interval id, then hides
	 * the progress indicator and launches the intent.
	 */
	public class ChartTask extends AsyncTask<Integer, Void, Intent>
	{
		private Sensor mSensor;
		public ChartTask(Sensor sensor)
		{
			mSensor = sensor;
		}

		@Override
		protected void onPreExecute()
		{
			startProgress();
		}

		@Override
		protected Intent doInBackground(Integer... intervalIds)
		{
			SensorChart sensorChart = new SensorChart(mSensor, intervalIds[0]);
		    // getActivity() is read on the worker thread, so the fragment must still be attached
		    // when this runs.
		    return sensorChart.execute(getActivity());
		}

		@Override
		protected void onPostExecute(Intent result)
		{
		    endProgress();
		    startActivity(result);
		}
	}
	
	/**
	 * Each task calls this in onPreExecute, before it is kept in asyncTask, and endProgress in
	 * onPostExecute. The task started before is cancelled here; the new one ends the indicator.
	 */
	private void startProgress()
	{
		if(asyncTask != null)
			asyncTask.cancel(true);
		getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
	}
	
	/**
	 * Only hides the indicator; asyncTask is left as it is.
	 */
	private void endProgress()
	{
		getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
	}
}
