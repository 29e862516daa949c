/*
 * Shows a compass pad of eight direction buttons, two buttons that step a speed, and two labels
 * that echo the current speed and direction angle. The eight direction views share one touch
 * listener, which maps the view id to a MainControl.CompassDirection and passes it to the
 * controller. The zoom-in and zoom-out views move speedIndex up or down SPEED_STEPS_KMH and pass
 * the new speed to the controller. speedIndex and direction are shared by these listeners and by
 * setSpeedAndDirection, which snaps outside values onto the same steps and sectors but only
 * refreshes the labels.
 */
package com.ralrovex.common;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CompassDirectionView extends RelativeLayout {

	MainControl controller;
	private ImageView northWestButton;
	private ImageView northButton;
	private ImageView northEastButton;
	private ImageView westButton;
	private ImageView eastButton;
	private ImageView southWestButton;
	private ImageView southButton;
	private ImageView southEastButton;
	private ImageView zoomOutButton;
	private ImageView zoomInButton;

	View.OnTouchListener directionTouchListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// The view's bounds are in its parent's coordinates, so adding getLeft/getTop to
				// the view-relative touch point puts the point in the same space, and only a
				// release inside the button counts. Rect.contains excludes the right and bottom
				// edges: with left 10 and width 50, x 49 gives 59 and counts, but x 50 gives 60
				// and does not.
				Rect my = new Rect(v.getLeft(), v.getTop(), v.getRight(),
						v.getBottom());
				if (my.contains(v.getLeft() + (int) event.getX(), v.getTop()
						+ (int) event.getY())){
				// North stays the result for any view id not listed below.
				MainControl.CompassDirection val = MainControl.CompassDirection.North;
				
				if (v.getId() == R.id.northWestButton){
					val = MainControl.CompassDirection.NorthWest;
				}else if (v.getId() == R.id.northButton){
					val = MainControl.CompassDirection.North;
				}else if (v.getId() == R.id.northEastButton){
					val = MainControl.CompassDirection.NorthEast;
				}else if (v.getId() == R.id.westButton){
					val = MainControl.CompassDirection.West;
				}else if (v.getId() == R.id.eastButton){
					val = MainControl.CompassDirection.East;
				}else if (v.getId() == R.id.southWestButton){
					val = MainControl.CompassDirection.SouthWest;
				}else if (v.getId() == R.id.southButton){
					val = MainControl.CompassDirection.South;
				}else if (v.getId() == R.id.southEastButton){
					val = MainControl.CompassDirection.SouthEast;
				}
				// Stored so that later speed changes redraw the label with this direction.
				direction=val;
				updateLabels(SPEED_STEPS_KMH[speedIndex],val.getAngle());
				controller.setArrowDirection(val);
				}
			}
			// Returning true for every action, ACTION_DOWN included, keeps the later events of the
			// gesture coming to this listener, so ACTION_UP arrives.
			return true;

		}
	};

	/**
	 * Speed values chosen by speedIndex, from 0 at index 0 to 120 at index 14; the speed buttons
	 * and setSpeedAndDirection only ever pick one of these 15 values.
	 */
	public static int[] SPEED_STEPS_KMH = new int[] { 0, 3, 5, 7, 10, 15, 20, 30, 40, 50, 60, 70, 80, 100, 120};
	int speedIndex = 0;
	MainControl.CompassDirection direction = MainControl.CompassDirection.North;

	private TextView speedText;

	private TextView directionText;

	public CompassDirectionView(MainControl parent) {
		super(parent.getContext());
		this.controller = parent;
		initViews();
	}

	private void initViews() {
		// Starts at the first step, speed 0.
		speedIndex = 0;
		inflate(getContext(), R.layout.compass_direction_view, this);
		speedText = (TextView) findViewById(R.id.distanceText);
		directionText = (TextView) findViewById(R.id.directionText);		
		northWestButton = (ImageView) findViewById(R.id.northWestButton);
		northWestButton.setOnTouchListener(directionTouchListener);
		northButton = (ImageView) findViewById(R.id.northButton);
		northButton.setOnTouchListener(directionTouchListener);
		northEastButton = (ImageView) findViewById(R.id.northEastButton);
		northEastButton.setOnTouchListener(directionTouchListener);
		westButton = (ImageView) findViewById(R.id.westButton);
		westButton.setOnTouchListener(directionTouchListener);
		eastButton = (ImageView) findViewById(R.id.eastButton);
		eastButton.setOnTouchListener(directionTouchListener);
		southWestButton = (ImageView) findViewById(R.id.southWestButton);
		southWestButton.setOnTouchListener(directionTouchListener);
		southButton = (ImageView) findViewById(R.id.southButton);
		southButton.setOnTouchListener(directionTouchListener);
		southEastButton = (ImageView) findViewById(R.id.southEastButton);
		southEastButton.setOnTouchListener(directionTouchListener);
		zoomInButton = (ImageView) findViewById(R.id.zoomInButton);
		zoomOutButton = (ImageView) findViewById(R.id.zoomOutButton);

		// The zoom-in view raises the speed one step for each release inside it.
		zoomInButton.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Rect my = new Rect(v.getLeft(), v.getTop(), v.getRight(),
							v.getBottom());
					if (my.contains(v.getLeft() + (int) event.getX(),
							v.getTop() + (int) event.getY())) {
						// The upper bound keeps speedIndex inside SPEED_STEPS_KMH.
						if (speedIndex < SPEED_STEPS_KMH.length - 1) {
							this.speedUp();
						}
					}
				}
				return true;

			}

			private void speedUp() {
				// The index moves first so that the controller and the labels both get the new
				// step.
				speedIndex++;
				controller.setSimulatedSpeed(SPEED_STEPS_KMH[speedIndex]);
				updateLabels(SPEED_STEPS_KMH[speedIndex],direction.getAngle());
			}
		});
		zoomOutButton.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Rect my = new Rect(v.getLeft(), v.getTop(), v.getRight(),
							v.getBottom());
					if (my.contains(v.getLeft() + (int) event.getX(),
							v.getTop() + (int) event.getY())) {
						// Stops at index 0 so that slowDown never reads below the start of the
						// array.
						if (speedIndex > 0) {
							this.slowDown();
						}
					}
				}
				return true;

			}

			private void slowDown() {
				speedIndex--;
				controller.setSimulatedSpeed(SPEED_STEPS_KMH[speedIndex]);
				updateLabels(SPEED_STEPS_KMH[speedIndex],direction.getAngle());
			}
		});
	}

	
	/**
	 * @param speed
	 * @param direction
	 */
	private void updateLabels(int speed, int direction) {
		// The labels show bare numbers: the step value and the direction's getAngle value.
		directionText.setText("" + direction);
		speedText.setText("" + speed);
	}

	/**
	 * Picks the largest speed step not above the given speed and the
	 * compass direction whose sector contains the rotation.
	 * 
	 * @param speed
	 * @param rotation
	 */
	public void setSpeedAndDirection(double speed, int rotation) {
		// Reset first because the loop below only raises the index.
		speedIndex = 0;
		// Keeps the last step not above speed. For example, 8.5 passes 3, 5 and 7, then stops at
		// 10, giving index 3 (7). A speed below 3, or a negative one, stays at 0, and one of 120
		// or more reaches index 14.
		for (int i = 1; i < SPEED_STEPS_KMH.length; i++) {
			if (speed < SPEED_STEPS_KMH[i]) {
				break;
			}
			speedIndex = i;

		}
		direction = MainControl.CompassDirection.North;
		// Rotations of 22 or less and above 337, including negative values and values of 360 or
		// more, stay North.
		if (rotation <= 337 && rotation > 22) {
			for (MainControl.CompassDirection val : MainControl.CompassDirection.values()) {
				if (MainControl.CompassDirection.North != val) {
					int angle = val.getAngle();
					// A sector runs from angle-22 to angle+22 inclusive; for a direction whose
					// angle is 90, rotations 68 through 112 select it. If several sectors match,
					// the last one in values() order wins.
					if (rotation > angle - 23 && rotation <= angle + 22) {
						direction = val;
					}
				}
			}
		}
		// Only the labels change here; the controller is not told of the new speed or direction.
		updateLabels(SPEED_STEPS_KMH[speedIndex],direction.getAngle());
	}

}
