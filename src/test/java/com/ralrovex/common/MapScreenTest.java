package com.ralrovex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import stubs.group.GroupServer;
import stubs.host.Host;
import stubs.host.MapEngine;

/**
 * The map screen as the user moves, zooms and locks the map, switches its layers and settings
 * from the options menu and goes to coordinates.
 */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

    private Host host;
    private RalrovexActivity a;
    private GroupServer server;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        a = (RalrovexActivity) host.launch();
        host.play("tap:Agree");
        host.play("tap:OK");
    }

    @After
    public void tearDown() {
        host.stop();
        if (server != null)
            server.stop();
    }

    /** The GPS is switched on and the device reports a fix there. */
    private void fix(double latitude, double longitude) {
        if (a.getGpsStatus() == MainControl.GpsState.NoGPS)
            host.play("tap:gpsButton");
        host.fix(latitude, longitude);
    }

    /** The group stand-in lets the device in, and the user opens tracking from the GPS menu. */
    private void openTracking() throws Exception {
        server = GroupServer.start();
        server.acceptLogins(true);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        fix(61.5, 23.8);
        host.play("tap:gpsButton");
        host.play("tap:Open tracking");
        for (int i = 0; i < 100 && !a.isTracking(); i++) {
            Thread.sleep(50);
            host.settle();
        }
    }

    /** The system ends the screen and the launcher starts it again. */
    private void restart() throws Exception {
        host.controller.pause().stop().destroy();
        a = (RalrovexActivity) host.launch();
    }

    private RoboMenu menu() {
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** The user fills in a coordinate dialog of the options menu and confirms it. */
    private void enter(String item, String button, String... fields) {
        host.play("menu:" + item);
        for (String field : fields)
            host.play("type:" + field);
        host.play("tap:" + button);
    }

    private void assertCentredAt(double latitude, double longitude) {
        GeoUtils.PlanePoint point = GeoUtils.toFinnishCoords(latitude, longitude);
        assertEquals(point.x, a.mapPosition.x, 1);
        assertEquals(point.y, a.mapPosition.y, 1);
    }

    @Test
    public void dragPinchAndKeysMoveAndZoomTheMap() {
        double x = a.mapPosition.x, scale = a.mapPosition.scale;
        host.play("drag:160,235>210,235");
        assertEquals(x - 50 * scale, a.mapPosition.x, scale);
        host.play("pinch:200>400");
        assertTrue(a.mapPosition.scale < scale * 0.8);
        scale = a.mapPosition.scale;
        host.play("key:PLUS");
        assertEquals(scale / 1.2, a.mapPosition.scale, 1e-6);
        host.play("key:MINUS");
        assertEquals(scale, a.mapPosition.scale, 1e-6);
    }

    @Test
    public void doubleTapOnTheOwnPositionZoomsInToIt() throws Exception {
        fix(61.5, 23.8);
        GeoUtils.PlanePoint own = GeoUtils.toFinnishCoords(61.5, 23.8);
        host.play("drag:160,235>190,235");
        float ownX = (float) (160 + (own.x - a.mapPosition.x) / a.mapPosition.scale);
        float ownY = (float) (235 - (own.y - a.mapPosition.y) / a.mapPosition.scale);
        host.play("doubletap:" + ownX + "," + ownY);
        Thread.sleep(1100);
        host.settle();
        assertCentredAt(61.5, 23.8);
        assertEquals(4.0, a.mapPosition.scale, 1e-6);
        assertEquals(MainControl.GpsState.Tracking, a.getGpsStatus());
    }

    @Test
    public void theLocksRefuseInputUntilReleasedAndTheLockButtonCyclesTheFollowMode() {
        fix(61.5, 23.8);
        host.play("tap:lockButton");
        assertEquals(MapControlsView.LockState.On, a.lockState);
        assertFalse(a.mapView.getSettingsButton().isShown());
        assertFalse(a.onPrepareOptionsMenu(menu()));
        // under the lock the button cycles the follow and rotate modes
        MapView.LocationMode[] cycle = {MapView.LocationMode.RotatingOwnLocation,
                MapView.LocationMode.CompassLocation, MapView.LocationMode.OwnLocation};
        for (MapView.LocationMode mode : cycle) {
            host.play("tap:lockButton");
            assertEquals(mode, a.mapPosition.locationMode);
        }
        host.play("back");
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.lockActiveMessage), ShadowToast.getTextOfLatestToast());
        // the key lock: touches do nothing
        host.play("key:D");
        assertEquals(MapControlsView.LockState.Keys, a.lockState);
        double x = a.mapPosition.x;
        host.play("drag:160,235>260,235");
        assertEquals(x, a.mapPosition.x, 0);
        // four volume presses, down and up in turn, go back to the lock
        for (String key : new String[] {"VOLUME_DOWN", "VOLUME_UP", "VOLUME_DOWN", "VOLUME_UP"})
            host.play("key:" + key);
        assertEquals(MapControlsView.LockState.On, a.lockState);
        host.play("hold:lockButton");
        assertEquals(MapControlsView.LockState.Off, a.lockState);
        assertTrue(a.mapView.getSettingsButton().isShown());
        host.play("drag:160,235>260,235");
        assertNotEquals(x, a.mapPosition.x, 1);
    }

    @Test
    public void theLockBeforeAnyFixKeepsTheMapWhenTheTouchCountdownEnds() {
        double x = a.mapPosition.x;
        a.toggleLock();
        a.onCountdownExpired(1);
        assertEquals(x, a.mapPosition.x, 0);
    }

    @Test
    public void northUpFollowAfterTheRotatingModeTurnsTheMapNorthUp() throws Exception {
        fix(61.5, 23.8);
        host.play("tap:lockButton");
        host.play("tap:lockButton");
        assertEquals(MapView.LocationMode.RotatingOwnLocation, a.mapPosition.locationMode);
        // heading east, the map turns with the heading
        for (int i = 1; i <= 3; i++)
            host.fix(61.5, 23.8 + i * 0.001, 90, 5);
        Thread.sleep(1100);
        host.settle();
        assertNotEquals(0, a.mapPosition.rotation, 10);
        host.play("tap:lockButton");
        host.play("tap:lockButton");
        assertEquals(MapView.LocationMode.OwnLocation, a.mapPosition.locationMode);
        host.fix(61.5, 23.805, 90, 5);
        Thread.sleep(1100);
        host.settle();
        assertEquals(0, a.mapPosition.rotation, 0.1);
    }

    @Test
    public void eachLayerToggleTellsTheMapAndIsKeptAfterARestart() throws Exception {
        String[] items = {"menu_compass", "menu_snowmobile_routes", "menu_property_data", "menu_aviamaps_areas",
                "menu_aviamaps_borders", "menu_field_data", "menu_loaded", "menu_mgrs_grid", "menu_small_game"};
        int[] layers = {CApiBridge.areaFillLayer, CApiBridge.snowmobileRoutesLayer, CApiBridge.propertyDataLayer, CApiBridge.aviamapsAreasLayer,
                CApiBridge.aviamapsBordersLayer, CApiBridge.fieldDataLayer, CApiBridge.gameDataLayer, CApiBridge.mgrsGridLayer,
                CApiBridge.smallGameLayer};
        // the first start: the area fill is on
        int shown = 1 << CApiBridge.areaFillLayer;
        assertEquals(shown, MapEngine.layers());
        for (int i = 0; i < items.length; i++) {
            host.play("menu:" + items[i]);
            shown ^= 1 << layers[i];
            assertEquals(items[i], shown, MapEngine.layers());
        }
        host.play("menu:menu_download_areas");
        // the device name leaves the layers as they are
        host.play("menu:menu_device_name");
        host.play("type:EditText=Hiker");
        host.play("tap:OK");
        assertEquals("Hiker", a.getGpsService().getAccountInfo().nickname);
        assertEquals(shown, MapEngine.layers());

        restart();
        assertEquals(shown, MapEngine.layers());
        RoboMenu menu = menu();
        for (int i = 0; i < items.length; i++)
            assertEquals(items[i], (shown & 1 << layers[i]) != 0, menu.findItem(a.getResources().getIdentifier(items[i], "id", a.getPackageName())).isChecked());
        assertFalse(menu.findItem(R.id.menu_download_areas).isChecked());
    }

    @Test
    public void smoothDrawingStartsTheScreenAgainWithIt() {
        host.play("menu:menu_multisample");
        assertTrue(a.isDestroyed());
        a = (RalrovexActivity) host.activity;
        assertEquals(BaseMapActivity.MultisampleMode.MultisampleOn, a.multisampleMode);
        assertTrue(menu().findItem(R.id.menu_multisample).isChecked());
        assertTrue(a.getMapView().isShown());
    }

    @Test
    public void mapSettingsAreAppliedAndKept() throws Exception {
        // the settings button's context menu
        host.play("tap:settingsButton");
        host.play("tap:Map settings");
        host.play("choose:fontSizeSpinner=Large");
        host.play("choose:mapModeSpinner=City");
        host.play("tap:OK");
        assertEquals(1.3f, MapEngine.textScale(), 0);
        assertEquals("MapModeCity", MapEngine.style());

        restart();
        assertEquals(1.3f, MapEngine.textScale(), 0);
        assertEquals("MapModeCity", MapEngine.style());
        host.play("menu:menu_map_settings");
        assertEquals("Large", ((Spinner) host.find(host.top(), "fontSizeSpinner")).getSelectedItem());
        assertEquals("City", ((Spinner) host.find(host.top(), "mapModeSpinner")).getSelectedItem());
    }

    @Test
    public void theMapStyleReachesTheNewEngineWhenFixesCameBeforeItsSurface() throws Exception {
        host.play("menu:menu_map_settings");
        host.play("choose:mapModeSpinner=City");
        host.play("tap:OK");
        fix(61.5, 23.8);
        restart();
        assertEquals("MapModeCity", MapEngine.style());
    }

    @Test
    public void trackingSettingsAreTakenAndKept() throws Exception {
        openTracking();
        host.play("menu:menu_map_settings");
        host.play("type:bearingEdit=1.8");
        host.play("type:heightEdit=3.5");
        host.play("choose:cogTimeSpinner=1 min");
        host.play("tap:OK");
        assertEquals(1.8f, a.draft, 0);
        assertEquals(3.5f, a.height, 0);
        assertEquals(BaseMapActivity.CogTimeOption.One, a.cogTime);

        restart();
        host.play("menu:menu_map_settings");
        assertEquals("1.8", ((TextView) host.find(host.top(), "bearingEdit")).getText().toString());
        assertEquals("3.5", ((TextView) host.find(host.top(), "heightEdit")).getText().toString());
        assertEquals("1 min", ((Spinner) host.find(host.top(), "cogTimeSpinner")).getSelectedItem());
        host.play("back");
        // the start's battery question
        host.play("tap:OK");
        // with tracking closed they are hidden, and the dialog leaves them as they are
        host.play("tap:gpsButton");
        host.play("tap:Close tracking");
        host.play("menu:menu_map_settings");
        assertTrue(host.find(host.top(), "cogTimeSpinner") == null);
        host.play("tap:OK");
        assertEquals(BaseMapActivity.CogTimeOption.One, a.cogTime);
    }

    @Test
    public void automaticNightModeFollowsTheSunAtTheOwnPosition() throws Exception {
        // on the equator, where it is midnight now
        double midnight = -15 * (System.currentTimeMillis() % 86400000L) / 3600000.0;
        double longitude = midnight < -180 ? midnight + 360 : midnight;
        fix(0, longitude);
        host.play("menu:menu_map_settings");
        host.play("tap:nightModeSwitch");
        host.play("tap:OK");
        assertTrue(MapEngine.night());

        restart();
        assertTrue(MapEngine.night());
        // half a minute later, where it is noon
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        fix(0, longitude > 0 ? longitude - 180 : longitude + 180);
        assertFalse(MapEngine.night());
        host.play("menu:menu_map_settings");
        assertTrue(((Switch) host.find(host.top(), "nightModeSwitch")).isChecked());
    }

    @Test
    public void bothCoordinateDialogsCentreTheMapOrSayTheInputIsWrong() {
        enter("Go to coordinates", "Show", "coordinateInput=61.5 23.8");
        assertCentredAt(61.5, 23.8);
        enter("Go to coordinates", "Show", "coordinateInput=the harbour");
        assertEquals("Coordinates not recognised", ShadowToast.getTextOfLatestToast());
        enter("Latitude and longitude", "OK", "coordinate_latitude=62.0", "coordinate_longitude=25.7");
        assertCentredAt(62.0, 25.7);
        enter("Latitude and longitude", "OK", "coordinate_latitude=99", "coordinate_longitude=25.7");
        assertEquals("Invalid latitude or longitude", ShadowToast.getTextOfLatestToast());
    }

}
