/*
 * Tap handler for the zoom-out button: lowers speedIndex by one, stopping at 0, then sends that
 * step through GeoUtils.knotsToKmh to the host and refreshes the labels.
 */
package com.ralrovex.common;

class ZoomOutTouchListener
	extends ZoomTiltControl.TapTouchListener {
	final ZoomTiltControl control;

	@Override
	void onTap() {
		if (control.speedIndex > 0) {
			control.speedIndex--;
			control.host.setSimulatedSpeed(GeoUtils.knotsToKmh(ZoomTiltControl.speedStepsKnots[control.speedIndex]));
			control.updateLabels(ZoomTiltControl.speedStepsKnots[control.speedIndex], control.tilt);
		}
	}

	ZoomOutTouchListener(ZoomTiltControl control, int tapSlop) {
		control.super(tapSlop);
		this.control = control;
	}
}
