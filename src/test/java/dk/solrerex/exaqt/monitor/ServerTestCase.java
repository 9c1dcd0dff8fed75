package dk.solrerex.exaqt.monitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import dk.solrerex.exaqt.monitor.transport.SoapPreferences;

import exaqt.server.ExaqtServer;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the server stand-in in-process on a free port with the tests' own data, user "user" and
 * password "secret", and points the app's preferences at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

	protected ExaqtServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = new ExaqtServer(new InputStreamReader(getClass().getResourceAsStream("/test-data.txt"),
				StandardCharsets.UTF_8), "user", "secret");
		server.start(0);
		app = RuntimeEnvironment.getApplication();
		SoapPreferences preferences = new SoapPreferences(app);
		preferences.setServiceUrl(server.url());
		preferences.setUserName("user");
		preferences.setPassword("secret");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper, so background tasks can hand on their results, until done is true. */
	protected static void waitUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}
}
