/*
 * Lists recent events for the sensor held as current by the application object and, when one is
 * tapped, replaces the screen with a report of that event. onResume starts EventTask, which
 * fetches the events through the proxy client built in onCreate. It hands them to an EventAdapter
 * that renders the time, the type, any measurement and a state icon for each event. asyncTask
 * holds the running load so that onStop can cancel it. A click stores the chosen event in the
 * application object first, because EventReportFragment reads it back in its own onResume.
 */
package dk.solrerex.exaqt.monitor;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;

import dk.solrerex.exaqt.model.Event;
import dk.solrerex.exaqt.model.Sensor;
import dk.solrerex.exaqt.monitor.application.ExaqtMonitorApplication;
import dk.solrerex.exaqt.monitor.transport.ExaqtProxyClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class EventListFragment extends SherlockListFragment
{

	/**
	 * Id given to the frame built on a click, so the replace transaction can find that frame as
	 * its container.
	 */
	private static final int EVENTREPORT_VIEW_ID = 1234321;
	private ExaqtProxyClient soapClient;
	private AsyncTask asyncTask;

	public EventListFragment()
	{		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		soapClient = new ExaqtProxyClient(getActivity());
	}

    @Override
    public void onResume()
    {
        super.onResume();
        
        // Get the current sensor, and, if set, load the event list.
        Sensor sensor = ((ExaqtMonitorApplication)getActivity().getApplication()).getCurrentSensor();
        if (sensor != null) {
        	// A new load starts on every resume, so returning to the list refreshes it. With no
        	// current sensor nothing is loaded, and any earlier adapter stays in place.
        	asyncTask = new EventTask().execute(sensor);
        }
    }
    
    @Override
    public void onStop()
    {
    	// Cancelling with interruption keeps a pending load from delivering its list after the
    	// fragment has stopped.
    	if (asyncTask != null) {
			asyncTask.cancel(true);
		}
    	super.onStop();
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
    	super.onListItemClick(l, v, position, id);
    	
        // Remember the clicked event and show its report in place of the list
    	Event event = (Event) getListAdapter().getItem(position);        
     	((ExaqtMonitorApplication)getActivity().getApplication()).setCurrentEvent(event);
     		
		// The frame is created here and becomes the whole content view below, replacing the layout
		// that held this list.
		FrameLayout frame = new FrameLayout(getActivity());
		frame.setId(EVENTREPORT_VIEW_ID);
		
     	Fragment newFragment = new EventReportFragment();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(EVENTREPORT_VIEW_ID, newFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.addToBackStack(null);
		// commit only schedules the transaction, so setContentView below has put the frame in
		// place before replace looks up its container id.
		ft.commit();

		getActivity().setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
 
    private void startProgress()
	{
		getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
	}
	
	private void endProgress()
	{
		getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
	}
 	    
 	
 	private class EventTask extends AsyncTask<Sensor, Void, ArrayList<Event>>
	{
 		
		protected ArrayList<Event> doInBackground(Sensor... sensors)
		{		
			// Runs off the main thread. Only the first sensor passed to execute is used, and the
			// returned list goes straight to onPostExecute.
			return soapClient.getSensorEventList(sensors[0], 10);
		}

		@Override
	    protected void onPreExecute()
	    {
	        startProgress();
	    }
	    
	    protected void onPostExecute(ArrayList<Event> events)
	    {
			setListAdapter(new EventAdapter(getActivity(), events));
					    	
	        endProgress();
	    }
		
	}
 	
 	private class EventAdapter extends ArrayAdapter<Event>
	{
 		
 		private static final int SENSOR_DISCONNECTED    = 30;
		private static final int SENSOR_CONNECTED       = 31;
		private static final int SENSOR_MAINTENANCE     = 32;
		private static final int SENSOR_THRESHOLD_MIN   = 33;
		private static final int SENSOR_THRESHOLD_MAX   = 34;
		private static final int SENSOR_THRESHOLD_NORMAL = 35;
		
		private ArrayList<Event> _items;
 
		public EventAdapter(Activity context, ArrayList<Event> items) 
		{
			super(context, R.layout.event_layout, items);
			_items = items;
		}
 
		@Override
        public View getView(final int position, View convertView, ViewGroup parent)
		{
			View rc = convertView;
			// A recycled row is reused as it is. A new row is inflated with no parent because the
			// ListView attaches it itself.
			if (rc == null)
			{
				LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rc = vi.inflate(R.layout.event_layout, null);
			}
			
			final Event event = _items.get(position);
			
			if (event != null)
	        {
	        	TextView label = (TextView) rc.findViewById(R.id.event_text_label);
	        	
	        	SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
	        	String labelText = formatter.format(event.get_dateTime()) + "\n" +
	        					   event.get_eventTypeId().get_name(); 
	        	// Only events with a measurement get a value suffix. For example, the value 21.456
	        	// with unit symbol C gives ": 21.46 C"; the decimal mark follows the default
	        	// locale.
	        	if (event.get_measurementId() != null) {
	        		labelText += ": " + String.format("%.2f", event.get_measurementId().get_value()) + " " + event.get_measurementId().get_sensorId().get_sensorTypeId().get_unitSymbol();
	        	}
	        	label.setText(labelText);
	        	
	        	ImageView icon = (ImageView) rc.findViewById(R.id.event_icon);
	        	
	        	// The grey icon stays for any type id outside 30 to 35, such as 36. For example,
	        	// type 33 or 34 picks probered2, and type 31 or 35 picks probe.
	        	int imageId = R.drawable.probegrey;
	        	if(event.get_eventTypeId().get_id()==SENSOR_DISCONNECTED) {
	        		 imageId = R.drawable.probered;
	        	} else if(event.get_eventTypeId().get_id()==SENSOR_CONNECTED) {
	        		 imageId = R.drawable.probe;
	        	} else if(event.get_eventTypeId().get_id()==SENSOR_MAINTENANCE) {
	        		 imageId = R.drawable.probegrey;
	        	} else if(event.get_eventTypeId().get_id()==SENSOR_THRESHOLD_MIN) {
	        		 imageId = R.drawable.probered2;
	        	} else if(event.get_eventTypeId().get_id()==SENSOR_THRESHOLD_MAX) {
	        		 imageId = R.drawable.probered2;
	        	} else if(event.get_eventTypeId().get_id()==SENSOR_THRESHOLD_NORMAL) {
	        		 imageId = R.drawable.probe;
	        	} 
	        	
        		icon.setImageResource(imageId);
	        }

			return rc;
		}
		
	}
	
}
