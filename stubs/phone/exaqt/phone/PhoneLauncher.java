/*
 * Stand-in for the phone: Robolectric hosts the app. This launcher does the host's part only. It
 * starts the Exaqt server stand-in with the sample data on a free local port, points the app's
 * service URL at it, starts the main activity, waits until the Data tab has loaded and prints what
 * the screen shows. Run it with the README's start command.
 */
package exaqt.phone;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import dk.solrerex.exaqt.monitor.ExaqtMonitorActivity;
import dk.solrerex.exaqt.monitor.R;
import dk.solrerex.exaqt.monitor.transport.SoapPreferences;

import exaqt.server.ExaqtServer;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneLauncher {

	@Test
	public void start() throws Exception {
		ExaqtServer server = new ExaqtServer(new InputStreamReader(
				new FileInputStream("stubs/server/sample-data.txt"), StandardCharsets.UTF_8), null, null);
		server.start(0);
		try {
			new SoapPreferences(RuntimeEnvironment.getApplication()).setServiceUrl(server.url());
			ExaqtMonitorActivity activity = Robolectric.buildActivity(ExaqtMonitorActivity.class).setup().get();
			TextView sensorDateTime = (TextView) activity.findViewById(R.id.sensor_datetime);
			for (int i = 0; i < 600 && sensorDateTime.getText().length() == 0; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			ActionBar actionBar = activity.getSupportActionBar();
			StringBuilder tabs = new StringBuilder();
			for (int i = 0; i < actionBar.getTabCount(); i++)
				tabs.append(i == actionBar.getSelectedNavigationIndex() ? " [" : " ").append(actionBar.getTabAt(i).getText())
						.append(i == actionBar.getSelectedNavigationIndex() ? "]" : "");
			System.out.println("Service: " + server.url());
			System.out.println("Tabs:" + tabs);
			print(activity.findViewById(android.R.id.content));
		} finally {
			server.stop();
		}
	}

	private static void print(View view) {
		if (view instanceof Spinner) {
			Object item = ((Spinner) view).getSelectedItem();
			System.out.println("  [" + (item == null ? "" : item) + " v]");
		} else if (view instanceof TextView) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		}
	}
}
