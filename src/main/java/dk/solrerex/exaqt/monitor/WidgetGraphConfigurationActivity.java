/*
 * Lets the user pick sensors for one graph widget instance and saves their record ids under that
 * widget's id. A chain of spinners is filled from the proxy client, each by its own AsyncTask: top
 * sections, then child sections, then units, then controllers, then the sensor list. Choosing an
 * item in one spinner starts the task that fills the next one, and filling a spinner selects its
 * first item, so the chain runs down by itself. The sensor button opens a multi-choice dialog over
 * the loaded sensors. Save stores the ids, redraws the widget and returns RESULT_OK.
 */
package dk.solrerex.exaqt.monitor;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import dk.solrerex.exaqt.model.Controller;
import dk.solrerex.exaqt.model.Section;
import dk.solrerex.exaqt.model.Sensor;
import dk.solrerex.exaqt.model.Unit;
import dk.solrerex.exaqt.monitor.transport.ExaqtProxyClient;
import dk.solrerex.exaqt.monitor.transport.SoapPreferences;

import java.util.ArrayList;

/**
 * Fields hold the spinners, the sensors loaded for the chosen controller, the user's current
 * picks, and the latest running step.
 */
public class WidgetGraphConfigurationActivity extends SherlockFragmentActivity
{
	private Spinner sectionSpinner;
	private Spinner subSectionSpinner;
	private Spinner unitSpinner;
	private Spinner controllerSpinner;
	private Button sensorSelectionButton;
	
	/**
	 * Sensors of the currently chosen controller, set by SensorTask; null until the first sensor
	 * list arrives, which keeps the dialog from opening.
	 */
	private ArrayList<Sensor> sensorList;
	/**
	 * The user's picks, changed directly by the dialog checkboxes and emptied whenever a new
	 * sensor list is requested.
	 */
	private ArrayList<Sensor> selectedSensors;
	private int _appWidgetId;
	
	private ExaqtProxyClient soapClient;
	
	/**
	 * Only the most recently started step; each listener overwrites it, so onStop can cancel just
	 * that one.
	 */
	private AsyncTask asyncTask;
	/** The spinner whose choice started the last step, and whether onStop cut that step short. */
	private AdapterView<?> taskSpinner;
	private boolean taskCut;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before content is set, or the call fails; the progress
		// indicator used by startProgress depends on it.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);

		// Set first so that leaving by back or an early finish tells the host the widget was not
		// configured.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.widget_graph_configuration_layout);

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			_appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		// With no extras the field keeps its default of 0, which equals INVALID_APPWIDGET_ID, so
		// the activity closes. finish() only schedules closing; the setup below still runs.
		if (_appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
		{
			finish();
		}
		selectedSensors = new ArrayList<Sensor>();

		sectionSpinner = (Spinner) this.findViewById(R.id.top_section_spinner);
		subSectionSpinner = (Spinner) this.findViewById(R.id.sub_section_spinner);
		unitSpinner = (Spinner) this.findViewById(R.id.unit_spinner);
		controllerSpinner = (Spinner) this.findViewById(R.id.controller_spinner);
		sensorSelectionButton = (Button) findViewById(R.id.sensor_button);
		
		this.soapClient = new ExaqtProxyClient(this);
		
		sensorSelectionButton.setOnClickListener(sensorOnClickListener);
		findViewById(R.id.save_configuration_button).setOnClickListener(saveOnClickListener);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// Listeners are attached on each resume, before the top-level request below is started, so
		// the first selection made when that list arrives is already heard.
		sectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position,
					long id)
			{
				taskSpinner = adapterView;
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
			public void onItemSelected(AdapterView<?> adapterView, View view, int position,
					long id)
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
			public void onItemSelected(AdapterView<?> adapterView, View view, int position,
					long id)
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
			public void onItemSelected(AdapterView<?> adapterView, View view, int position,
					long id)
			{
				taskSpinner = adapterView;
				asyncTask = new SensorTask().execute((Controller) controllerSpinner.getSelectedItem());
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{
			}
		});

