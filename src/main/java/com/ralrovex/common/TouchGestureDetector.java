package com.ralrovex.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Detects various gestures and events using the supplied
 * {@link MotionEvent}s. The {@link OnGestureListener} callback will be executed
 * when the events occur.
 */
public class TouchGestureDetector {

	/**
	 * Delayed show-press, long-press and tap-confirmation messages run on this handler's looper,
	 * so the listener callbacks they trigger run on that thread.
	 */
	private final Handler handler;
	private final OnGestureListener gestureListener;
	private OnDoubleTapListener doubleTapListener;
	private boolean stillDown;
	private boolean inLongPress;
	private boolean inDoubleTapMode;
	/**
	 * Cleared once the focus moves past the touch slop; while set, an up is reported as a single
	 * tap.
	 */
	private boolean alwaysInTapRegion;
	/**
	 * Cleared past the cancel slop; while set, the next down may still count as the second tap of
	 * a double tap.
	 */
	private boolean alwaysInBiggerTapRegion;

	/**
	 * Both events are private copies from MotionEvent.obtain and are recycled before being
	 * replaced.
	 */
	private MotionEvent currentDownEvent;
	private MotionEvent previousUpEvent;

	/**
	 * True when the user is still touching for the second tap (down, move, and
	 * up events). Can only be true if there is a double tap listener attached.
	 */
	private boolean deferConfirmSingleTap;

	private float downFocusX;
	private float downFocusY;
	private float lastFocusX;
	private float lastFocusY;

	private int touchSlopSquare;
	private int touchSlopSquareCancel;
	private int doubleTapSlopSquare;
	private int minimumFlingVelocity;
	private int maximumFlingVelocity;
	private boolean isLongpressEnabled;

	private static final int LONG_PRESS_TIMEOUT = ViewConfiguration
			.getLongPressTimeout();
	private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
	private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration
			.getDoubleTapTimeout();
	private VelocityTracker velocityTracker;

	// Handler messages: 1 = show press, 2 = long press, 3 = single tap confirmation

	private void cancel() {
		handler.removeMessages(1);
		handler.removeMessages(2);
		handler.removeMessages(3);
		velocityTracker.recycle();
		velocityTracker = null;
		inDoubleTapMode = false;
		stillDown = false;
		alwaysInTapRegion = false;
		alwaysInBiggerTapRegion = false;
		deferConfirmSingleTap = false;
		if (inLongPress) {
			inLongPress = false;
		}
	}

	/**
	 * Like cancel() but keeps the velocity tracker and stillDown, because other pointers are still
	 * down.
	 */
	private void cancelTaps() {
		handler.removeMessages(1);
		handler.removeMessages(2);
		handler.removeMessages(3);
		inDoubleTapMode = false;
		alwaysInTapRegion = false;
		alwaysInBiggerTapRegion = false;
		deferConfirmSingleTap = false;
		if (inLongPress) {
			inLongPress = false;
		}
	}

	private void dispatchLongPress() {
		// A pending tap confirmation is dropped so a long press never also confirms a single tap.
		handler.removeMessages(3);
		deferConfirmSingleTap = false;
		inLongPress = true;
		gestureListener.onLongPress(currentDownEvent);
	}

	private void init(Context context) {
		if (gestureListener == null) {
			throw new NullPointerException("OnGestureListener must not be null");
		}
		isLongpressEnabled = true;
		int touchSlop;
		int doubleTapSlop;
		int cancelSlop;
		// Without a context the unscaled platform defaults are used.
		if (context == null) {
			cancelSlop = ViewConfiguration.getTouchSlop();
			doubleTapSlop = ViewConfiguration.getDoubleTapSlop();
			this.minimumFlingVelocity = ViewConfiguration
					.getMinimumFlingVelocity();
			this.maximumFlingVelocity = ViewConfiguration
					.getMaximumFlingVelocity();
			touchSlop = cancelSlop;
		} else {
			ViewConfiguration configuration = ViewConfiguration
					.get(context);
			touchSlop = configuration.getScaledTouchSlop();
			cancelSlop = configuration.getScaledTouchSlop();
			doubleTapSlop = configuration.getScaledDoubleTapSlop();
			this.minimumFlingVelocity = configuration
					.getScaledMinimumFlingVelocity();
			this.maximumFlingVelocity = configuration
					.getScaledMaximumFlingVelocity();
		}
		// Slops are squared so distance checks need no square root, e.g. a slop of 8 gives 64 and
		// a move of (5, 6) gives 61, still inside.
		this.touchSlopSquare = (touchSlop * touchSlop);
		this.touchSlopSquareCancel = (cancelSlop * cancelSlop);
		this.doubleTapSlopSquare = (doubleTapSlop * doubleTapSlop);
	}

