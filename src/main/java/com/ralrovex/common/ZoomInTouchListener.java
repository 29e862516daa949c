package com.ralrovex.common;

class ZoomInTouchListener
	extends ZoomTiltControl.TapTouchListener {
	final ZoomTiltControl control;

	@Override
	void onTap() {
		// Stops at the last step, and further taps do nothing, not even a label update.
		if (control.zoomIndex < ZoomTiltControl.zoomSteps.length - 1) {
			control.zoomIndex++;
			control.host.setSimulatedSpeed(GeoUtils.knotsToKmh(ZoomTiltControl.zoomSteps[control.zoomIndex]));
			control.updateLabels(ZoomTiltControl.zoomSteps[control.zoomIndex], control.tilt);
		}
	}

	ZoomInTouchListener(ZoomTiltControl control, int tapSlop) {
		control.super(tapSlop);
		this.control = control;
	}
}
