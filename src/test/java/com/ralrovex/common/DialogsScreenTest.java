/*
 * Drives the map activity through Host's scripted steps: tap by label or view id, hold at screen
 * coordinates, type into a field by id, and back. It checks what each dialog's buttons do: the
 * intents they start, the settings they store and the places they save. Every test starts from a
 * launched activity with the agreement accepted, and started pops the next intent the activity
 * asked for. The long-press test also runs WebStandIn to catch the feedback report, and save wraps
 * the menu steps that store a named place.
 */
package com.ralrovex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Host;
import stubs.web.WebStandIn;

/**
 * The map screen's dialogs and what their buttons do.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsScreenTest {
	private Host host;
	private RalrovexActivity activity;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		activity = (RalrovexActivity) host.launch();
		// Accepting the agreement here means each test begins with the battery optimisation dialog
		// on top.
		host.play("tap:Agree");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** The activity that the last button asked the system for. */
	private Intent started() {
		// getNextStartedActivity removes the intent it returns, so each call sees the next intent,
		// or null when none is left.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void dialogsOnTheUsersWayOpenTheSettingsTheyName() throws Exception {
		// after the agreement: the app asks to run unrestricted in the background
		assertTrue(host.find(host.top(), activity.getString(R.string.battery_optimization_title)) != null);
		host.play("tap:OK");
		Intent battery = started();
		assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
		assertEquals("package:" + activity.getPackageName(), battery.getDataString());

		// tracking needs exact alarms: Cancel only closes, OK opens their setting for the app
		host.play("tap:gpsButton");
		host.play("tap:Open tracking");
		assertTrue(host.find(host.top(), activity.getString(R.string.exactAlarmTitle)) != null);
		host.play("tap:Cancel");
		assertNull(host.topDialog());
		// null means Cancel started nothing.
		assertNull(started());
		host.play("tap:gpsButton");
		host.play("tap:Open tracking");
		host.play("tap:OK");
		Intent alarms = started();
		assertEquals("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", alarms.getAction());
		assertEquals("package:" + activity.getPackageName(), alarms.getDataString());
		// Sending the user to the alarm setting does not start a tracking session.
		assertFalse(activity.hasActiveSession());

		// with the GPS off in the device, the GPS button offers the location settings
		host.play("tap:gpsButton");
		host.play("tap:Close GPS");
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		host.play("tap:gpsButton");
		host.play("tap:" + activity.getString(R.string.open_location_settings));
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());
	}

	@Test
	public void dialogsOfTheScreenDoWhatTheirButtonsSay() throws Exception {
		host.play("tap:OK");
		// Consumes the battery-settings intent, so the next started call returns the store intent.
		started();

		// rating: yes opens the app's page in the store
		activity.showRatingDialog();
		host.play("tap:OK");
		Intent store = started();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());

		// new features: "do not show again" remembers the version shown
		activity.featuresVersion = 3;
		activity.showNewFeaturesDialog();
		host.play("tap:" + activity.getString(R.string.doNotShowAgain));
		assertEquals(3, activity.getNewFeaturesShownVersion());

		// role chooser: the chosen role is the device's account role
		activity.showSourceChooser(false, new String[] { "Hunter", "Driver", "Dog handler" });
		host.play("tap:Driver");
		// Driver is entry 1 of the offered names, and that index becomes the role.
		assertEquals(1, activity.getGpsService().getAccountInfo().role);

		// exit: the button leaves the map as Back does, and the GPS service stops
		activity.showExitDialog(true);
		// button1 is the dialog's positive button.
		host.play("tap:button1");
		assertNull(host.topDialog());
		assertTrue(shadowOf(host.service(RalrovexGPSService.class)).isStoppedBySelf());
	}

	/** The map's long-press menu at the map's centre saves a place there or at the GPS fix. */
	private GpxModel.Geometry save(String item, String name) {
		host.play("hold:160,235");
		host.play("tap:" + item);
		host.play("type:submission_title=" + name);
		host.play("tap:Save");
		// Looks the place up by name among getPois(false), and returns null if the save did not
		// add it.
		for (GpxModel.Geometry place : activity.getMap().getPois(false))
			if (place.name.equals(name))
				return place;
		return null;
	}

	@Test
	public void theMapsLongPressMenuSendsFeedbackAndSavesThePressedPointOrTheGpsFix() throws Exception {
		WebStandIn web = WebStandIn.start();
		try {
			host.play("tap:OK");
			// a long press at the map's centre
			host.play("hold:160,235");
			host.play("tap:Send feedback");
			host.play("type:feedbackDescription=Road missing");
			host.play("type:feedbackName=Anna");
			host.play("tap:" + activity.getString(R.string.send));
			// Waits until WebStandIn has received one report before reading it.
			GroupSessionTest.await(() -> web.feedbackReports().size() == 1);
			assertTrue(web.feedbackReports().get(0).contains("Road missing"));
			assertTrue(web.feedbackReports().get(0).contains("Anna"));
			// The report is JSON, and its x matches the map position's x to within 1.
			assertEquals(activity.mapPosition.x, new JSONObject(web.feedbackReports().get(0)).getDouble("x"), 1);
		} finally {
			// Stopped in finally, so a failed assertion still shuts WebStandIn down.
			web.stop();
		}
		// without a GPS fix only the pressed point can be saved
		host.play("hold:160,235");
		assertNull(host.find(host.top(), "Save GPS location"));
		// back closes the long-press menu left open by the check above.
		host.play("back");
		GeoUtils.PlanePoint centre = GeoUtils.fromFinnishCoords(activity.mapPosition.x, activity.mapPosition.y);
		GpxModel.Geometry spot = save("Save location", "Spot");
		// fromFinnishCoords converts the map position; its x is compared with the place's latitude
		// and its y with its longitude.
		assertEquals(centre.x, spot.lat, 1e-4);
		assertEquals(centre.y, spot.lon, 1e-4);

		host.play("tap:gpsButton");
		// With a fix at 61.5, 23.8 the menu offers Save GPS location, and the saved place gets
		// exactly those coordinates rather than the map centre.
		host.fix(61.5, 23.8);
		GpxModel.Geometry fix = save("Save GPS location", "Fix");
		assertEquals(61.5, fix.lat, 1e-6);
		assertEquals(23.8, fix.lon, 1e-6);
	}
}
