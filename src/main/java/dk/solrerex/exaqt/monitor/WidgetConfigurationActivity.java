/*
 * Lets the user choose which sensors one home-screen widget shows, by walking a chain of spinners:
 * top section, child section, unit, controller, and then a multi-choice sensor dialog. Each
 * spinner selection starts an AsyncTask that fetches the next level through the SOAP client off
 * the UI thread and fills the next spinner on the UI thread. Filling a spinner selects its first
 * item and fires that spinner's listener, so one choice cascades down the chain. Saving joins the
 * chosen record ids with ";", stores them under the widget id in SoapPreferences, refreshes the
 * widget and returns the id with RESULT_OK. onStop cancels the running step and onResume repeats
 * it.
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

public class WidgetConfigurationActivity extends SherlockFragmentActivity {
	/**
	 * Holds only the most recently started step; every listener overwrites it, so onStop can
	 * cancel just that one task.
	 */
	private AsyncTask asyncTask;
	/** The spinner whose choice started the last step, and whether onStop cut that step short. */
	private AdapterView<?> taskSpinner;
	private boolean taskCut;
	private ExaqtProxyClient soapClient;
	private Spinner sectionSpinner;
	private Spinner subSectionSpinner;
	private Spinner unitSpinner;
	private Spinner controllerSpinner;
	private Button sensorSelectionButton;
	/**
	 * Sensors of the current controller, set by SensorTask; while it is null or empty the sensor
	 * button opens nothing.
	 */
	private ArrayList<Sensor> sensorList;
	/**
	 * Sensors ticked in the dialog. Membership uses Sensor.equals through contains and remove, and
	 * SensorTask empties it before each load, so a saved choice never mixes sensors from two
	 * controllers.
	 */
	private ArrayList<Sensor> selectedSensors;
	
	View.OnClickListener sensorOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showSensorDialogList();
		}
	};
	
	/**
	 * Saves the configuration; with no sensor ticked the click does nothing and the activity stays
	 * open.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			final Context context = WidgetConfigurationActivity.this;
			SoapPreferences soapPreferences = new SoapPreferences(getApplicationContext());
            String sensorRecordIds = "";
			// Joins record ids with ";" and no trailing separator, e.g. ids 12 then 7 give "12;7";
			// WidgetControllerValueTask splits on the same separator.
			for (Sensor sensor : selectedSensors) {
				if (sensorRecordIds.length() > 0) {
					sensorRecordIds += ";" + sensor.get_recordId().toString();
				} else {
					sensorRecordIds = sensor.get_recordId().toString(); 
				}
	        }
            
            // An empty string here means nothing was ticked, so nothing is stored and the widget
            // is left unconfigured.
            if (!sensorRecordIds.equals("")) {
		        soapPreferences.setSensorRecordId(_appWidgetId, sensorRecordIds);
	
		        // It is the responsibility of the configuration activity to update the app widget
		        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		        ExaqtWidget.updateAppWidget(context, appWidgetManager, _appWidgetId);
		        
		        // Make sure we pass back the original appWidgetId
		        Intent resultValue = new Intent();
		        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, _appWidgetId);
		        setResult(RESULT_OK, resultValue);
		        finish();
            } 
        }
    };
	
	/**
	 * Stays INVALID_APPWIDGET_ID unless the launching intent carries the extra.
	 */
	private int _appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		// The indeterminate progress feature has to be requested before content is set, or
		// startProgress has no indicator to show.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);		    
        super.onCreate(savedInstanceState);
        
        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if they press the back button.
        setResult(RESULT_CANCELED);
         
        setContentView(R.layout.widget_configuration_layout);
        
        // Find the widget id from the intent. 
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            _appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widget id, just bail.
        if (_appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
       
        // Created before any task runs, because SensorTask.onPreExecute and the save listener both
        // use it.
        selectedSensors = new ArrayList<Sensor>();
        
		sectionSpinner = (Spinner)findViewById(R.id.top_section_spinner);
    	subSectionSpinner = (Spinner)findViewById(R.id.sub_section_spinner);
	    unitSpinner = (Spinner)findViewById(R.id.unit_spinner);
	    controllerSpinner = (Spinner)findViewById(R.id.controller_spinner);
	    sensorSelectionButton = (Button)findViewById(R.id.sensor_button);
	    soapClient = new ExaqtProxyClient(WidgetConfigurationActivity.this);
            
        sensorSelectionButton.setOnClickListener(sensorOnClickListener);
                       
        findViewById(R.id.save_configuration_button).setOnClickListener(mOnClickListener);
    }
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Each listener first records its spinner in taskSpinner, so a step cut short by onStop
		// can be replayed from that spinner's current selection.
		sectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				taskSpinner = parent;
				// The spinner's adapter holds Section objects from the previous step, so the
				// selected item is passed on as the parent for the next fetch.
				asyncTask = new SubSectionTask().execute((Section) sectionSpinner.getSelectedItem());
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		subSectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				taskSpinner = parent;
				asyncTask = new UnitTask().execute((Section) subSectionSpinner.getSelectedItem());
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				taskSpinner = parent;
				asyncTask = new ControllerTask().execute((Unit) unitSpinner.getSelectedItem());
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		controllerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				taskSpinner = parent;
				asyncTask = new SensorTask().execute((Controller) controllerSpinner.getSelectedItem());
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
	    // The top-level list is loaded only when the section spinner is still empty. A resume
	    // after the first load keeps the current selection and redoes only the step that onStop
	    // cut short.
	    if (sectionSpinner.getSelectedItem() == null) {
	    	// First resume after creation: load the top level, which starts the whole cascade.
	    	asyncTask = new TopSectionTask().execute();
	    } else if (taskCut) {
	    	// Calls the recorded listener directly with a null view, which the listeners never
	    	// read, to rerun the interrupted fetch for the same selection.
	    	taskSpinner.getOnItemSelectedListener().onItemSelected(taskSpinner, null,
	    	    taskSpinner.getSelectedItemPosition(), taskSpinner.getSelectedItemId());
	    }
	    // Cleared so a later resume does not replay a step that has since finished.
	    taskCut = false;
	}
	
	@Override
	public void onStop() {
		// Cancelling on stop means onPostExecute is never called for that task, so onResume runs
		// that step again, and it ends the progress indicator.
		taskCut = asyncTask != null && asyncTask.getStatus() != AsyncTask.Status.FINISHED;
		if (asyncTask != null) {
			asyncTask.cancel(true);
		}
		
		super.onStop();
	}	
	        
	/**
	 * Builds the multi-choice dialog from sensorList, ticking sensors already in selectedSensors
	 * so reopening it shows earlier choices.
	 */
	private void showSensorDialogList() {
    	if (sensorList != null && sensorList.size() > 0) {
    		String[] sensorStringList = new String[sensorList.size()];
    		boolean[] checkedSensorList = new boolean[sensorList.size()];
    		for (int i = 0; i < sensorList.size(); i++) {
    			String stringValue;
    			// The label is the sensor's description, or its sensor type name when the
    			// description is null or empty.
    			if (sensorList.get(i).get_description() != null
    			    && !sensorList.get(i).get_description().equals("")) {
    				stringValue = sensorList.get(i).get_description();
    			} else {
    				stringValue = sensorList.get(i).get_sensorTypeId().get_name();
    			}
    			sensorStringList[i] = stringValue;
    			
    			if (selectedSensors.contains(sensorList.get(i))) {
    				checkedSensorList[i] = true;
    			} else {
    				checkedSensorList[i] = false;
    			}
    		}
    		
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setIcon(android.R.drawable.ic_menu_more);
    		builder.setTitle(getString(R.string.dialog_widget_config_select_sensors));
    		// Ticks change selectedSensors at once, so the choice holds even if the dialog is
    		// closed without pressing OK; OK only refreshes the button label.
    		builder.setMultiChoiceItems(sensorStringList, checkedSensorList, new DialogInterface.OnMultiChoiceClickListener() {
    			@Override
				public void onClick(DialogInterface dialog, int position, boolean isChecked) {
                	if (isChecked) {
                		selectedSensors.add(sensorList.get(position));
                	} else {
                		selectedSensors.remove(sensorList.get(position));
                	}
                }
            })
            .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int whichButton) {
            		// E.g. three ticked sensors give "3 " followed by the localized suffix.
            		sensorSelectionButton.setText(selectedSensors.size() + " " + getString(R.string.dialog_widget_config_sensors_selected));
            	}
            });
    		
    		final AlertDialog dialog = builder.create();
    		dialog.show();
    	}
    }
	
    /**
     * Uses the window feature requested in onCreate; every task calls this in onPreExecute and
     * endProgress in onPostExecute.
     */
    private void startProgress() {  
		setSupportProgressBarIndeterminateVisibility(true);
	}
	
	private void endProgress() {	 
		setSupportProgressBarIndeterminateVisibility(false);
	}
    
    /**
     * Each task follows one pattern: progress on in onPreExecute, the SOAP call in doInBackground,
     * then an adapter built from the result and progress off in onPostExecute. An empty result
     * leaves the spinner with no selection, so the cascade stops there.
     */
    private class TopSectionTask extends AsyncTask<Void, Void, ArrayList<Section>> {    	
        @Override
        protected ArrayList<Section> doInBackground(Void... nothing) {
        	return soapClient.getTopSectionList();
        }
        @Override
        protected void onPreExecute() {
			startProgress();
		}
        @Override 
        protected void onPostExecute(ArrayList<Section> result) {
        	ArrayAdapter<Section> adapter = new ArrayAdapter(WidgetConfigurationActivity.this.getApplicationContext(), 
        	    android.R.layout.simple_spinner_item);
        	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	for (int i = 0; i < result.size(); i++) {
        		adapter.add(result.get(i));
        	}
        	// Setting the adapter makes the spinner select its first entry, which starts
        	// SubSectionTask through the listener set in onResume.
        	sectionSpinner.setAdapter(adapter);
        	endProgress();
        }
    }

    /**
     * Fetches the child sections of the chosen top section.
     */
    private class SubSectionTask extends AsyncTask<Section, Void, ArrayList<Section>> {    	
        @Override
        protected ArrayList<Section> doInBackground(Section... topSections) {
        	return soapClient.getChildSectionList(topSections[0]);
        }
        @Override
		protected void onPreExecute() {
			startProgress();
		}
        @Override 
        protected void onPostExecute(ArrayList<Section> result) {
        	ArrayAdapter<Section> adapter = new ArrayAdapter(WidgetConfigurationActivity.this.getApplicationContext(), 
        	    android.R.layout.simple_spinner_item);
        	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    		for (int i = 0; i < result.size(); i++) {
        		adapter.add(result.get(i));
        	}
        	subSectionSpinner.setAdapter(adapter);
    		endProgress();
        }
    }
        
    /**
     * Fetches the units in the chosen child section.
     */
    private class UnitTask extends AsyncTask<Section, Void, ArrayList<Unit>> {    	
        @Override
        protected ArrayList<Unit> doInBackground(Section... sections) {
        	return soapClient.getUnitList(sections[0]);
        }
    	@Override 
    	protected void onPreExecute() {
			startProgress();
		}
        @Override 
        protected void onPostExecute(ArrayList<Unit> result) {
        	ArrayAdapter<Unit> adapter = new ArrayAdapter(WidgetConfigurationActivity.this.getApplicationContext(), 
        	    android.R.layout.simple_spinner_item);
        	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    		for (int i = 0; i < result.size(); i++) {
        		adapter.add(result.get(i));
        	}
        	unitSpinner.setAdapter(adapter);
        	endProgress();
        }
    }

    /**
     * Fetches the controllers of the chosen unit.
     */
    private class ControllerTask extends AsyncTask<Unit, Void, ArrayList<Controller>> {    	
        @Override
        protected ArrayList<Controller> doInBackground(Unit... units) {
        	return soapClient.getContollerList(units[0]);
        }
        @Override
		protected void onPreExecute() {
			startProgress();
		}
        @Override 
        protected void onPostExecute(ArrayList<Controller> result) {
        	ArrayAdapter<Controller> adapter = new ArrayAdapter(WidgetConfigurationActivity.this.getApplicationContext(), 
        	    android.R.layout.simple_spinner_item);
        	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    		for (int i = 0; i < result.size(); i++) {
        		adapter.add(result.get(i));
        	}
        	controllerSpinner.setAdapter(adapter);
        	endProgress();
        }
    }

    /**
     * Last step of the chain: fills sensorList for the dialog instead of another spinner.
     */
    private class SensorTask extends AsyncTask<Controller, Void, ArrayList<Sensor>> {    	
        @Override
        protected ArrayList<Sensor> doInBackground(Controller... controllers) {
        	return soapClient.getSensorList(controllers[0]);
        }
        @Override
		protected void onPreExecute() {
			startProgress();	
			// Runs before the fetch so ticks from the previous controller are gone even while the
			// new list is still loading.
			selectedSensors.clear();
		}
        @Override 
        protected void onPostExecute(ArrayList<Sensor> result) {
        	sensorList = result;
    		
        	// Resets the label, since the count it showed belonged to the cleared selection.
        	sensorSelectionButton.setText(R.string.sensor_button_text);
        	endProgress();
        }
    }
}