	private boolean isConsideredDoubleTap(MotionEvent firstDown,
			MotionEvent firstUp, MotionEvent secondDown) {
		boolean result = false;
		if (!this.alwaysInBiggerTapRegion) {
			return false;
		}
		// A negative delta means the second down is time-stamped before the first up and is
		// rejected.
		long delta = secondDown.getEventTime() - firstUp.getEventTime();
		if ((delta > DOUBLE_TAP_TIMEOUT) || (delta < 0L)) {
			return false;
		}
		// Coordinates are truncated to int before subtracting, so sub-pixel offsets are ignored.
		int deltaX = (int) firstDown.getX() - (int) secondDown.getX();
		int deltaY = (int) firstDown.getY() - (int) secondDown.getY();
		result = deltaX * deltaX + deltaY * deltaY < this.doubleTapSlopSquare;
		return result;
	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (this.velocityTracker == null) {
			this.velocityTracker = VelocityTracker.obtain();
		}
		this.velocityTracker.addMovement(event);

		boolean pointerUp;
		// Masking with ACTION_MASK strips the pointer index bits so the action compares against the
		// plain action codes.
		if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
			pointerUp = true;
		} else {
			pointerUp = false;
		}
		int skipIndex;
		if (pointerUp) {
			skipIndex = event.getActionIndex();
		} else {
			skipIndex = -1;
		}
		// Focus point is the average of all pointers, ignoring the one going up
		float sumX = 0.0F;
		float sumY = 0.0F;
		int pointerCount = event.getPointerCount();
		for (int index = 0; index < pointerCount; index++) {
			if (skipIndex != index) {
				sumX += event.getX(index);
				sumY += event.getY(index);
			}
		}
		int divisor;
		if (pointerUp) {
			divisor = pointerCount - 1;
		} else {
			divisor = pointerCount;
		}
		// Example: pointers at x 100 and 200 give focus 150; when the second goes up it is skipped
		// and the focus is 100.
		float focusX = sumX / divisor;
		float focusY = sumY / divisor;
		boolean handled = false;
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:

