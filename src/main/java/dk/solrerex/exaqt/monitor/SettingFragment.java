/*
 * Lets the user walk a chain of five spinners (top section, sub section, unit, controller and
 * setting), then read and write one setting's value through the SOAP proxy client. Each selection
 * starts an AsyncTask that fetches the next level in doInBackground and fills the next spinner in
 * onPostExecute. That spinner's first item is then selected, which starts the following fetch; an
 * empty level empties every level below it. Choosing a setting stores it on the application, loads
 * its value into the edit field and binds the save button, which sends the edited number and shows
 * the returned value in a dialog. All tasks share the asyncTask field and the activity's progress
 * indicator, and onCreateView must run before onResume, which installs the listeners.
 */
package dk.solrerex.exaqt.monitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockFragment;

import dk.solrerex.exaqt.model.Controller;
import dk.solrerex.exaqt.model.Section;
import dk.solrerex.exaqt.model.Setting;
import dk.solrerex.exaqt.model.SettingValue;
import dk.solrerex.exaqt.model.Unit;
import dk.solrerex.exaqt.monitor.application.ExaqtMonitorApplication;
import dk.solrerex.exaqt.monitor.transport.ExaqtProxyClient;

import java.util.ArrayList;

public class SettingFragment extends SherlockFragment {


    /**
     * Built in onCreateView; every task calls it only from doInBackground, off the UI thread.
     */
    private ExaqtProxyClient soapClient;
    /**
     * Top of the chain; a null selected item here means the top list has not been loaded yet,
     * which onResume uses to decide whether to fetch from scratch.
     */
    private Spinner sectionSpinner;

    /**
     * Root of the inflated layout; the value field and save button are looked up in it on each use
     * rather than kept in fields.
     */
    private View dataView;
    private Spinner subSectionSpinner;
    private Spinner unitSpinner;
    private Spinner controllerSpinner;
    private Spinner settingSpinner;
    /**
     * Holds only the most recently started task; startProgress cancels the one before it, so
     * onStop cancels every task still running.
     */
    private AsyncTask asyncTask;
    /** The spinner whose choice started the last step, and whether onStop cut that step short. */
    private AdapterView<?> taskSpinner;
    private boolean taskCut;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container itself.
        dataView = inflater.inflate(R.layout.settings_layout, container, false);
        sectionSpinner = (Spinner) dataView.findViewById(R.id.top_section_spinner);
        subSectionSpinner = (Spinner) dataView.findViewById(R.id.sub_section_spinner);
        unitSpinner = (Spinner) dataView.findViewById(R.id.unit_spinner);
        controllerSpinner = (Spinner) dataView.findViewById(R.id.controller_spinner);
        settingSpinner = (Spinner) dataView.findViewById(R.id.setting_spinner);

        // Needs dataView set above, as setSettingValueText looks the field up in it.
        setSettingValueText(null);

        soapClient = new ExaqtProxyClient(getActivity());
        return dataView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Cleared on every resume; when the setting spinner made the last choice, the replay below
        // fetches the value again.
        setSettingValueText(null);

