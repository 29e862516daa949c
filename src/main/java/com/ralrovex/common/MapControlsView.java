/*
 * Builds the on-map control overlay: a RelativeLayout whose buttons, indicators and panels are all
 * created in code by initViews. Its public setters turn state pushed by the MainControl host (GPS,
 * network, lock, drawing, recording, downloads) into icons, tints and visibility, and the button
 * listeners call back into the host. Two Handler runnables blink the GPS and aviamaps icons every
 * 500 ms until told to stop. Fields such as toolsVisible, lockState and aviamapsEnabled are read
 * together, so several setters also recompute the visibility of other buttons. Tap targets are
 * widened by a custom TouchDelegate that is rebuilt on each layout, and at most one dialog is
 * tracked at a time through a weak reference.
 */
package com.ralrovex.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the dismiss listener of the dialogs it opens, so that onDismiss can show the
 * map tools again and drop the tracked dialog.
 */
public class MapControlsView extends RelativeLayout implements DialogInterface.OnDismissListener
{
	/**
	 * Only Off shows the tool buttons (see setStateLock). Keys also hides the ortho button while
	 * the tools are hidden, and it makes both click and long click on the lock button do nothing.
	 */
	public static enum LockState { Off, On, Keys }
	public static enum OrthoMode
	{
		Off(0),
		Hybrid(1),
		Solo(2);
		
		private final int code;
		
		private OrthoMode(int code)
		{
			this.code = code;
		}
	}
	public static enum RecordingState
	{
		Off(0),
		Pause(1),
		On(2);
		
		private final int code;
		
		private RecordingState(int code)
		{
			this.code = code;
		}
		
		public int getCode()
		{
			return code;
		}
		
		/**
		 * Inverse of getCode for the three codes, e.g. fromCode(Pause.getCode()) is fromCode(1),
		 * which gives Pause; any other value, such as 3 or -1, returns null, so callers must
		 * check.
		 */
		public static RecordingState fromCode(int value)
		{
			switch (value)
			{
			case 0: return RecordingState.Off;
			case 1: return RecordingState.Pause;
			case 2: return RecordingState.On;
			}
			return null;
		}
	}
	/**
	 * Chooses the aviamaps icon and tint in updateAviamapsButton. Off shows the offline icon
	 * dimmed, Newest and Pristine show that same icon undimmed, and Stale and Old have their own
	 * icons.
	 */
	public static enum DownloadState
	{
		Off(0),
		Newest(1),
		Pristine(2),
		Stale(3),
		Old(4);
		
		private final int code;
		
		private DownloadState(int code)
		{
			this.code = code;
		}
	}

	
	/**
	 * Set to null by destroy; the dismiss listeners check for that because a dismissal can be
	 * delivered after destroy.
	 */
	MainControl host;
	
	// internal attributes
	private boolean drawing;
	/**
	 * Stays null until setStateRecording is first called.
	 */
	private RecordingState recordingState;
	private MainControl.FixState gpsFixState = MainControl.FixState.NoFix;
	/**
	 * Last state drawn by updateAviamapsButton; the icon is only replaced when a new state differs
	 * from this one.
	 */
	private DownloadState aviamapsState = DownloadState.Off;
	private boolean aviamapsEnabled = false;
	private LockState lockState = LockState.Off;
	/**
	 * Read by updateAviamapsButton and updateOrthoVisibility, so setToolsVisible must assign it
	 * before calling them.
	 */
	private boolean toolsVisible = true;
	/**
	 * Holds no strong reference, so the view never keeps a dialog reachable on its own; an empty
	 * reference means no dialog is tracked.
	 */
	private WeakReference<Dialog> activeDialog = new WeakReference<Dialog>(null);

	/**
	 * Defaults only; initViews replaces both from dp values (5 and 15) before any layout uses
	 * them.
	 */
	private int edgeMarginSmall = 5;
	private int edgeMarginLarge = 20;

	// GPS State
	MainControl.NetState netState = MainControl.NetState.Inactive;
	
	/**
	 * Each run flips the phase and reposts itself 500 ms later, so the GPS icon is shown for one
	 * half-second and blanked for the next. With forceOn set, the run shows the icon and does not
	 * repost, which ends the cycle.
	 */
	class GpsBlinker implements Runnable
	{
		/**
		 * Written by start and stop calls and read when the runnable next fires.
		 */
		public volatile boolean forceOn = false;
		/**
		 * Starts false, so the first tick after startGpsBlink sets it true and shows the icon; the
		 * tick 500 ms later blanks it.
		 */
		private boolean phase = false;
		@Override
		public void run()
		{
			if (forceOn)
			{
				phase = true;
				setGpsTint(phase);
				// Removing any pending copy before posting keeps at most one tick queued, even if
				// run is reached from more than one post.
				handler.removeCallbacks(gpsBlinker);
			}
			else
			{
				phase = !phase;
				setGpsTint(phase);
				handler.removeCallbacks(gpsBlinker);
				handler.postDelayed(gpsBlinker, 500);
			}
		}
	};
	
	/**
	 * Same cycle as GpsBlinker, but the off phase goes through setAviamapsTint, which dims the
	 * icon instead of blanking it.
	 */
	class OrthoBlinker implements Runnable
	{
		public volatile boolean forceOn = false;
		private boolean phase = false;
		@Override
		public void run()
		{
			if (forceOn)
			{
				phase = true;
				setAviamapsTint(phase);
				handler.removeCallbacks(orthoBlinker);
			}
			else
			{
				phase = !phase;
				setAviamapsTint(phase);
				handler.removeCallbacks(orthoBlinker);
				handler.postDelayed(orthoBlinker, 500);
			}
		}
	}
	
	/**
	 * Created with no Looper argument, so it posts to the Looper of the thread that builds the
	 * view; both blinkers run there.
	 */
	private Handler handler = new Handler();
	private GpsBlinker gpsBlinker = new GpsBlinker();
	private OrthoBlinker orthoBlinker = new OrthoBlinker();
	
