package com.ralrovex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The map screen as a tap on the launcher starts it, with the services that the system binds.
 */
@RunWith(RobolectricTestRunner.class)
public class RalrovexActivityTest {

    private Application app;
    private RalrovexGPSService gps;
    private final List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        gps = answerBinds(RalrovexGPSService.class);
        answerBinds(RalrovexDownloadService.class);
    }

    /** The app ends: its services go, so that the next test starts them afresh. */
    @After
    public void tearDown() {
        for (ServiceController<?> service : services)
            service.destroy();
    }

    /** The system creates the service and hands its binder to whoever binds it. */
    private <T extends Service> T answerBinds(Class<T> type) {
        Intent intent = new Intent(app, type);
        ServiceController<T> controller = Robolectric.buildService(type, intent).create();
        services.add(controller);
        T service = controller.get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        return service;
    }

    /** The launcher's intent goes to the activity that the manifest names for it. */
    private ActivityController<RalrovexActivity> launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        assertEquals(RalrovexActivity.class.getName(), app.getPackageManager().resolveActivity(main, 0).activityInfo.name);
        ActivityController<RalrovexActivity> controller = Robolectric.buildActivity(RalrovexActivity.class, main).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void startsBoundShowsTheMapAndKeepsItsSettings() {
        ActivityController<RalrovexActivity> controller = launch();
        RalrovexActivity activity = controller.get();
        assertSame(gps, activity.getGpsService());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.getMapView(), content.getChildAt(0));
        assertSame(activity.mapOverlay, content.getChildAt(1));
        assertSame(activity.mapView, content.getChildAt(2));
        assertTrue(activity.mapView.getSettingsButton().isShown());

        // the user turns the area fill off; pause and resume keep the screen and its service
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_compass)));
        controller.pause().resume();
        assertSame(gps, activity.getGpsService());
        assertTrue(activity.mapView.isShown());

        // the system ends the activity and the launcher starts it again
        controller.pause().stop().destroy();
        ActivityController<RalrovexActivity> restarted = launch();
        assertFalse(restarted.get().showCompass);
        assertSame(gps, restarted.get().getGpsService());
        restarted.pause().stop().destroy();
    }
}
