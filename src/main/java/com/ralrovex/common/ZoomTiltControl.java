/*
 * Builds the speed and tilt control from the zoom_tilt_control layout and keeps the shared state
 * speedIndex and tilt, which the button and swipe listeners change directly. Each change is pushed
 * to the host MainControl as a simulated speed or heading and shown through updateLabels.
 * setValues instead seeds both values from outside and only updates the labels.
 */
package com.ralrovex.common;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The zoom buttons step through speedStepsKnots by index. The tilt buttons move tilt by 2 within
 * the tiltSteps range. Swiping the tilt label snaps to the neighbouring tilt step, and a tap resets it
 * to 0.
 */
public class ZoomTiltControl
	extends RelativeLayout {
	/**
	 * Must stay ascending: setValues stops at the first step above the speed.
	 */
	public static int[] speedStepsKnots = {0, 30, 60, 65, 70, 75, 80, 85, 90, 95, 99, 200, 300, 400};
	/**
	 * Also ascending; nextTilt and previousTilt depend on the order, and the first and last
	 * entries bound the tilt buttons.
	 */
	public static int[] tiltSteps = {-60, -45, -30, -15, 0, 15, 30, 45, 60};
	private TextView speedLabel;
	private TextView tiltLabel;
	private ImageView tiltDownButton;
	private ImageView tiltUpButton;
	private ImageView zoomInButton;
	private ImageView zoomOutButton;
	/**
	 * Acts only on an ACTION_UP lifted inside the view; event coordinates are relative to the
	 * view, so adding left and top maps them into the frame of the view's rect. Returning true for
	 * every event keeps the whole gesture. Each press moves tilt by 2 and caps it, so 59 up gives
	 * 60 and 60 up stays 60.
	 */
	View.OnTouchListener buttonTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent me) {
			if (me.getAction() == MotionEvent.ACTION_UP) {
				Rect rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
				if (rect.contains(view.getLeft() + (int) me.getX(), view.getTop() + (int) me.getY())) {
					if (view.getId() == R.id.tiltDownButton) {
						// Lower bound: -59 down gives max(-60, -61) = -60.
						tilt = Math.max(tiltSteps[0], tilt - 2);
					} else if (view.getId() == R.id.tiltUpButton) {
						tilt = Math.min(tilt + 2, tiltSteps[tiltSteps.length - 1]);
					}
					updateLabels(speedStepsKnots[speedIndex], tilt);
					host.setSimulatedHeading(tilt);
				}
			}
			return true;
		}
	};
	MainControl host;
	int speedIndex = 0;
	int tilt = 0;

	public ZoomTiltControl(MainControl host) {
		super(host.getContext());
		this.host = host;
		initViews();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initViews() {
		speedIndex = 0;
		inflate(this.getContext(), R.layout.zoom_tilt_control, this);
		speedLabel = (TextView) findViewById(R.id.zoomLabel);
		tiltLabel = (TextView) findViewById(R.id.tiltLabel);
		// A swipe needs more than 60 px of horizontal movement, and a tap less than 5 px.
		tiltLabel.setOnTouchListener(new TiltSwipeListener(this, 60, 5));
		tiltDownButton = (ImageView) findViewById(R.id.tiltDownButton);
		tiltDownButton.setOnTouchListener(buttonTouchListener);
		tiltUpButton = (ImageView) findViewById(R.id.tiltUpButton);
		tiltUpButton.setOnTouchListener(buttonTouchListener);
		zoomInButton = (ImageView) findViewById(R.id.zoomInButton);
		zoomOutButton = (ImageView) findViewById(R.id.zoomOutButton);
		zoomInButton.setOnTouchListener(new ZoomInTouchListener(this, 5));
		zoomOutButton.setOnTouchListener(new ZoomOutTouchListener(this, 5));
	}

	final void updateLabels(int speedKnots, int tilt) {
		tiltLabel.setText("" + tilt);
		speedLabel.setText("" + speedKnots);
	}

	/**
	 * Picks the highest step not above the speed in knots: 62 kn gives index 2 (60), and 10 kn
	 * gives 0. The host is not called.
	 */
	public void setValues(double speed, int tilt) {
		speedIndex = 0;
		double knots = GeoUtils.msToKnots(speed);
		for (int i = 1; i < speedStepsKnots.length && knots >= speedStepsKnots[i]; i++) {
			speedIndex = i;
		}
		this.tilt = tilt;
		updateLabels(speedStepsKnots[speedIndex], tilt);
	}

	/**
	 * Returns the largest step strictly below tilt, or else the first: 17 gives 15, 15 gives 0,
	 * -50 gives -60.
	 */
	public int previousTilt(int tilt) {
		for (int i = tiltSteps.length - 1; i > 0; i--) {
			if (tilt > tiltSteps[i]) {
				return (tiltSteps[i]);
			}
		}
		return tiltSteps[0];
	}

	/**
	 * Returns the smallest step strictly above tilt, or else the last: 17 gives 30, 60 gives 60.
	 */
	public int nextTilt(int tilt) {
		for (int i = 0; i < tiltSteps.length; i++) {
			if (tilt < tiltSteps[i]) {
				return (tiltSteps[i]);
			}
		}
		return tiltSteps[tiltSteps.length - 1];
	}

	/**
	 * Non-static inner class, so each subclass needs an enclosing ZoomTiltControl. onTap fires
	 * when horizontal movement from down to up stays under tapSlop; vertical motion is ignored.
	 */
	public abstract class TapTouchListener
		implements View.OnTouchListener {
		private float downX;
		private int tapSlop;

		abstract void onTap();

		TapTouchListener(int tapSlop) {
			this.tapSlop = tapSlop;
		}

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				downX = motionEvent.getX();
				return true;
			}
			case MotionEvent.ACTION_UP: {
				float upX = motionEvent.getX();
				if (Math.abs(upX - downX) < tapSlop) {
					onTap();
				}
				return true;
			}
			}
			return true;
		}
	}

	/**
	 * Horizontal movement over swipeThreshold swipes in its direction, and movement under
	 * tapThreshold taps; in between nothing happens. With 60 and 5, +80 swipes right, 3 taps, and
	 * 30 does nothing.
	 */
	public abstract class SwipeTouchListener
		implements View.OnTouchListener {

		private float downX;
		private int tapThreshold;
		private int swipeThreshold;

		abstract void onSwipeRight();

		abstract void onSwipeLeft();

		abstract void onTap();

		SwipeTouchListener(int swipeThreshold, int tapThreshold) {
			this.swipeThreshold = swipeThreshold;
			this.tapThreshold = tapThreshold;
		}

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				downX = motionEvent.getX();
				return true;
			}
			case MotionEvent.ACTION_UP: {
				float upX = motionEvent.getX();
				if (Math.abs(upX - downX) > swipeThreshold) {
					// right
					if (upX > downX) {
						onSwipeRight();
					} else {
						onSwipeLeft();
					}
				} else if (Math.abs(upX - downX) < tapThreshold) {
					onTap();
				}
				return true;
			}
			}
			return true;
		}
	}
}