	// views
	private ImageButton settingsButton;
	private ImageButton lockButton;
	private ImageButton menuButton;
	private ImageButton layersButton;
	private ImageButton drawingButton;
	private ImageButton recordButton;
	private ImageButton orthoButton;
	private ImageButton aviamapsButton;
	private ImageButton gpsButton;
	private SpeedHeadingOverlay compassIndicator;
	private TextView emergencyText;
	private ScaleBarLabelView scaleBar;
	/**
	 * Replaced by setGPSButtonState and, when the GPS button is clicked, by the host's current GPS
	 * state.
	 */
	private MainControl.GpsState gpsButtonState = MainControl.GpsState.NoGPS;
	/**
	 * Visibility the ortho button should have when not overridden; updateOrthoVisibility applies
	 * it unless the tools are hidden under the Keys lock.
	 */
	private int orthoButtonVisibility = View.GONE;
	private ItemRowView infoRow;
	private CompassDirectionView speedPanel;
	private ZoomTiltControl altitudePanel;
	private OrthoDownloadLayout orthoDownloadPanel;
	
	// icons
	private Drawable gpsOffIcon;
	private Drawable gpsInactiveIcon;
	private Drawable gpsConnectedIcon;
	private Drawable gpsDisconnectedIcon;
	private Drawable gpsTrackingIcon;
	private Drawable gpsTrackingConnectedIcon;
	private Drawable gpsTrackingDisconnectedIcon;

	private Drawable menuIcon;
	private Drawable layersIcon;
	private Drawable drawingOffIcon;
	private Drawable drawingOnIcon;
	private Drawable settingsIcon;
	private Drawable lockOffIcon;
	private Drawable lockOnIcon;
	private Drawable lockKeysIcon;

	private Drawable recordOffIcon;
	private Drawable recordOnIcon;
	private Drawable recordPauseIcon;
	
	private Drawable orthoOffIcon;
	private Drawable orthoHybridIcon;
	private Drawable orthoSoloIcon;

	private Drawable aviamapsOffIcon;
	private Drawable aviamapsOldIcon;
	private Drawable aviamapsStaleIcon;
	private Drawable aviamapsSpareIcon;

	/**
	 * Widens the tap targets of the buttons; it is set as this view's TouchDelegate at the end of
	 * initViews and rebuilt in onLayout.
	 */
	TouchAreaDelegate touchDelegate;
	
	/**
	 * Constructor.
	 * @param activity Host control.
	 */
	public MapControlsView(MainControl activity)
	{
		super(activity.getContext());
		host = activity;
		// host must be set first, because initViews reads its context and map scale and the
		// listeners keep calling it.
		initViews();
	}
	
	// ACCESSOR METHODS ------------------------------------------------------------------------
	
	/**
	 * Set aviamaps icon tint.
	 * @param found True to clear the tint, false to dim the icon.
	 */
	private void setAviamapsTint(boolean found)
	{
		// aviamapsButton is null for part of initViews and again after destroy, so tint calls made
		// in those windows are skipped.
		if (aviamapsButton != null && aviamapsButton.getDrawable() != null)
		{
			// MULTIPLY by 0xFF808080 scales each colour channel by about half, so a channel value
			// of 200 is drawn near 100 while alpha is unchanged.
			if (found)
				aviamapsButton.getDrawable().clearColorFilter();
			else
				aviamapsButton.getDrawable().setColorFilter(0xFF808080, PorterDuff.Mode.MULTIPLY);
			aviamapsButton.invalidate();
		}
	}
	
	/**
	 * Picks the icon from gpsButtonState and netState: NoGPS ignores the network, while Inactive
	 * and Tracking each have connected, disconnected and default variants.
	 */
	private void updateGpsButtonIcon()
	{
		switch (gpsButtonState)
		{
		case NoGPS:
			{
				stopGpsBlink();
				// Icons are shared Drawable objects and the blink tint lives on the drawable, so
				// the filter is cleared before the swap; otherwise an icon blanked mid-blink would
				// stay blanked when it is shown again later.
				gpsButton.getDrawable().clearColorFilter();
				gpsButton.setImageDrawable(gpsOffIcon);
			}
			break;
		case Inactive:
			{
				gpsButton.getDrawable().clearColorFilter();
				switch (netState)
				{
				default:
					gpsButton.setImageDrawable(gpsInactiveIcon);
					break;
				case Connected:
					gpsButton.setImageDrawable(gpsConnectedIcon);
					break;
				case Disconnected:
					gpsButton.setImageDrawable(gpsDisconnectedIcon);
					break;
				}
			}
			break;
		case Tracking:
			{
				gpsButton.getDrawable().clearColorFilter();
				switch (netState)
				{
				default:
					gpsButton.setImageDrawable(gpsTrackingIcon);
					break;
				case Connected:
					gpsButton.setImageDrawable(gpsTrackingConnectedIcon);
					break;
				case Disconnected:
					gpsButton.setImageDrawable(gpsTrackingDisconnectedIcon);
					break;
				}
			}
			break;
		}
		// Re-applies the stored fix state so the blinking follows gpsFixState whichever branch ran
		// above, including after NoGPS has just stopped it.
		setGPSFixState(gpsFixState);
	}
	
	/**
	 * Set GPS button icon tint.
	 * @param found True to clear the tint, false to blank the icon (ignored while a fix is present).
	 */
	private void setGpsTint(boolean found)
	{
		// A present fix always keeps the icon visible, so a blink tick that fires after the fix
		// arrives cannot blank it.
		if (gpsFixState == MainControl.FixState.Fix)
			gpsButton.getDrawable().clearColorFilter();
		else if (found)
			gpsButton.getDrawable().clearColorFilter();
		else
			gpsButton.getDrawable().setColorFilter(0x000000, PorterDuff.Mode.SRC);

		gpsButton.invalidate();
	}
	
	/**
	 * Update ortho button visibility.
	 */
	private void updateOrthoVisibility()
	{
		// Under the Keys lock with the tools hidden, the ortho button is hidden regardless of
		// orthoButtonVisibility; in every other case the stored visibility wins.
		if (toolsVisible == false && lockState == LockState.Keys)
			orthoButton.setVisibility(View.GONE);
		else
			orthoButton.setVisibility(orthoButtonVisibility);
	}
	
