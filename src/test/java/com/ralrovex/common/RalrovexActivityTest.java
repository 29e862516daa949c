/*
 * Launches the map screen through the Host stub as the launcher would. It checks that the screen
 * binds the GPS service, stacks its three views in the content frame, and keeps a menu choice
 * across pause and resume and across a full destroy and relaunch. A fresh Host is made before each
 * test and stopped after it, so no activity or service carries over.
 */
package com.ralrovex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Host;

/**
 * The map screen as a tap on the launcher starts it, with the services that the system binds.
 */
@RunWith(RobolectricTestRunner.class)
public class RalrovexActivityTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void startsBoundShowsTheMapAndKeepsItsSettings() throws Exception {
        RalrovexActivity activity = (RalrovexActivity) host.launch();
        assertEquals(Intent.ACTION_MAIN, activity.getIntent().getAction());
        RalrovexGPSService gps = host.service(RalrovexGPSService.class);
        assertSame(gps, activity.getGpsService());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The test fixes this order in the content frame, index 0 at the bottom: getMapView(),
        // then mapOverlay, then mapView.
        assertSame(activity.getMapView(), content.getChildAt(0));
        assertSame(activity.mapOverlay, content.getChildAt(1));
        assertSame(activity.mapView, content.getChildAt(2));
        assertTrue(activity.mapView.getSettingsButton().isShown());

        // the user agrees to location use and turns the area fill off from the menu
        host.play("tap:Agree");
        host.play("menu:menu_compass");
        assertFalse(activity.showAreaFill);
        // pause and resume keep the screen and its service
        host.pauseAndResume();
        assertSame(gps, activity.getGpsService());
        assertTrue(activity.mapView.isShown());

        // the system ends the activity and the launcher starts it again
        host.controller.pause().stop().destroy();
        RalrovexActivity restarted = (RalrovexActivity) host.launch();
        // A new activity instance still has the area fill off, so the choice was stored rather
        // than only held in the old instance's field.
        assertFalse(restarted.showAreaFill);
        assertSame(gps, restarted.getGpsService());
    }
}