		// The top-level list is fetched only while the first spinner is still empty. Resuming with
		// data already loaded skips a repeat request, except for the step that onStop cut short.
		if (sectionSpinner.getSelectedItem() == null)
		{
			asyncTask = new TopSectionTask().execute();
		}
		else if (taskCut)
		{
			// Replays the interrupted step by calling the stored spinner's own listener with its
			// current selection; the view argument is unused by every listener here, so null is
			// passed.
			taskSpinner.getOnItemSelectedListener().onItemSelected(taskSpinner, null,
					taskSpinner.getSelectedItemPosition(), taskSpinner.getSelectedItemId());
		}
		taskCut = false;
		
	}
	
	@Override
	public void onStop()
    {
		// Cancelling on stop keeps onPostExecute from touching views after the user has left;
		// onResume runs a step cut short this way again. Tasks started earlier and no longer
		// referenced are not cancelled.
		taskCut = asyncTask != null && asyncTask.getStatus() != AsyncTask.Status.FINISHED;
		if (asyncTask != null)
		{
			asyncTask.cancel(true);
		}
		super.onStop();
    }
	
	View.OnClickListener sensorOnClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			showSensorDialogList();
		}
	};

	/**
	 * Joins the selected record ids with ";"; ids 4 and 9 give "4;9", one id gives "4" with no
	 * separator. With no selection nothing is saved and the activity stays open.
	 */
	View.OnClickListener saveOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Context context = WidgetGraphConfigurationActivity.this;
			SoapPreferences prefs = new SoapPreferences(
					WidgetGraphConfigurationActivity.this.getApplicationContext());
			String sensorRecordIds = "";
			for (Sensor sensor : selectedSensors)
			{
				if (sensorRecordIds.length() > 0)
				{
					sensorRecordIds += ";" + sensor.get_recordId().toString();
				}
				else
				{
					sensorRecordIds = sensor.get_recordId().toString();
				}
			}
			
			if (!sensorRecordIds.equals(""))
			{
				// Stored per widget id; WidgetSensorValueTask reads this string back and splits it
				// on ";".
				prefs.setSensorRecordId(_appWidgetId, sensorRecordIds);
				
				// It is the responsibility of the configuration activity to update the
				// app widget:
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				// The widget is drawn once here right away, since the host does not trigger an
				// update after configuration.
				ExaqtWidgetGraph.updateAppWidget(context, appWidgetManager, _appWidgetId);
				
				// Make sure we pass back the original appWidgetId:
				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, _appWidgetId);
				setResult(RESULT_OK, resultValue);
				finish();
			}
		}
	};
	
	private void showSensorDialogList()
	{
		// Does nothing until a sensor list with at least one entry has been loaded.
		if (sensorList != null && sensorList.size() > 0)
		{
			String[] sensors = new String[sensorList.size()];
			boolean[] checkedSensors = new boolean[sensorList.size()];
			for (int i=0; i<sensorList.size(); i++)
			{
				String sensorName;
				// A sensor's label is its description, or its sensor type's name when the
				// description is null or empty.
				if (sensorList.get(i).get_description() != null && !sensorList.get(i).get_description().equals(""))
					sensorName = sensorList.get(i).get_description();
				else
					sensorName = sensorList.get(i).get_sensorTypeId().get_name();
				sensors[i] = sensorName;
				// Pre-checks boxes for sensors already picked, matched with the list's
				// equals-based contains.
				if (selectedSensors.contains(sensorList.get(i)))
				{
					checkedSensors[i] = true;
				}
				else
				{
					checkedSensors[i] = false;
				}
			}

		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setIcon(android.R.drawable.ic_menu_more);
		    builder.setTitle(getString(R.string.dialog_widget_config_select_sensors));
		    builder.setMultiChoiceItems(sensors, checkedSensors, new DialogInterface.OnMultiChoiceClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which,
						boolean isChecked)
				{
					// Each checkbox tap changes selectedSensors at once, so picks stay even if the
					// dialog is dismissed without OK.
					if (isChecked)
					{
						selectedSensors.add(sensorList.get(which));
					}
					else
					{
						selectedSensors.remove(sensorList.get(which));
					}
				}
			});
		    builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// OK only refreshes the button label; three picks show "3 " followed by the
					// sensors-selected string.
					sensorSelectionButton.setText(selectedSensors.size() + " " + getString(R.string.dialog_widget_config_sensors_selected));
				}
			});
		    AlertDialog dialog = builder.create();
		    dialog.show();
		}
	}
	
	/**
	 * Last step of the chain; its result feeds the sensor dialog rather than a spinner.
	 */
	private class SensorTask extends AsyncTask<Controller, Void, ArrayList<Sensor>>
	{	
		@Override
		protected ArrayList<Sensor> doInBackground(Controller... controller)
		{
			return soapClient.getSensorList(controller[0]);
		}
		
	    @Override
	    protected void onPreExecute()
	    {
	        startProgress();
	        // Old picks belong to the previous controller's sensors, so they are dropped before
	        // the new list is fetched.
	        selectedSensors.clear();
	    }
	    
	    @Override
	    protected void onPostExecute(ArrayList<Sensor> result)
	    {
        	sensorList = result;
        	// Resets the label, which may still show a count of picks from before.
        	sensorSelectionButton.setText(R.string.sensor_button_text);
	        endProgress();
	    }
	}
	
	/**
	 * Fills the controller spinner; setting the adapter selects the first controller and so starts
	 * SensorTask.
	 */
	private class ControllerTask extends AsyncTask<Unit, Void, ArrayList<Controller>>
	{	
		@Override
		protected ArrayList<Controller> doInBackground(Unit... unit)
		{
			return soapClient.getContollerList(unit[0]);
		}
		
	    @Override
	    protected void onPreExecute()
	    {
	        startProgress();
	    }
	    
	    @Override
	    protected void onPostExecute(ArrayList<Controller> result)
	    {
	    	ArrayAdapter<Controller> spinnerArrayAdapter = new ArrayAdapter<Controller>(WidgetGraphConfigurationActivity.this.getApplicationContext(), android.R.layout.simple_spinner_item);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
            for (int i=0; i<result.size(); i++)
            {
            	spinnerArrayAdapter.add(result.get(i));	
            }
            controllerSpinner.setAdapter(spinnerArrayAdapter);
	        endProgress();
	    }
	}
	
	/**
	 * Fills the unit spinner; setting the adapter selects the first unit and so starts
	 * ControllerTask.
	 */
	private class UnitTask extends AsyncTask<Section, Void, ArrayList<Unit>>
	{	
		@Override
		protected ArrayList<Unit> doInBackground(Section... subSection)
		{
			return soapClient.getUnitList(subSection[0]);
		}
		
	    @Override
	    protected void onPreExecute()
	    {
	        startProgress();
	    }
	    
	    @Override
	    protected void onPostExecute(ArrayList<Unit> result)
	    {
	    	ArrayAdapter<Unit> spinnerArrayAdapter = new ArrayAdapter<Unit>(WidgetGraphConfigurationActivity.this.getApplicationContext(), android.R.layout.simple_spinner_item);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
            for (int i=0; i<result.size(); i++)
            {
            	spinnerArrayAdapter.add(result.get(i));	
            }
            unitSpinner.setAdapter(spinnerArrayAdapter);
	        endProgress();
	    }
	}
	
	/**
	 * Fills the sub-section spinner with the children of the chosen top section; the resulting
	 * selection starts UnitTask.
	 */
	private class SubSectionTask extends AsyncTask<Section, Void, ArrayList<Section>>
	{	
		@Override
		protected ArrayList<Section> doInBackground(Section... topSections)
		{
			return soapClient.getChildSectionList(topSections[0]);
		}
		
	    @Override
	    protected void onPreExecute()
	    {
	        startProgress();
	    }
	    
	    @Override
	    protected void onPostExecute(ArrayList<Section> result)
	    {
	    	ArrayAdapter<Section> spinnerArrayAdapter = new ArrayAdapter<Section>(WidgetGraphConfigurationActivity.this.getApplicationContext(), android.R.layout.simple_spinner_item);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
            for (int i=0; i<result.size(); i++)
            {
            	spinnerArrayAdapter.add(result.get(i));	
            }
            subSectionSpinner.setAdapter(spinnerArrayAdapter);
	        endProgress();
	    }
	}
	
	/**
	 * Start of the chain, run from onResume while the first spinner is empty.
	 */
	private class TopSectionTask extends AsyncTask<Void, Void, ArrayList<Section>>
	{	
		@Override
		protected ArrayList<Section> doInBackground(Void... nothing)
		{
			return soapClient.getTopSectionList();
		}
		
	    @Override
	    protected void onPreExecute()
	    {
	        startProgress();
	    }
	    
	    @Override
	    protected void onPostExecute(ArrayList<Section> result)
	    {
	    	ArrayAdapter<Section> spinnerArrayAdapter = new ArrayAdapter<Section>(WidgetGraphConfigurationActivity.this.getApplicationContext(), android.R.layout.simple_spinner_item);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
            for (int i=0; i<result.size(); i++)
            {
            	spinnerArrayAdapter.add(result.get(i));	
            }
            sectionSpinner.setAdapter(spinnerArrayAdapter);
	        endProgress();
	    }
	}
	
    /**
     * Each step turns the action-bar progress indicator on in onPreExecute and off in
     * onPostExecute; a cancelled step skips onPostExecute, so the indicator stays on until a later
     * step ends.
     */
    private void startProgress() 
    {
        setSupportProgressBarIndeterminateVisibility(true);
    }

    private void endProgress() 
    {
        setSupportProgressBarIndeterminateVisibility(false);
    }
}