	/**
	 * Display mode of downloading buttons.
	 * @param on True to display, false to hide.
	 * @param title The ortho maps download title.
	 */
	public void setDownloading(boolean on, String title)
	{
		// Order matters: setToolsVisible(false) ends by re-applying the ortho visibility, so the
		// ortho and lock buttons are hidden only after it. When the download ends,
		// setToolsVisible(true) brings the ortho button back to its stored visibility.
		if (on)
		{
			setOrthoDownloading(title);
			orthoDownloadPanel.setVisibility(View.VISIBLE);
			setToolsVisible(false);
			orthoButton.setVisibility(View.GONE);
			lockButton.setVisibility(View.GONE);
		}
		else
		{
			setOrthoDownloading(null);
			orthoDownloadPanel.setVisibility(View.GONE);
			setToolsVisible(true);
			lockButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Display a dialog.
	 * @param newDialog Dialog to be displayed.
	 */
	public void showDialog(Dialog newDialog)
	{
		// Only one dialog is tracked, so any previous one is dismissed first. The new dialog is
		// still held by the parameter, so get() is non-null here; a null argument fails on
		// setOnDismissListener.
		dismissDialog();
		activeDialog = new WeakReference<Dialog>(newDialog);
		activeDialog.get().setOnDismissListener(this);
		activeDialog.get().show();
	}
	
	/**
	 * Show the compass indicator.
	 * @param bearing Current compass angle.
	 * @param speed Current speed.
	 */
	void showCompass(float bearing, float speed)
	{
		compassIndicator.setVisibility(View.VISIBLE);
		compassIndicator.setReadings(bearing, speed);
		// Leaves a mode chosen by the user untouched and only replaces None, so the first reading
		// is always shown in full.
		if (compassIndicator.mode == SpeedHeadingOverlay.DisplayMode.None)
			compassIndicator.setMode(SpeedHeadingOverlay.DisplayMode.All);
		// The lock button is only useful while the compass is up, so it appears with it and
		// hideCompass hides it again.
		lockButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Start the aviamaps button blinking.
	 */
	public void startOrthoBlink()
	{
		// The first tick comes 500 ms later, not at once; any tick already queued is dropped so
		// the cadence restarts.
		orthoBlinker.forceOn = false;
		handler.removeCallbacks(orthoBlinker);
		handler.postDelayed(orthoBlinker, 500);
	}
	
	/**
	 * Start the gps button blinking.
	 */
	public void startGpsBlink()
	{
		gpsBlinker.forceOn = false;
		handler.removeCallbacks(gpsBlinker);
		handler.postDelayed(gpsBlinker, 500);
	}
	
	/**
	 * Stop the aviamaps button blinking.
	 */
	public void stopOrthoBlink()
	{
		// Does not stop at once: the queued tick fires 500 ms later, sees forceOn, restores the
		// icon and does not repost. The icon therefore keeps its current tint until then.
		orthoBlinker.forceOn = true;
		handler.removeCallbacks(orthoBlinker);
		handler.postDelayed(orthoBlinker, 500);
		orthoBlinker.forceOn = true;
	}
	
	/**
	 * Stop the gps button blinking.
	 */
	public void stopGpsBlink()
	{
		// Same delayed stop as stopOrthoBlink; the final tick clears the GPS tint through
		// setGpsTint.
		gpsBlinker.forceOn = true;
		handler.removeCallbacks(gpsBlinker);
		handler.postDelayed(gpsBlinker, 500);
		gpsBlinker.forceOn = true;
	}
	
	@Override
	public void addView(View child)
	{
		// Only the one-argument form is overridden, so any child added this way takes the same
		// slot as the info and speed panels: above the GPS button, from the settings button's left
		// edge to the GPS button's right edge, and hidden at first. Needs initViews to have run,
		// since it reads both buttons' ids.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		lp.addRule(RelativeLayout.ABOVE, gpsButton.getId());
		lp.addRule(RelativeLayout.ALIGN_RIGHT, gpsButton.getId());
		lp.addRule(RelativeLayout.ALIGN_LEFT, settingsButton.getId());
		lp.alignWithParent = true;
		lp.setMargins(0, 0, 0, GeoUtils.dpToPx(host.getContext(), 9));
		super.addView(child, lp);
		child.setVisibility(View.GONE);
	}
	
	/**
	 * Disable gps-related buttons.
	 */
	public void disableGps()
	{
		// Also makes the button unclickable, so it stays inert even if setToolsVisible shows it
		// again.
		gpsButton.setClickable(false);
		setGPSButtonVisible(false);
		recordButton.setVisibility(View.GONE);
	}
	
	/**
	 * Enable gps-related buttons.
	 */
	public void enableGps()
	{
		gpsButton.setClickable(true);
		setGPSButtonVisible(true);
		recordButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Callback method for when a dialog is dismissed.
	 * @param dialog Dismissed dialog.
	 */
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// Any dismissal shows the map tools again, whether or not the dialog is the tracked one.
		if (host != null)
			host.setMapToolsVisible(true);
		// Only the tracked dialog clears the reference: after showDialog(A) then showDialog(B),
		// A's late dismissal finds B tracked and leaves it alone.
		if (activeDialog.get() == dialog)
			activeDialog.clear();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		// Buttons have no final position until layout, so the widened touch rectangles are
		// recomputed from their new hit rectangles each time.
		touchDelegate.refreshAreas();
	}

	/**
	 * Hide and dispose of an attached dialog, if present and still referenced.
	 */
	public void dismissDialog()
	{
		// Clears the reference itself, so the later onDismiss call finds no match and only shows
		// the map tools.
		if (activeDialog.get() != null)
		{
			activeDialog.get().dismiss();
			activeDialog.clear();
		}
	}
	
	public void hideSpeedPanels()
	{
		// Hides both panels that share the slot above the GPS button; showSpeed and showAltitude
		// each hide the other.
		speedPanel.setVisibility(View.GONE);
		altitudePanel.setVisibility(View.GONE);
	}
	
	/**
	 * Hide the compass widget.
	 */
	void hideCompass()
	{
		compassIndicator.setVisibility(View.GONE);
		// INVISIBLE rather than GONE keeps the lock button's space, so the compass placed to its
		// right and the emergency text placed below it keep their positions.
		lockButton.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * @param visible True if AviaMaps downloading should be enabled, false if not.
	 */
	public void setAviamapsButtonVisible(boolean visible)
	{
		// Runs the full update with the stored state, so the icon is left as it is and only
		// visibility and blinking are affected; passing false also queues a stop tick.
		aviamapsEnabled = visible;
		updateAviamapsButton(aviamapsState, false);
	}
	
	/**
	 * Sets the text of the emergency label (normally hidden).
	 * @param text Text to display as an emergency label.
	 */
	public void setEmergencyText(String text)
	{
		// Null and empty text both hide the label and reset it to empty, so a hidden label never
		// keeps old text.
		if (text != null && text.isEmpty() == false)
		{
			emergencyText.setText(text);
			emergencyText.setVisibility(View.VISIBLE);
		}
		else
		{
			emergencyText.setText("");
			emergencyText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Set the GPS button state.
	 * @param state Current GPS global state.
	 */
	public void setGPSButtonState(MainControl.GpsState state)
	{
		gpsButtonState = state;
		updateGpsButtonIcon();
	}
	
	/**
	 * Sets the visibility of the GPS button.
	 * @param visible True to show the button, false to hide.
	 */
	public void setGPSButtonVisible(boolean visible)
	{
		if (!visible)
		{
			gpsButton.setVisibility(View.GONE);
		}
		else
		{
			gpsButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Sets the GPS fix state; the GPS button blinks while waiting for a fix.
	 * @param fixState Current GPS fix state.
	 */
	public void setGPSFixState(MainControl.FixState fixState)
	{
		// Stores the fix state before branching; a null argument throws from the switch after it
		// has been stored.
		switch (gpsFixState = fixState)
		{
		case WaitingForFix:
			startGpsBlink();
			break;
		case NoFix:
			stopGpsBlink();
			break;
		case Fix:
			stopGpsBlink();
		}
	}
	
	/**
	 * Set the network state to display.
	 * @param state Current network state.
	 */
	public void setNetState(MainControl.NetState state)
	{
		netState = state;
		updateGpsButtonIcon();
	}
	
	/**
	 * @param visible True if Ortho downloading should be enabled, false if not.
	 */
	public void setOrthoButtonVisible(boolean visible)
	{
		// Only records the wanted visibility; updateOrthoVisibility decides whether the lock state
		// allows it right now.
		if (!visible)
			orthoButtonVisibility = View.GONE;
		else
			orthoButtonVisibility = View.VISIBLE;
		updateOrthoVisibility();
	}

	/** Set whether the app is in drawing mode.
	 * 
	 * @param enabled True if drawing is started, false otherwise.
	 */
	public void setStateDrawing(boolean enabled)
	{
		// Stored so that a plain click on the drawing button can only start drawing; ending it
		// needs a long press.
		drawing = enabled;
		if (enabled)
		{
			drawingButton.setImageDrawable(drawingOnIcon);
			// Starting a drawing resets the scale-bar labels with 0 and -1, the same values used
			// when recording starts.
			scaleBar.setDistanceLabels(0, -1);
			drawingButton.invalidate();
		}
		else
		{
			drawingButton.setImageDrawable(drawingOffIcon);
			scaleBar.clearLabels();
			drawingButton.invalidate();
		}
	}

	/** Select a lock state.
	 * 
	 * @param state Set the rotation lock to the given state.
	 */
	public void setStateLock(LockState state)
	{
		lockState = state;
		// Only Off shows the tools; On and Keys both hide them before the icon is chosen.
		setToolsVisible(LockState.Off == state);
		switch(lockState)
		{
		case Off:
			lockButton.setImageDrawable(lockOffIcon);
			infoRow.setLock(false);
			break;
		case On:
			// Locking with On closes any tracked dialog.
			dismissDialog();
			lockButton.setImageDrawable(lockOnIcon);
			infoRow.setLock(false);
			break;
		case Keys:
			lockButton.setImageDrawable(lockKeysIcon);
			// Only Keys puts the info row into its locked state.
			infoRow.setLock(true);
			break;
		}
		lockButton.invalidate();
	}
	
	/** Select an ortho mode state.
	 * 
	 * @param mode Select an ortho mode icon.
	 */
	public void setStateOrtho(OrthoMode mode)
	{
		// Changes only the icon; visibility is handled by setOrthoButtonVisible and
		// updateOrthoVisibility.
		switch(mode)
		{
		case Off:
			orthoButton.setImageDrawable(orthoOffIcon);
			orthoButton.invalidate();
			break;
		case Hybrid:
			orthoButton.setImageDrawable(orthoHybridIcon);
			orthoButton.invalidate();
			break;
		case Solo:
			orthoButton.setImageDrawable(orthoSoloIcon);
			orthoButton.invalidate();
			break;
		}
	}
	
	/** Set a recording state.
	 * 
	 * @param state Select a recording state.
	 */
	public void setStateRecording(RecordingState state)
	{
		recordingState = state;
		switch(recordingState)
		{
		case Off:
			recordButton.setImageDrawable(recordOffIcon);
			// Recording off clears the scale-bar labels, while Pause keeps whatever labels are
			// shown.
			scaleBar.clearLabels();
			recordButton.invalidate();
			break;
		case Pause:
			recordButton.setImageDrawable(recordPauseIcon);
			recordButton.invalidate();
			break;
		case On:
			recordButton.setImageDrawable(recordOnIcon);
			scaleBar.setDistanceLabels(0, -1);
			recordButton.invalidate();
			break;
		}
	}
	
	/**
	 * Toggle the visibility of some of the buttons:
	 * gps, menu, layers, drawing, recording, settings.
	 * @param visible True if the tools should be shown, false otherwise.
	 */
	public void setToolsVisible(boolean visible)
	{
		toolsVisible = visible;
		// The GPS button follows the tools here, so whichever of this and enableGps or disableGps
		// runs last sets its visibility; the record button is handled the same way below.
		setGPSButtonVisible(visible);
		if (visible == false)
		{
			menuButton.setVisibility(View.GONE);
			layersButton.setVisibility(View.GONE);
			drawingButton.setVisibility(View.GONE);
			recordButton.setVisibility(View.GONE);
			if (settingsButton != null)
				settingsButton.setVisibility(View.GONE);
		}
		else
		{
			menuButton.setVisibility(View.VISIBLE);
			layersButton.setVisibility(View.VISIBLE);
			drawingButton.setVisibility(View.VISIBLE);
			recordButton.setVisibility(View.VISIBLE);
			if (settingsButton != null)
				settingsButton.setVisibility(View.VISIBLE);
		}
		// The aviamaps and ortho buttons depend on toolsVisible as well as their own flags, so
		// both are recomputed after every change.
		updateAviamapsButton(aviamapsState, false);
		updateOrthoVisibility();
	}
	
	/**
	 * Setup UI elements and attach listeners to common events.
	 */
	void initViews()
	{
		// get icons
		gpsOffIcon = getResources().getDrawable(R.drawable.gps_icon);
		gpsInactiveIcon = getResources().getDrawable(R.drawable.gps_inactive);
		gpsTrackingIcon = getResources().getDrawable(R.drawable.gps_tracking);
		gpsConnectedIcon = getResources().getDrawable(R.drawable.gps_connected);
		gpsDisconnectedIcon = getResources().getDrawable(R.drawable.gps_disconnected);
		gpsTrackingConnectedIcon = getResources().getDrawable(R.drawable.gps_trackingconnected);
		gpsTrackingDisconnectedIcon = getResources().getDrawable(R.drawable.gps_trackingdisconnected);
		
		menuIcon = getResources().getDrawable(R.drawable.b_zoomin);
		layersIcon = getResources().getDrawable(R.drawable.b_layers);
		settingsIcon = getResources().getDrawable(R.drawable.b_settings);
		drawingOffIcon = getResources().getDrawable(R.drawable.b_start_off);
		drawingOnIcon = getResources().getDrawable(R.drawable.b_start_on);
		
		lockOffIcon = getResources().getDrawable(R.drawable.b_lock);
		lockOnIcon = getResources().getDrawable(R.drawable.b_lock_on);
		lockKeysIcon = getResources().getDrawable(R.drawable.b_lock_keyboard);
		
		recordOffIcon = getResources().getDrawable(R.drawable.b_record_offline);
		recordOnIcon = getResources().getDrawable(R.drawable.b_record_on);
		recordPauseIcon = getResources().getDrawable(R.drawable.b_record_pause);

		// aviamapsButton is still unset while the icons load; setAviamapsTint skips tint calls
		// until the button is created further down.
		aviamapsButton = null;
		aviamapsOffIcon = getResources().getDrawable(R.drawable.aviamaps_icon_offline);
		aviamapsOldIcon = getResources().getDrawable(R.drawable.aviamaps_icon_old);
		aviamapsStaleIcon = getResources().getDrawable(R.drawable.aviamaps_icon_stale);
		aviamapsSpareIcon = getResources().getDrawable(R.drawable.aviamaps_icon_fresh);

		orthoOffIcon = getResources().getDrawable(R.drawable.b_ortho_off);
		orthoHybridIcon = getResources().getDrawable(R.drawable.b_ortho_hybrid);
		orthoSoloIcon = getResources().getDrawable(R.drawable.b_ortho_solo);
		
		// Small margin pads this layout; large margin spaces the right-hand buttons and widens
		// their touch areas.
		this.edgeMarginSmall = GeoUtils.dpToPx(host.getContext(), 5);
		this.edgeMarginLarge = GeoUtils.dpToPx(host.getContext(), 15);
		
		// Must exist before the buttons, since each button registers its TouchArea right after it
		// is added.
		touchDelegate = new TouchAreaDelegate(this);
		
		settingsButton = new ImageButton(host.getContext());
		settingsButton.setImageDrawable(settingsIcon);
		settingsButton.setBackgroundColor(Color.argb(0, 0, 0, 0));
		settingsButton.setPadding(5, 5, 5, 5);
		// Fixed ids 1 to 10 let the RelativeLayout rules below refer to siblings, so they must
		// stay unique within this layout.
		settingsButton.setId(1);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		addView(settingsButton, params);
		// Built before any layout, when the hit rectangle is still empty; onLayout rebuilds it
		// once the button has a position.
		TouchArea settingsTA = new TouchArea(settingsButton,
				new Rect(edgeMarginLarge, edgeMarginLarge,
						 edgeMarginLarge, edgeMarginLarge));
		touchDelegate.addArea(settingsTA);
		
		lockButton = new ImageButton(host.getContext());
		lockButton.setImageDrawable(lockOffIcon);
		lockButton.setBackgroundColor(Color.argb(0, 0, 0, 0));
		lockButton.setPadding(0, 0, 0, 0);
		lockButton.setId(2);
		params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		addView(lockButton, params);
		// Hidden until showCompass; INVISIBLE keeps its space for the compass and emergency text
		// anchored to it.
		lockButton.setVisibility(View.INVISIBLE);
		TouchArea lockTA = new TouchArea(lockButton,
				new Rect(edgeMarginLarge, edgeMarginLarge,
						 edgeMarginLarge, edgeMarginLarge));
		touchDelegate.addArea(lockTA);
		
		compassIndicator = new SpeedHeadingOverlay(host);
		RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		float scale = host.getContext().getResources().getDisplayMetrics().density;
		// Density-based dp conversion done inline: at density 2.0 the compass sits 30 px to the
		// right of the lock button.
		int left = Math.round(15 * scale);
		p3.setMargins(left, 0, 0, 0);
		p3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		p3.addRule(RelativeLayout.RIGHT_OF, lockButton.getId());
		addView(compassIndicator, p3);
		compassIndicator.setVisibility(View.GONE);
		
		gpsButton = new ImageButton(host.getContext());
		gpsButton.setImageDrawable(gpsOffIcon);
		gpsButton.setBackgroundColor(Color.argb(0, 0, 0, 0));
		gpsButton.setPadding(5, 5, 5, 5);
		gpsButton.setId(3);
		params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(gpsButton, params);
		TouchArea gpsTA = new TouchArea(gpsButton,
				new Rect(edgeMarginLarge, edgeMarginLarge,
						 edgeMarginLarge, edgeMarginLarge));
		touchDelegate.addArea(gpsTA);
		
		menuButton = new ImageButton(host.getContext());
		menuButton.setImageDrawable(menuIcon);
		menuButton.setBackgroundColor(Color.argb(0, 0, 0, 0));
		menuButton.setPadding(5, 5, 5, 5);
		menuButton.setId(4);
		params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(menuButton, params);
		TouchArea menuTA = new TouchArea(menuButton,
				new Rect(edgeMarginLarge,  edgeMarginLarge,
						 edgeMarginLarge, edgeMarginLarge/2));
		touchDelegate.addArea(menuTA);
		
		layersButton = new ImageButton(host.getContext());
		layersButton.setImageDrawable(layersIcon);
		layersButton.setBackgroundColor(Color.argb(0, 0, 0, 0));
		layersButton.setPadding(5, 5, 5, 5);
		layersButton.setId(5);
		params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		params.addRule(RelativeLayout.BELOW, menuButton.getId());
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// topMargin sets the gap between stacked buttons that the half-margin touch extensions
		// fill.
		params.topMargin = edgeMarginLarge;
		addView(layersButton, params);
		TouchArea layersTA = new TouchArea(layersButton,
				new Rect(edgeMarginLarge,  edgeMarginLarge/2,
						 edgeMarginLarge, edgeMarginLarge/2));
		touchDelegate.addArea(layersTA);
		
		drawingButton = new ImageButton(host.getContext());
		drawingButton.setImageDrawable(drawingOffIcon);
		drawingButton.setBackgroundColor(Color.argb(0, 0, 0, 0));
		drawingButton.setPadding(0, 0, 0, 0);
		drawingButton.setId(6);
		params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		params.addRule(RelativeLayout.BELOW, layersButton.getId());
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.topMargin = edgeMarginLarge;
		addView(drawingButton, params);
		TouchArea startTA = new TouchArea(drawingButton,
				new Rect(edgeMarginLarge,  edgeMarginLarge/2,
						 edgeMarginLarge, edgeMarginLarge/2));
		touchDelegate.addArea(startTA);
		
		recordButton = new ImageButton(host.getContext());
		recordButton.setImageDrawable(recordOffIcon);
		recordButton.setBackgroundColor(Color.argb(0, 0, 0, 0));
		recordButton.setPadding(5, 5, 5, 5);
		recordButton.setId(7);
		params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		params.addRule(RelativeLayout.BELOW, drawingButton.getId());
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.topMargin = edgeMarginLarge;
		addView(recordButton, params);
		TouchArea recordTA = new TouchArea(recordButton,
				new Rect(edgeMarginLarge,  edgeMarginLarge/2,
						 edgeMarginLarge, edgeMarginLarge));
		touchDelegate.addArea(recordTA);

		orthoButton = new ImageButton(host.getContext());
		orthoButton.setImageDrawable(orthoOffIcon);
		orthoButton.setBackgroundColor(Color.argb(0, 0, 0, 0));
		orthoButton.setPadding(5, 5, 5, 5);
		orthoButton.setId(8);
		orthoButton.setVisibility(View.GONE);
		params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		params.addRule(RelativeLayout.BELOW, recordButton.getId());
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.topMargin = edgeMarginLarge;
		addView(orthoButton, params);
		TouchArea orthoTA = new TouchArea(orthoButton,
				new Rect(edgeMarginLarge,  edgeMarginLarge/2,
						 edgeMarginLarge, edgeMarginLarge));
		touchDelegate.addArea(orthoTA);

		aviamapsButton = new ImageButton(host.getContext());
		aviamapsButton.setImageDrawable(aviamapsOldIcon);
		aviamapsButton.setBackgroundColor(Color.argb(0, 0, 0, 0));
		aviamapsButton.setPadding(5, 5, 5, 5);
		aviamapsButton.setId(9);
		params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		params.addRule(RelativeLayout.BELOW, orthoButton.getId());
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.topMargin = edgeMarginLarge;
		addView(aviamapsButton, params);
		TouchArea aviamapsTA = new TouchArea(aviamapsButton,
				new Rect(edgeMarginLarge,  edgeMarginLarge/2,
						 edgeMarginLarge, edgeMarginLarge));
		touchDelegate.addArea(aviamapsTA);
		
		// Fills the whole layout and is added after the buttons, so it is drawn above them.
		scaleBar = new ScaleBarLabelView(host);
		scaleBar.setMapScale(host.getMapScale());
		scaleBar.setId(10);
		params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		addView(scaleBar, params);
		
		emergencyText = new TextView(host.getContext());
		params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		// Placed below the lock button and left of the menu button, so it lies between the left
		// and right button columns.
		params.addRule(RelativeLayout.BELOW, lockButton.getId());
		params.addRule(RelativeLayout.LEFT_OF, menuButton.getId());
		addView(emergencyText, params);
		emergencyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		emergencyText.setPadding(10, 10, 10, 10);
		emergencyText.setTextColor(0xFFFF0000);
		// Red 30sp text on black at 0x99 alpha, about 60% opaque, so the map stays partly visible
		// behind it.
		emergencyText.setBackgroundColor(0x99000000);
		emergencyText.setVisibility(View.GONE);
		
		infoRow = new ItemRowView(host);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		p.addRule(RelativeLayout.ABOVE, gpsButton.getId());
		p.addRule(RelativeLayout.ALIGN_RIGHT, gpsButton.getId());
		p.addRule(RelativeLayout.ALIGN_LEFT, settingsButton.getId());
		// alignWithParent lets the row anchor to the parent's bottom edge when the GPS button is
		// GONE, as it is after disableGps.
		p.alignWithParent = true;
		p.setMargins(0, 0, 0, GeoUtils.dpToPx(host.getContext(), 9));
		addView(infoRow, p);
		infoRow.setVisibility(View.GONE);
		
		// The altitude and speed panels use a 2 dp bottom margin instead of 9 dp but share the
		// same slot.
		altitudePanel = new ZoomTiltControl(host);
		p = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		p.addRule(RelativeLayout.ABOVE, gpsButton.getId());
		p.addRule(RelativeLayout.ALIGN_RIGHT, gpsButton.getId());
		p.addRule(RelativeLayout.ALIGN_LEFT, settingsButton.getId());
		p.alignWithParent = true;
		p.setMargins(0, 0, 0, GeoUtils.dpToPx(host.getContext(), 2));
		addView(altitudePanel, p);
		altitudePanel.setVisibility(View.GONE);
		
		speedPanel = new CompassDirectionView(host);
		p = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		p.addRule(RelativeLayout.ABOVE, gpsButton.getId());
		p.addRule(RelativeLayout.ALIGN_RIGHT, gpsButton.getId());
		p.addRule(RelativeLayout.ALIGN_LEFT, settingsButton.getId());
		p.alignWithParent = true;
		p.setMargins(0, 0, 0, GeoUtils.dpToPx(host.getContext(), 2));
		addView(speedPanel, p);
		speedPanel.setVisibility(View.GONE);
		
		orthoDownloadPanel = new OrthoDownloadLayout(host);
		p = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		p.addRule(RelativeLayout.ABOVE, gpsButton.getId());
		p.addRule(RelativeLayout.ALIGN_RIGHT, gpsButton.getId());
		p.addRule(RelativeLayout.ALIGN_LEFT, settingsButton.getId());
		p.alignWithParent = true;
		p.setMargins(0, 0, 0, GeoUtils.dpToPx(host.getContext(), 9));
		addView(orthoDownloadPanel, p);
		orthoDownloadPanel.setVisibility(View.GONE);
		
		// Applied after the children are added; the padding insets every child from the layout
		// edges.
		setPadding(edgeMarginSmall, edgeMarginSmall, edgeMarginSmall, edgeMarginSmall);
		
		// Taps cycle All, SpeedKMH, SpeedKNOT, Heading and back to All; any other mode, None
		// included, goes straight to All.
		compassIndicator.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				if (compassIndicator.mode == SpeedHeadingOverlay.DisplayMode.All)
					compassIndicator.setMode(SpeedHeadingOverlay.DisplayMode.SpeedKMH);
				else if (compassIndicator.mode == SpeedHeadingOverlay.DisplayMode.SpeedKMH)
					compassIndicator.setMode(SpeedHeadingOverlay.DisplayMode.SpeedKNOT);
				else if (compassIndicator.mode == SpeedHeadingOverlay.DisplayMode.SpeedKNOT)
					compassIndicator.setMode(SpeedHeadingOverlay.DisplayMode.Heading);
				else
					compassIndicator.setMode(SpeedHeadingOverlay.DisplayMode.All);
			}
		});

		// Calls the host's zoomIn and then toggles a search dialog: if any dialog is tracked,
		// whichever kind, it is dismissed, otherwise a new one is opened.
		menuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				host.zoomIn();
				if (activeDialog.get() != null)
				{
					activeDialog.get().dismiss();
					activeDialog.clear();
				}
				else
				{
					// Assigned directly rather than through showDialog, because showDialog would
					// first dismiss the dialog that this branch has just found to be absent.
					activeDialog = new WeakReference<Dialog>(new SearchDialog(host));
					activeDialog.get().setOnDismissListener(MapControlsView.this);
					activeDialog.get().show();
				}
			}
		});

		lockButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// Off locks the map and On cycles the location mode. Keys does nothing.
				if (LockState.Off == lockState)
					host.toggleLock();
				else if (LockState.On == lockState)
					host.cycleLocationMode();
			}
		});
		
