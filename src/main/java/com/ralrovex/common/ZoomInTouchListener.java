/*
 * Tap handler for the zoom-in button: raises speedIndex by one, stopping at the last step, then
 * sends that step through GeoUtils.knotsToKmh to the host and refreshes the labels.
 */
package com.ralrovex.common;

class ZoomInTouchListener
	extends ZoomTiltControl.TapTouchListener {
	final ZoomTiltControl control;

	@Override
	void onTap() {
		if (control.speedIndex < ZoomTiltControl.speedStepsKnots.length - 1) {
			control.speedIndex++;
			control.host.setSimulatedSpeed(GeoUtils.knotsToKmh(ZoomTiltControl.speedStepsKnots[control.speedIndex]));
			control.updateLabels(ZoomTiltControl.speedStepsKnots[control.speedIndex], control.tilt);
		}
	}

	ZoomInTouchListener(ZoomTiltControl control, int tapSlop) {
		control.super(tapSlop);
		this.control = control;
	}
}
