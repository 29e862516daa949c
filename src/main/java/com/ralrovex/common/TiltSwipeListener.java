/*
 * Handles the tilt label: a swipe right or left moves tilt to the next or previous step of
 * tiltSteps, a tap resets it to 0, and each change goes to the host's simulated heading and the
 * labels.
 */
package com.ralrovex.common;

class TiltSwipeListener
	extends ZoomTiltControl.SwipeTouchListener {
	final ZoomTiltControl control;

	@Override
	void onTap() {
		control.tilt = 0;
		control.host.setSimulatedHeading(0);
		control.updateLabels(ZoomTiltControl.speedStepsKnots[control.speedIndex], control.tilt);
	}

	@Override
	void onSwipeRight() {
		control.tilt = control.nextTilt(control.tilt);
		control.host.setSimulatedHeading(control.tilt);
		control.updateLabels(ZoomTiltControl.speedStepsKnots[control.speedIndex], control.tilt);
	}

	@Override
	void onSwipeLeft() {
		control.tilt = control.previousTilt(control.tilt);
		control.host.setSimulatedHeading(control.tilt);
		control.updateLabels(ZoomTiltControl.speedStepsKnots[control.speedIndex], control.tilt);
	}

	TiltSwipeListener(ZoomTiltControl control, int swipeThreshold, int tapSlop) {
		// The qualified super call supplies the enclosing control the inner base class needs.
		control.super(swipeThreshold, tapSlop);
		this.control = control;
	}
}