			// Distances are previous minus current focus, so a finger moving right gives a
			// negative scrollX.
			float scrollX = lastFocusX - focusX;
			float scrollY = lastFocusY - focusY;
			// During the second tap of a double tap, moves go only to onDoubleTapEvent and never
			// scroll.
			if (inDoubleTapMode && !inLongPress) {
				handled |= doubleTapListener.onDoubleTapEvent(event);
				return handled;
			}
			if (alwaysInTapRegion && !inLongPress) {
				int deltaX = (int) (focusX - downFocusX);
				int deltaY = (int) (focusY - downFocusY);
				int distance = deltaX * deltaX + deltaY * deltaY;
				// Distance is measured from the down focus and lastFocus is not updated inside the
				// slop, so the first scroll reports the whole movement since the down.
				if (distance > touchSlopSquare) {
					handled = gestureListener.onScroll(currentDownEvent, event,
							scrollX, scrollY);
					lastFocusX = focusX;
					lastFocusY = focusY;
					alwaysInTapRegion = false;
					handler.removeMessages(3);
					handler.removeMessages(1);
					handler.removeMessages(2);
				}
				if (distance > touchSlopSquareCancel) {
					alwaysInBiggerTapRegion = false;
				}
			} else if ((Math.abs(scrollX) >= 1.0F) || (Math.abs(scrollY) >= 1.0F)) {
				if (inLongPress) {
					handled = gestureListener.onScrollInLongPress(currentDownEvent, event,
							scrollX, scrollY);
				} else {
					handled = gestureListener.onScroll(currentDownEvent, event,
							scrollX, scrollY);
				}
				lastFocusX = focusX;
				lastFocusY = focusY;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			lastFocusX = focusX;
			downFocusX = focusX;
			lastFocusY = focusY;
			downFocusY = focusY;
			// Clear the velocity if the remaining pointers move against the one going up
			velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
			int upIndex = event.getActionIndex();
			int upPointerId = event.getPointerId(upIndex);
			float upVelocityX = velocityTracker.getXVelocity(upPointerId);
			float upVelocityY = velocityTracker.getYVelocity(upPointerId);
			for (int other = 0;; other++) {
				if (other >= pointerCount) {
					break;
				}
				if (other != upIndex) {
					int otherPointerId = event.getPointerId(other);
					float dot = upVelocityX * velocityTracker.getXVelocity(otherPointerId)
							+ upVelocityY
							* velocityTracker.getYVelocity(otherPointerId);
					// A negative dot product means a remaining pointer moves against the lifted
					// one, so the accumulated velocity is discarded.
					if (dot < 0.0F) {
						velocityTracker.clear();
						break;
					}
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastFocusX = focusX;
			downFocusX = focusX;
			lastFocusY = focusY;
			downFocusY = focusY;

			// A second finger ends any tap, long press or tap confirmation in progress.
			cancelTaps();

			break;
		case MotionEvent.ACTION_DOWN:

			if (doubleTapListener != null) {
				// A pending confirmation means the previous tap ended less than DOUBLE_TAP_TIMEOUT
				// ago.
				boolean hadTapMessage = handler.hasMessages(3);
				if (hadTapMessage) {
					handler.removeMessages(3);
				}
				MotionEvent downEvent = currentDownEvent;
				if ((downEvent != null) && (previousUpEvent != null)
						&& (hadTapMessage)
						&& (isConsideredDoubleTap(downEvent, previousUpEvent,
								event))) {
					inDoubleTapMode = true;
					// currentDownEvent still holds the first tap's down here; it is replaced only
					// further below.
					handled = false | doubleTapListener
							.onDoubleTap(currentDownEvent);
					handled |= doubleTapListener.onDoubleTapEvent(event);
				} else {
					// If no second tap arrives before this fires, the tap is confirmed as single.
					handler.sendEmptyMessageDelayed(3, DOUBLE_TAP_TIMEOUT);
					handled = false;
				}
			} else {
				handled = false;
			}
			lastFocusX = focusX;
			downFocusX = focusX;
			lastFocusY = focusY;
			downFocusY = focusY;
			if (currentDownEvent != null) {
				currentDownEvent.recycle();
			}
			currentDownEvent = MotionEvent.obtain(event);
			alwaysInTapRegion = true;
			alwaysInBiggerTapRegion = true;
			stillDown = true;
			inLongPress = false;
			deferConfirmSingleTap = false;
			if (isLongpressEnabled) {
				handler.removeMessages(2);
				// Fires TAP_TIMEOUT + LONG_PRESS_TIMEOUT after the down, measured from the down
				// time and not from when this line runs.
				handler.sendEmptyMessageAtTime(2,
						currentDownEvent.getDownTime() + TAP_TIMEOUT
								+ LONG_PRESS_TIMEOUT);
			}
			handler.sendEmptyMessageAtTime(1, currentDownEvent.getDownTime()
					+ TAP_TIMEOUT);
			handled |= gestureListener.onDown(event);
			break;
		case MotionEvent.ACTION_UP:
			stillDown = false;
			// Copied before any branch so previousUpEvent always holds the latest up for the next
			// double-tap check.
			MotionEvent upEvent = MotionEvent.obtain(event);
			if (inDoubleTapMode) {
				handled |= doubleTapListener.onDoubleTapEvent(event);
			} else if (inLongPress) {
				handler.removeMessages(3);
				gestureListener.onUp(event);
				inLongPress = false;
			} else if (alwaysInTapRegion) {
				handled |= gestureListener.onSingleTapUp(event);
				// The confirmation fired while the finger was still down, so it is delivered now
				// with the up.
				if (deferConfirmSingleTap && doubleTapListener != null) {
					doubleTapListener.onSingleTapConfirmed(event);
				}

			} else {
				VelocityTracker tracker = velocityTracker;
				// Only the first pointer's velocity decides a fling.
				int pointerId = event.getPointerId(0);
				tracker.computeCurrentVelocity(1000, maximumFlingVelocity);
				float velocityY = tracker.getYVelocity(pointerId);
				float velocityX = tracker.getXVelocity(pointerId);
				// Either axis strictly above the minimum is enough.
				if ((Math.abs(velocityY) > minimumFlingVelocity)
						|| (Math.abs(velocityX) > minimumFlingVelocity)) {
					handled = gestureListener.onFling(currentDownEvent,
							event, velocityX, velocityY);
				}
			}
			if (previousUpEvent != null) {
				previousUpEvent.recycle();
			}
			previousUpEvent = upEvent;
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			inDoubleTapMode = false;
			deferConfirmSingleTap = false;
			handler.removeMessages(1);
			handler.removeMessages(2);
			break;
		// Falls through to default, which does nothing more.
		case MotionEvent.ACTION_CANCEL:
			cancel();
		default:
			break;
		}

		return handled;
	}

	private class GestureHandler extends Handler {

		/**
		 * Binds to the looper of the constructing thread.
		 */
		GestureHandler() {
			super();
		}

		GestureHandler(Handler handler) {
			super(handler.getLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				gestureListener.onShowPress(currentDownEvent);
				break;
			case 2:
				dispatchLongPress();
				break;
			case 3:
				if (doubleTapListener != null) {
					// A confirmation that fires while the finger is down is deferred to the up.
					if (!stillDown) {
						doubleTapListener.onSingleTapConfirmed(currentDownEvent);
					} else {
						deferConfirmSingleTap = true;
					}
				}
				break;
			default:
				throw new RuntimeException("Unknown message " + msg);
			}
		}
	}

	/**
	 * Creates a TouchGestureDetector with the supplied listener. You may only
	 * use this constructor from a thread that has a Looper enabled, such as
	 * the main thread.
	 * 
	 * @param context
	 *            the application's context
	 * @param listener
	 *            the listener invoked for all the callbacks, this must not be
	 *            null.
	 * 
	 * @throws NullPointerException
	 *             if {@code listener} is null.
	 */
	public TouchGestureDetector(Context context, OnGestureListener listener) {
		this(context, listener, null);
	}

	/**
	 * Creates a TouchGestureDetector with the supplied listener that runs
	 * deferred events on the thread associated with the supplied
	 * {@link Handler}.
	 * 
	 * @param context
	 *            the application's context
	 * @param listener
	 *            the listener invoked for all the callbacks, this must not be
	 *            null.
	 * @param handler
	 *            the handler to use
	 * 
	 * @throws NullPointerException
	 *             if {@code listener} is null.
	 */
	public TouchGestureDetector(Context context, OnGestureListener listener,
			Handler handler) {
		if (handler != null) {
			this.handler = new GestureHandler(handler);
		} else {
			this.handler = new GestureHandler();
		}
		gestureListener = listener;
		// A listener implementing both interfaces also receives double-tap callbacks without a
		// separate setter call.
		if (listener instanceof OnDoubleTapListener) {
			setOnDoubleTapListener((OnDoubleTapListener) listener);
		}
		// Runs after gestureListener is assigned because init rejects a null listener.
		init(context);
	}

	/**
	 * Set a callback to be invoked when the user performs double-tap gestures
	 * on the touch screen. A single tap is confirmed through
	 * {@link OnDoubleTapListener#onSingleTapConfirmed} after the double-tap
	 * timeout has passed.
	 * 
	 * @param listener
	 *            the listener invoked for all gestures
	 */
	public void setOnDoubleTapListener(OnDoubleTapListener listener) {
		doubleTapListener = listener;
	}

	public static abstract interface OnGestureListener {
		/**
		 * Notified when a long press occurs.
		 */
		public void onLongPress(MotionEvent downEvent);

		/**
		 * Notified when a down event has been held for the tap timeout.
		 */
		public void onShowPress(MotionEvent downEvent);

		/**
		 * Notified of a fling with the down event, the up event and the
		 * velocities.
		 */
		public boolean onFling(MotionEvent downEvent,
				MotionEvent upEvent, float velocityX,
				float velocityY);

		/**
		 * Notified when a down event occurs.
		 */
		public boolean onDown(MotionEvent event);

		/**
		 * Notified of a scroll with the down event, the current move event and
		 * the distance moved since the last scroll.
		 */
		public boolean onScroll(MotionEvent downEvent,
				MotionEvent moveEvent, float distanceX,
				float distanceY);

		/**
		 * Notified when the pointer goes up after a long press.
		 */
		public void onUp(MotionEvent event);

		/**
		 * Notified when a tap occurs with the up event.
		 */
		public boolean onSingleTapUp(MotionEvent event);

		/**
		 * Notified of a scroll that happens during a long press.
		 */
		public boolean onScrollInLongPress(MotionEvent downEvent,
				MotionEvent moveEvent, float distanceX,
				float distanceY);

	}

	/**
	 * The listener that is used to notify when a double-tap or a confirmed
	 * single-tap occur.
	 */
	public static abstract interface OnDoubleTapListener {
		/**
		 * Notified when the second tap of a double-tap occurs.
		 */
		public boolean onDoubleTap(MotionEvent event);

		/**
		 * Notified when a single-tap occurs that is not followed by a second
		 * tap.
		 */
		public boolean onSingleTapConfirmed(MotionEvent event);

		/**
		 * Notified when an event within a double-tap gesture occurs,
		 * down/move/up.
		 */
		public boolean onDoubleTapEvent(MotionEvent event);
	}
}
