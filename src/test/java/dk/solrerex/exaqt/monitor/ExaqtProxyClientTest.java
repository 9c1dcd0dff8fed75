/*
 * Calls ExaqtProxyClient and SoapHelper directly against the test server. The tests cover browsing
 * sections, units, controllers, sensors and settings; reading online, raw and hourly average,
 * minimum and maximum measurements; reading events; writing a setting; and building SensorChart
 * and SensorsChart views. The last test shows that a rejected login yields empty lists and nulls
 * instead of exceptions. Two time helpers are needed because request bounds are UTC-written wall
 * times, while the returned times compare in the default zone.
 */
package dk.solrerex.exaqt.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import dk.solrerex.exaqt.model.Controller;
import dk.solrerex.exaqt.model.Event;
import dk.solrerex.exaqt.model.Sensor;
import dk.solrerex.exaqt.model.Setting;
import dk.solrerex.exaqt.model.SettingValue;
import dk.solrerex.exaqt.monitor.chart.SensorChart;
import dk.solrerex.exaqt.monitor.chart.SensorsChart;
import dk.solrerex.exaqt.monitor.transport.ExaqtProxyClient;
import dk.solrerex.exaqt.monitor.transport.SoapHelper;
import dk.solrerex.exaqt.monitor.transport.SoapPreferences;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.chart.TimeChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.Test;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ExaqtProxyClientTest extends ServerTestCase {

	/** A local wall-clock time written as if UTC, the form the app sends from/to in. */
	private static Date wall(String localTime) {
		// For example, a parsed 10:00 becomes the instant 10:00 UTC, whatever the default zone is.
		return Date.from(LocalDateTime.parse(localTime).toInstant(ZoneOffset.UTC));
	}

	private static Date local(String localTime) {
		// Unlike wall, this reads the time in the default zone, which is how the client's returned
		// times compare.
		return Date.from(LocalDateTime.parse(localTime).atZone(ZoneId.systemDefault()).toInstant());
	}

	private static List<String> titles(View view) {
		// Collects the series titles in dataset order, so a whole chart can be checked with one
		// list comparison.
		XYMultipleSeriesDataset dataset = ((GraphicalView) view).getChart().getDataset();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < dataset.getSeriesCount(); i++)
			titles.add(dataset.getSeriesAt(i).getTitle());
		return titles;
	}

	@Test
	public void browsesFromSectionsDownToSensorsAndSettings() {
		ExaqtProxyClient client = new ExaqtProxyClient(app);
		// The lists' toString shows the item names, so a string comparison checks both contents
		// and order.
		assertEquals("[Plant, Other]", client.getTopSectionList().toString());
		assertEquals("[Hall]", client.getChildSectionList(client.getTopSectionList().get(0)).toString());
		// Other has no child sections, which gives an empty list rather than null.
		assertTrue(client.getChildSectionList(client.getTopSectionList().get(1)).isEmpty());
		// Walks Plant, then Hall, then that section's first unit, then the unit's controllers.
		List<Controller> controllers = client.getContollerList(client.getUnitList(
				client.getChildSectionList(client.getTopSectionList().get(0)).get(0)).get(0));
		assertEquals("[Boiler Controller, Spare Controller]", controllers.toString());
		assertEquals("[Flow temperature (no. 1), Pressure (no. 2), Return temperature (no. 3)]",
				client.getSensorList(controllers.get(0)).toString());
		assertEquals("[Setpoint (no. 12)]", client.getSettingList(controllers.get(0)).toString());

		Sensor sensor = client.getSensor("sen-flow");
		assertEquals("Flow temperature", sensor.get_description());
		assertEquals("Boiler Controller", sensor.get_controllerId().get_name());
		assertEquals("Boiler 1", sensor.get_controllerId().get_unitId().get_name());
		assertEquals("Hall", sensor.get_controllerId().get_unitId().get_sectionId().get_name());
		// getSensor fills in the whole chain from the controller up to the top section.
		assertEquals("Plant", sensor.get_controllerId().get_unitId().get_sectionId().get_parentRecordId().get_name());
		// An unknown record id gives null, not an exception.
		assertNull(client.getSensor("sen-none"));
	}

	@Test
	public void readsOnlineRawAndHourlyMeasurements() {
		ExaqtProxyClient client = new ExaqtProxyClient(app);
		Sensor sensor = client.getSensor("sen-flow");
		assertEquals(42.5f, client.getOnlineMeasurement(sensor).get_value(), 0f);
		// Pressure has no online measurement, so the result is null.
		assertNull(client.getOnlineMeasurement(client.getSensor("sen-press")));

		Date from = wall("2026-01-10T00:00"), to = wall("2026-01-10T23:59:59");
		// The raw values are 10, 30 and 50. With a 1-hour interval, averages are [20, 50],
		// minimums [10, 50] and maximums [30, 50]. So 10 and 30 share one hour and 50 falls in the
		// next: (10+30)/2 = 20.
		assertEquals("[10.0, 30.0, 50.0]", client.getMeasurements(sensor, from, to).toString());
		assertEquals("[20.0, 50.0]", client.getIntervalMeasurements(sensor, from, to, 1).toString());
		assertEquals("[10.0, 50.0]", client.getMinMeasurements(sensor, from, to, 1).toString());
		assertEquals("[30.0, 50.0]", client.getMaxMeasurements(sensor, from, to, 1).toString());
		// The first interval is dated at the start of its hour, 10:00, read in the default zone.
		assertEquals(local("2026-01-10T10:00"), client.getIntervalMeasurements(sensor, from, to, 1).get(0).get_dateTime());
	}

	@Test
	public void readsTheLastEventAndTheTenNewestEvents() {
		ExaqtProxyClient client = new ExaqtProxyClient(app);
		Sensor sensor = client.getSensor("sen-flow");
		Event last = client.getLastSensorEvent(sensor);
		assertEquals("Threshold max", last.get_eventTypeId().get_name());
		assertEquals(34, last.get_eventTypeId().get_id());
		assertEquals(96.5f, last.get_measurementId().get_value(), 0f);

		List<Event> events = client.getSensorEventList(sensor, 10);
		assertEquals(10, events.size());
		// The newest listed event is the same as the last event, and each later entry is strictly
		// older.
		assertEquals(last.get_dateTime(), events.get(0).get_dateTime());
		for (int i = 1; i < events.size(); i++)
			assertTrue(events.get(i).get_dateTime().before(events.get(i - 1).get_dateTime()));
	}

	@Test
	public void writesASettingValueAndReadsItBack() {
		ExaqtProxyClient client = new ExaqtProxyClient(app);
		Setting setting = client.getSettingList(client.getSensor("sen-flow").get_controllerId()).get(0);
		SettingValue value = client.getSettingValue(setting);
		assertEquals(55f, value.get_value(), 0f);

		// Both the value returned by the write and a fresh read show 61.5.
		value.set_value(61.5f);
		assertEquals(61.5f, client.setSettingValue(setting, value).get_value(), 0f);
		assertEquals(61.5f, client.getSettingValue(setting).get_value(), 0f);

		// a reply without a Value element gives a value that shows as "null"
		SoapObject reply = new SoapObject("", "SettingValue");
		// The reply is built with only DateTime and RecordId properties and no Value.
		for (String[] property : new String[][] {{"DateTime", "2026-01-10T10:00:00"}, {"RecordId", "v-1"}}) {
			PropertyInfo info = new PropertyInfo();
			info.setName(property[0]);
			info.setValue(property[1]);
			reply.addProperty(info);
		}
		assertEquals("null", new SettingValue(reply).toString());
	}

	@Test
	public void soapHelperInvokesAMethodWithoutParameters() {
		SoapHelper helper = new SoapHelper(server.url(), "user", "secret");
		// The top section call, invoked with no parameters, returns two properties, one for each
		// of the two top sections listed above.
		assertEquals(2, helper.invokeMethod("http://tempuri.org/", "GetTopSectionList",
				"http://tempuri.org/IAppDataSection/GetTopSectionList").getPropertyCount());
	}

	@Test
	public void chartsBuildViewsWithTheirSeries() {
		ExaqtProxyClient client = new ExaqtProxyClient(app);
		Sensor flow = client.getSensor("sen-flow");
		// SensorChart yields three series, the sensor's values and then min and max, and its first
		// point is the 42.5 online value.
		View view = new SensorChart(flow, 1).executeView(app);
		assertEquals(Arrays.asList("Temperature values", "min values", "max values"), titles(view));
		assertEquals(42.5, ((GraphicalView) view).getChart().getDataset().getSeriesAt(0).getY(0), 0);

		ArrayList<Sensor> sensors = new ArrayList<Sensor>(Arrays.asList(flow, client.getSensor("sen-ret")));
		// SensorsChart yields one series per sensor, each titled with the sensor's description.
		view = new SensorsChart(sensors, 2).executeView(app);
		assertEquals(Arrays.asList("Flow temperature", "Return temperature"), titles(view));
		assertTrue(((GraphicalView) view).getChart().getDataset().getSeriesAt(0).getItemCount() > 0);
	}

	@Test
	public void dayChartsOfAFlatNegativeSeriesShowHourlyPointsInsideTheirRange() {
		Sensor cold = new ExaqtProxyClient(app).getSensor("sen-cold");
		// Both chart kinds are built for the same sensor with the same argument 2.
		for (View view : new View[] {new SensorChart(cold, 2).executeView(app),
				new SensorsChart(new ArrayList<Sensor>(Arrays.asList(cold)), 2).executeView(app)}) {
			TimeChart chart = ((GraphicalView) view).getChart();
			// -5 at 5, 3 and 1 hours ago
			assertEquals(3, chart.getDataset().getSeriesAt(0).getItemCount());
			// A flat series at -5 must lie strictly between the y-axis bounds, not on either of
			// them.
			assertTrue(chart.getRenderer().getYAxisMin() < -5 && -5 < chart.getRenderer().getYAxisMax());
		}
	}

	@Test
	public void wrongCredentialsGiveEmptyAnswersWithoutThrowing() {
		// The sensor is fetched while the password still works, because the calls below need it.
		Sensor sensor = new ExaqtProxyClient(app).getSensor("sen-flow");
		new SoapPreferences(app).setPassword("wrong");
		// A new client is made after the password change, and every one of its answers is then
		// empty or null.
		ExaqtProxyClient client = new ExaqtProxyClient(app);
		assertTrue(client.getTopSectionList().isEmpty());
		assertTrue(client.getSensorList(sensor.get_controllerId()).isEmpty());
		assertNull(client.getSensor("sen-flow"));
		assertNull(client.getOnlineMeasurement(sensor));
	}
}