        // Each listener first records its spinner in taskSpinner, so onResume can replay that step
        // with the same selection if onStop cuts it short.
        sectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                taskSpinner = adapter;
                asyncTask = new SubSectionTask().execute((Section) sectionSpinner.getSelectedItem());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });

        subSectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                taskSpinner = adapter;
                asyncTask = new UnitTask().execute((Section) subSectionSpinner.getSelectedItem());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });

        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                taskSpinner = adapter;
                asyncTask = new ControllerTask().execute((Unit) unitSpinner.getSelectedItem());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });

        controllerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                taskSpinner = adapter;
                asyncTask = new SettingTask().execute((Controller) controllerSpinner.getSelectedItem());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });

        settingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                taskSpinner = adapter;
                Setting setting = (Setting) settingSpinner.getSelectedItem();
                ((ExaqtMonitorApplication) getActivity().getApplication()).setCurrentSetting(setting);
                asyncTask = new SettingValueTask().execute(setting);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });

        // Only loads top sections when the spinner is empty, so returning to the screen keeps the
        // existing selections instead of refetching the whole chain; the step that onStop cut
        // short, or the value cleared above, is loaded again.
        if (sectionSpinner.getSelectedItem() == null)
            asyncTask = new TopSectionTask().execute();
        else if (taskCut || taskSpinner == settingSpinner)
            taskSpinner.getOnItemSelectedListener().onItemSelected(taskSpinner, null,
                    taskSpinner.getSelectedItemPosition(), taskSpinner.getSelectedItemId());
        // Reset so that a later resume replays a step only if the next onStop cuts one.
        taskCut = false;
    }


    @Override
    public void onStop() {
        // Cancelling with interrupt means onPostExecute is not run for that task, so it does not
        // touch views after the fragment stops; the progress that it would end is ended here.
        taskCut = asyncTask != null && asyncTask.getStatus() != AsyncTask.Status.FINISHED;
        if (asyncTask != null)
            asyncTask.cancel(true);
        endProgress();
        super.onStop();
    }

    /**
     * A null value blanks the field; otherwise the value is shown with two decimals in the default
     * locale, e.g. 21.456 gives "21.46", or "21,46" where the comma is the separator, which the
     * save handler turns back into a point.
     */
    private void setSettingValueText(SettingValue value) {
        EditText editValue = (EditText) dataView.findViewById(R.id.setting_edit);

        if (value != null) {
            String text = String.format("%.2f", value.get_value());
            editValue.setText(text);
        } else {
            editValue.setText("");
        }
    }

    private void showConfirmDialog(Setting setting, SettingValue settingValue) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        // The handler does nothing itself; pressing OK only dismisses the dialog, and with
        // cancelling turned off it is the only way to close it.
        builder.setPositiveButton(R.string.dialog_button_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        // Shown when the write returned no value.
        String value = "NULL";

        if (settingValue != null)
            value = String.format("%.2f", settingValue.get_value());

        AlertDialog dialog = builder.create();
        dialog.setTitle(getActivity().getString(R.string.setting_dialog_title));
        // The message is the setting's text, a line break, then the label, the two-decimal value
        // and the unit symbol of the setting's type, e.g. label + ": 21.50 " + symbol.
        dialog.setMessage(setting.toString() + "\n" +
                getActivity().getString(R.string.setting_dialog_new_value) + ": " +
                value + " " + setting.get_settingTypeId().get_unitSymbol());
        dialog.setCancelable(false);
        dialog.setIcon(R.drawable.setupgrey);
        dialog.show();
    }

    /**
     * Loads the first level; it is started only from onResume, when the section spinner has no
     * selection.
     */
    private class TopSectionTask extends AsyncTask<Void, Void, ArrayList<Section>> {

        @Override
        protected ArrayList<Section> doInBackground(Void... nothing) {
            return soapClient.getTopSectionList();
        }

        protected void onPreExecute() {
            startProgress();
        }

        @Override
        protected void onPostExecute(ArrayList<Section> result) {
            ArrayAdapter<Section> adapter = new ArrayAdapter<Section>(getActivity(),
                    android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            for (int i = 0; i < result.size(); i++)
                adapter.add(result.get(i));

            // A non-empty adapter makes the spinner select its first item, which fires its
            // listener and starts SubSectionTask, so the chain loads level by level without user
            // input.
            sectionSpinner.setAdapter(adapter);
            endProgress();
        }
    }


    private class SubSectionTask extends AsyncTask<Section, Void, ArrayList<Section>> {

        @Override
        protected ArrayList<Section> doInBackground(Section... topSections) {
            // Only the first argument is used; the listeners always pass exactly one.
            return soapClient.getChildSectionList(topSections[0]);
        }

        protected void onPreExecute() {
            startProgress();
        }

        @Override
        protected void onPostExecute(ArrayList<Section> result) {
            ArrayAdapter<Section> adapter = new ArrayAdapter<Section>(getActivity(),
                    android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            for (int i = 0; i < result.size(); i++)
                adapter.add(result.get(i));

            subSectionSpinner.setAdapter(adapter);
            // An empty spinner fires no selection, so the levels below are emptied in turn.
            if (adapter.getCount() == 0)
                new UnitTask().onPostExecute(new ArrayList<Unit>());
            endProgress();
        }
    }

    private class UnitTask extends AsyncTask<Section, Void, ArrayList<Unit>> {

        @Override
        protected ArrayList<Unit> doInBackground(Section... sections) {
            return soapClient.getUnitList(sections[0]);
        }

        protected void onPreExecute() {
            startProgress();
        }

        @Override
        protected void onPostExecute(ArrayList<Unit> result) {
            ArrayAdapter<Unit> adapter = new ArrayAdapter<Unit>(getActivity(),
                    android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            for (int i = 0; i < result.size(); i++)
                adapter.add(result.get(i));

            unitSpinner.setAdapter(adapter);
            // Calling onPostExecute on a task that is never executed runs only its UI part: no
            // fetch, no startProgress, and asyncTask is not replaced. It empties the controller
            // spinner and passes the emptying on down.
            if (adapter.getCount() == 0)
                new ControllerTask().onPostExecute(new ArrayList<Controller>());
            endProgress();
        }
    }

    private class ControllerTask extends AsyncTask<Unit, Void, ArrayList<Controller>> {

        @Override
        protected ArrayList<Controller> doInBackground(Unit... units) {
            return soapClient.getContollerList(units[0]);
        }

        protected void onPreExecute() {
            startProgress();
        }

        @Override
        protected void onPostExecute(ArrayList<Controller> result) {
            ArrayAdapter<Controller> adapter = new ArrayAdapter<Controller>(getActivity(),
                    android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            for (int i = 0; i < result.size(); i++)
                adapter.add(result.get(i));

            controllerSpinner.setAdapter(adapter);
            if (adapter.getCount() == 0)
                new SettingTask().onPostExecute(new ArrayList<Setting>());
            endProgress();
        }
    }

    private class SettingTask extends AsyncTask<Controller, Void, ArrayList<Setting>> {

        @Override
        protected ArrayList<Setting> doInBackground(Controller... controllers) {
            return soapClient.getSettingList(controllers[0]);
        }

        protected void onPreExecute() {
            startProgress();
        }

        @Override
        protected void onPostExecute(ArrayList<Setting> result) {
            ArrayAdapter<Setting> adapter = new ArrayAdapter<Setting>(getActivity(),
                    android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            for (int i = 0; i < result.size(); i++)
                adapter.add(result.get(i));

            settingSpinner.setAdapter(adapter);
            // With no settings, the value field is blanked and the save listener removed, so the
            // button can no longer write a value fetched for an earlier controller.
            if (adapter.getCount() == 0) {
                setSettingValueText(null);
                Button save = (Button) dataView.findViewById(R.id.setting_save);
                save.setOnClickListener(null);
            }
            endProgress();
        }
    }

    private class SettingValueTask extends AsyncTask<Setting, Void, SettingValue> {

        /**
         * Set in doInBackground and read later in the save listener; onPostExecute runs only after
         * doInBackground, so it is set by then.
         */
        private Setting mSetting;

        @Override
        protected SettingValue doInBackground(Setting... settings) {
            mSetting = settings[0];
            return soapClient.getSettingValue(settings[0]);
        }

        protected void onPreExecute() {
            startProgress();
        }

        @Override
        protected void onPostExecute(final SettingValue result) {

            final EditText editValue = (EditText) dataView.findViewById(R.id.setting_edit);

            setSettingValueText(result);

            Button settingSave = (Button) dataView.findViewById(R.id.setting_save);
            // Replaces any earlier listener, so Save always writes to the setting whose value was
            // fetched last.
            settingSave.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A text such as "12,5" becomes "12.5" and then 12.5; anything that fails to
                    // parse ends in the catch below, and no write is started.
                    try {
                        // Accept a comma as decimal separator
                        Float newValue = Float.parseFloat(editValue.getText().toString().replace(',', '.'));
                        // The fetched SettingValue object is changed in place and sent, so a
                        // second save reuses the same object.
                        result.set_value(newValue);
                        // Held in asyncTask so onStop can cancel the write; the setting is passed
                        // to the constructor because execute carries only the value.
                        asyncTask = new SetSettingValueTask(mSetting).execute(result);
                    } catch (Exception e) {
                    }
                }
            });
            endProgress();
        }
    }

    /**
     * Writes one value for the setting given at construction and reports what the proxy returned.
     */
    protected class SetSettingValueTask extends AsyncTask<SettingValue, Void, SettingValue> {

        private Setting mSetting;

        public SetSettingValueTask(Setting setting) {
            mSetting = setting;
        }

        @Override
        protected SettingValue doInBackground(SettingValue... settingValues) {
            return soapClient.setSettingValue(mSetting, settingValues[0]);
        }

        protected void onPreExecute() {
            startProgress();
        }

        @Override
        protected void onPostExecute(SettingValue result) {
            // Shows the value the proxy returned, not the typed text; a null result blanks the
            // field.
            setSettingValueText(result);
            endProgress();
            // Reports the returned value against the setting that was written, after the field and
            // indicator are updated.
            showConfirmDialog(mSetting, result);
        }
    }

    private void startProgress() {
        // Requires the hosting activity to be a Sherlock activity with indeterminate progress
        // enabled. Called in onPreExecute, before the new task is held in asyncTask, so the task
        // started before is cancelled here.
        if (asyncTask != null)
            asyncTask.cancel(true);
        getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
    }


    /**
     * Called at the end of each onPostExecute and in onStop; no running tasks are counted, so any
     * call hides the indicator.
     */
    private void endProgress() {
        getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
    }

}
