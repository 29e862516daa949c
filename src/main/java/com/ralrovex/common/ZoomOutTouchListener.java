package com.ralrovex.common;

class ZoomOutTouchListener
	extends ZoomTiltControl.TapTouchListener {
	final ZoomTiltControl control;

	@Override
	void onTap() {
		// Stops at index 0, and further taps change nothing.
		if (control.zoomIndex > 0) {
			control.zoomIndex--;
			control.host.setSimulatedSpeed(GeoUtils.knotsToKmh(ZoomTiltControl.zoomSteps[control.zoomIndex]));
			control.updateLabels(ZoomTiltControl.zoomSteps[control.zoomIndex], control.tilt);
		}
	}

	ZoomOutTouchListener(ZoomTiltControl control, int tapSlop) {
		control.super(tapSlop);
		this.control = control;
	}
}