		// Under Keys it returns false so the press is not consumed; a click may then follow, and
		// the click listener ignores Keys anyway. Otherwise it toggles the lock and consumes the
		// press so no click follows.
		lockButton.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v)
			{
				if (LockState.Keys == lockState)
					return false;
				else
					host.toggleLock();
				return true;
			}
		});

		layersButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// Tracking is stopped on every press, whether the press opens or closes the
				// dialog.
				host.stopTracking();
				if (activeDialog.get() != null)
				{
					activeDialog.get().dismiss();
					activeDialog.clear();
				}
				else
				{
					activeDialog = new WeakReference<Dialog>(new PoiSearchDialog2(host));
					// Wraps the shared listener so resetView runs first, while showing the map tools and the
					// reference clearing still happen.
					activeDialog.get().setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						public void onDismiss(DialogInterface dialog)
						{
							// As in onDismiss: the dismissal can arrive after destroy has set host to null.
							if (host != null)
								host.resetView();
							MapControlsView.this.onDismiss(dialog);
						}
					});
					activeDialog.get().show();
				}
			}
		});

		// A click and a long click open the same download view, passing false and true
		// respectively.
		aviamapsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				host.openAviamapsDownload(false);
			}
		});

		aviamapsButton.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v)
			{
				host.openAviamapsDownload(true);
				return true;
			}
		});
		
		
		// A click only starts drawing; once drawing, only the long click below calls
		// toggleDrawing.
		drawingButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				if (!drawing)
					host.toggleDrawing();
			}
		});

		if (settingsButton != null)
		{
			settingsButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					host.openSettingsMenu();
				}
			});
		}
		
		drawingButton.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v)
			{
				host.toggleDrawing();
				return true;
			}
		});
		
		// A click passes false and a long click passes true to the host's setVisible.
		recordButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				host.setVisible(false);
			}
		});

		recordButton.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v)
			{
				host.setVisible(true);
				return true;
			}
		});
		
		orthoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				host.showOrthoDownloadPanel();
			}
		});
		
		// Instead of toggling anything, a click re-reads the GPS state from the host and redraws
		// the icon; only in Tracking does it also ask the GPS service to check that GPS is
		// enabled.
		gpsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				gpsButtonState = host.getGpsState();
				updateGpsButtonIcon();
				if (gpsButtonState == MainControl.GpsState.Tracking)
					host.getGpsService().checkGpsEnabled();
			}
		});
		
		// Starts with the GPS and record buttons hidden and the GPS button inert until enableGps.
		disableGps();
		
		setTouchDelegate(touchDelegate);
		
		// Hides the aviamaps button and queues a stop tick; the icon set above stays until a state
		// other than Off arrives.
		setAviamapsButtonVisible(false); // init state
	}

	/**
	 * Must be the last call: it drops the host and nulls most views and icons, so the setters and
	 * listeners would fail afterwards.
	 */
	public void destroy()
	{
		// Queues a final tick 500 ms later; gpsButton is not cleared below, so that tick can still
		// reach its drawable.
		stopGpsBlink();
		scaleBar.detach();
		removeAllViews();
		// Runs while host is still set; the dismissal may be delivered later, which is why the
		// dismiss listeners check host for null.
		dismissDialog();
		touchDelegate.clearAreas();
		host = null;

		menuButton = null;
		menuIcon = null;
		layersButton = null;
		layersIcon = null;
		drawingButton = null;
		drawingOffIcon = null;
		drawingOnIcon = null;
		settingsButton = null;
		settingsIcon = null;
		
		lockButton = null;
		lockOffIcon = null;
		lockOnIcon = null;
		lockKeysIcon = null;
		
		recordButton = null;
		recordOffIcon = null;
		recordOnIcon = null;
		recordPauseIcon = null;
		
		emergencyText = null;
		compassIndicator = null;
		
		aviamapsButton = null;
		aviamapsOffIcon = null;
		aviamapsOldIcon = null;
		aviamapsStaleIcon = null;
		aviamapsSpareIcon = null;
		
		scaleBar = null;
		
		touchDelegate = null;
		
		while (getChildCount() > 0)
			removeViewAt(0);
	}
	
	/**
	 * Updates the visibility and icon of the aviamaps button.
	 * @param state The download state to be displayed.
	 * @param animate True while downloading; the button then blinks.
	 */
	public void updateAviamapsButton(DownloadState state, boolean animate)
	{
		// Debug log of every update, including the ones that come from visibility changes.
		Log.d("Ralrovex", "setAviamapsButtonState downloading:" + animate + " state:" + state);
		// The button is shown only when the tools are visible and aviamaps is enabled; both flags
		// are re-checked on every call.
		if (toolsVisible)
		{
			if (aviamapsEnabled)
				aviamapsButton.setVisibility(View.VISIBLE);
			else
				aviamapsButton.setVisibility(View.GONE);
		}
		else
			aviamapsButton.setVisibility(View.GONE);
		// Since aviamapsState starts as Off, a call with Off before any other state leaves the
		// icon from initViews in place.
		if (aviamapsState != state)
		{
			aviamapsState = state;
			switch (state)
			{
			case Off:
				aviamapsButton.setImageDrawable(aviamapsOffIcon);
				setAviamapsTint(false);
				break;
			case Newest:
			case Pristine:
				aviamapsButton.setImageDrawable(aviamapsOffIcon);
				setAviamapsTint(true);
				break;
			case Stale:
				aviamapsButton.setImageDrawable(aviamapsStaleIcon);
				setAviamapsTint(true);
				break;
			case Old:
				aviamapsButton.setImageDrawable(aviamapsOldIcon);
				setAviamapsTint(true);
				break;
			}
		}
		// Every call either restarts or stops the blink, so visibility-only updates also queue a
		// stop tick.
		if (animate)
			startOrthoBlink(); // downloading
		else
			stopOrthoBlink(); // not downloading
	}
	
	/**
	 * Updates the info row above the bottom buttons; hides it when info is null.
	 * @param info Main text of the row.
	 * @param infoDistance Secondary text of the row.
	 * @param inverse Passed on to the info row.
	 */
	public void showInfo(String info, String infoDistance, boolean inverse)
	{
		// A null main text hides the row and leaves its old texts unchanged; infoDistance is
		// passed on as given.
		if (info != null)
		{
			infoRow.setTexts(info, infoDistance, inverse);
			infoRow.setVisibility(View.VISIBLE);
		}
		else
		{
			infoRow.setVisibility(View.GONE);
		}
	}

	/**
	 * Updates the distance and area labels of the scale bar.
	 */
	public void setDistanceLabels(double distance, double area)
	{
		scaleBar.setDistanceLabels(distance, area);
	}

	public void setInfoText(String text, boolean distance)
	{
		infoRow.setSubtitle(text, distance);
	}

	/**
	 * Speed and altitude share the slot above the GPS button, so showing one hides the other.
	 */
	public void showSpeed(double speed, int unit)
	{
		altitudePanel.setVisibility(View.GONE);
		speedPanel.setSpeedAndDirection(speed, unit);
		speedPanel.setVisibility(View.VISIBLE);
	}
	
	public void showAltitude(double altitude, int unit)
	{
		speedPanel.setVisibility(View.GONE);
		altitudePanel.setValues(altitude, unit);
		altitudePanel.setVisibility(View.VISIBLE);
	}
	

	/**
	 * Passes the action and message to the download panel without changing its visibility.
	 */
	public void showOrthoDownloadStatus(final MainControl.DownloadAction actionId, String text)
	{
		orthoDownloadPanel.setOptionMessage(actionId, text);
	}

	/**
	 * Returns null after destroy.
	 */
	public ImageButton getSettingsButton()
	{
		return settingsButton;
	}

	public void setMapScale(final double mapScale)
	{
		scaleBar.setMapScale(mapScale);
	}

	public void setOrthoDownloading(String title)
	{
		orthoDownloadPanel.setOrthoDownloading(title);
	}

	/**
	 * The panel's visibility serves as the downloading flag, so it follows setDownloading and
	 * nothing else in this view.
	 */
	public boolean isOrthoDownloading()
	{
		return orthoDownloadPanel.getVisibility() == View.VISIBLE;
	}

	/**
	 * Same delayed stop as stopGpsBlink.
	 */
	public void resetGpsBlink()
	{
		stopGpsBlink();
	}

	public void updateOrthoDownloadStatus(MainControl.DownloadAction action, String title, String text)
	{
		orthoDownloadPanel.setOptionText(action, title, text);
	}
	
	// INNER CLASSES ----------------------------------------------------------------------------
	
	public static class TouchAreaDelegate extends TouchDelegate
	{
		/**
		 * Shared empty rectangle for the base class; the bounds it holds are never consulted
		 * because onTouchEvent is overridden.
		 */
		private static final Rect emptyRect = new Rect();
		private final List<TouchArea> areas = new ArrayList<TouchArea>();
		
		public TouchAreaDelegate(View view)
		{
			super(emptyRect, view);
		}
		
		/**
		 * Releases each area's button and delegate; later touches and refreshes find no areas.
		 */
		public void clearAreas()
		{
			for (final TouchArea ta : areas)
				ta.release();
			areas.clear();
		}

		/**
		 * Each area is rebuilt from its button's current hit rectangle, replacing its previous
		 * delegate.
		 */
		public void refreshAreas()
		{
			for (final TouchArea ta : areas)
				ta.rebuildDelegate();
		}

		/**
		 * Offers each event to every shown button's delegate, not just the first match, so each
		 * delegate sees the whole gesture it was targeted by. Hidden buttons, including those
		 * inside a hidden parent, are skipped.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			final float x = event.getX();
			final float y = event.getY();
			boolean res = false;
			for (final TouchArea area : areas)
			{
				if (area.button.isShown())
				{
					// A TouchDelegate moves the event to its target's coordinates, so the original
					// position is restored before each area checks it.
					event.setLocation(x, y);
					// The delegate is called before res is tested, so an earlier match never stops
					// later areas from receiving the event.
					if (area.delegate.onTouchEvent(event) || res)
						res = true;
				}
			}
			return res;
		}
		
		public void addArea(TouchArea area)
		{
			areas.add(area);
		}
	}
	
	/**
	 * Pairs a button with its extra touch margin and the TouchDelegate built from them; release
	 * leaves it unusable for rebuildDelegate.
	 */
	public static class TouchArea
	{
		public ImageButton button;
		public TouchDelegate delegate;
		
		/**
		 * Not a rectangle: each side holds how far the touch area extends past that side of the
		 * button.
		 */
		public Rect padding;
		
		public TouchArea(ImageButton button, Rect padding)
		{
			this.button = button;
			this.padding = padding;
			rebuildDelegate();
		}
		
		public void release()
		{
			button = null;
			delegate = null;
		}
		
		public void rebuildDelegate()
		{
			final Rect bounds = new Rect();
			// getHitRect gives the button's bounds in its parent's coordinates, which match this
			// layout's own since the buttons are direct children. E.g. a hit rectangle of
			// (100,100,150,150) with padding (30,15,30,15) becomes (70,85,180,165).
			button.getHitRect(bounds);
			bounds.right += padding.right;
			bounds.bottom += padding.bottom;
			bounds.left -= padding.left;
			bounds.top -= padding.top;
			delegate = new TouchDelegate(bounds, button);
		}
	}
}
