/*
 * Builds the main screen as four action-bar tabs, each swapping its fragment into the activity's
 * content frame, plus one menu entry whose dialog writes the service URL, user name and password
 * through SoapPreferences. Selecting a tab first empties the content frame and then replaces the
 * fragment. A back-stack listener does the same emptying once the back stack is drained, so views
 * placed straight into the frame do not stay on top of a tab's screen. Every menu item opens the
 * same dialog, because onOptionsItemSelected never looks at which item was chosen.
 */
package dk.solrerex.exaqt.monitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

import dk.solrerex.exaqt.monitor.transport.SoapPreferences;

/**
 * Main screen: action bar tabs for the data, event, setting and task screens, and a menu item
 * that sets the service connection kept by SoapPreferences.
 */
public class ExaqtMonitorActivity extends SherlockFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fragments show progress in the action bar, which must be requested first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// super.onCreate has to come after requestWindowFeature, because window features must be
		// set before any content is added. The spinner is then hidden until a fragment turns it
		// on.
		super.onCreate(savedInstanceState);
		setSupportProgressBarIndeterminateVisibility(false);

		ActionBar actionBar = getSupportActionBar();
		// Tab mode is set before any tab is added. The first tab added, Data, is selected at
		// start, so its listener is what first puts DataFragment in place.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Each fragment instance is made once here and reused on every selection of its tab, so
		// its fields last as long as the activity.
		addTab(actionBar, R.string.tab_data, new DataFragment());
		addTab(actionBar, R.string.tab_events, new EventListFragment());
		addTab(actionBar, R.string.tab_settings, new SettingFragment());
		addTab(actionBar, R.string.tab_tasks, new TaskFragment());

		// An event report replaces the content view with its own frame; once Back has left the
		// report, the frame goes and the tab's fragment makes its screen again.
		final FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			public void onBackStackChanged() {
				Fragment fragment = fragmentManager.findFragmentById(android.R.id.content);
				// The listener acts only when the back stack is empty and a fragment still holds
				// the frame. Detaching and then attaching tears down that fragment's view and
				// rebuilds it into the now-empty frame.
				if (fragmentManager.getBackStackEntryCount() == 0 && fragment != null) {
					clearContent();
					fragmentManager.beginTransaction().detach(fragment).attach(fragment).commit();
				}
			}
		});
	}

	/**
	 * Removes every child of the content frame, including views that no fragment owns.
	 */
	private void clearContent() {
		((ViewGroup) findViewById(android.R.id.content)).removeAllViews();
	}

	/**
	 * Only onTabSelected does any work, and it fills the transaction handed over by the action
	 * bar, which commits it. Unselect and reselect do nothing, so tapping the current tab keeps
	 * whatever screen it shows.
	 */
	private void addTab(ActionBar actionBar, int textId, final Fragment fragment) {
		actionBar.addTab(actionBar.newTab().setText(textId).setTabListener(new ActionBar.TabListener() {
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				// Clearing first drops a report frame or any other leftover view, so the new
				// fragment's view ends up as the frame's only child.
				clearContent();
				ft.replace(android.R.id.content, fragment);
			}

			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}

			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		}));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// There is only one item, which is why onOptionsItemSelected has no need to check the
		// item.
		menu.add(R.string.menu_service);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item opens the dialog, since only one exists.
		showServiceDialog();
		return true;
	}

	/**
	 * Edits the service URL, user name and password; clients made after OK use the new values.
	 */
	private void showServiceDialog() {
		// The fields start with the stored values, so pressing OK without editing writes the same
		// values back.
		final SoapPreferences soapPreferences = new SoapPreferences(this);
		// Each input type is TYPE_CLASS_TEXT combined with a variation. For example,
		// TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD masks the password.
		final EditText url = newField(R.string.service_url, soapPreferences.getServiceUrl(), InputType.TYPE_TEXT_VARIATION_URI);
		final EditText userName = newField(R.string.service_username, soapPreferences.getUserName(), InputType.TYPE_TEXT_VARIATION_NORMAL);
		final EditText password = newField(R.string.service_password, soapPreferences.getPassword(), InputType.TYPE_TEXT_VARIATION_PASSWORD);
		LinearLayout fields = new LinearLayout(this);
		fields.setOrientation(LinearLayout.VERTICAL);
		fields.addView(url);
		fields.addView(userName);
		fields.addView(password);

		// The dialog has no cancel button. Closing it any other way, such as with Back, leaves the
		// stored values unchanged.
		new AlertDialog.Builder(this)
			.setTitle(R.string.menu_service)
			.setView(fields)
			.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The fields are read only at OK, and all three values are written every time,
					// including empty strings.
					soapPreferences.setServiceUrl(url.getText().toString());
					soapPreferences.setUserName(userName.getText().toString());
					soapPreferences.setPassword(password.getText().toString());
				}
			})
			.show();
	}

	private EditText newField(int hintId, String value, int variation) {
		EditText field = new EditText(this);
		field.setHint(hintId);
		// The variation flags alone do not form a text input type, so the text class is ORed in.
		field.setInputType(InputType.TYPE_CLASS_TEXT | variation);
		field.setText(value);
		return field;
	}

}
