package com.ralrovex.common;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.text.Html;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseMapActivity extends Activity implements GpsListener, MainControl, RalrovexDownloadService.DownloadListener
{
	public class ProgressCallback extends CountdownTimers
	{

		protected ProgressCallback()
		{
		}

		@Override
		public void onExpired(final int id)
		{
			// onExpired may arrive off the UI thread, and onMenuAction touches views, so it is
			// posted to the UI thread.
			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					// The timer can fire after the activity is closing, so the menu action is
					// dropped rather than run against a finishing activity.
					if (isDestroyed() || isFinishing())
					{
						return;
					}
					onMenuAction(id);
				}
			});
		}

	}


	/**
	 * Parses a GPX file in the background while the progress indicator is shown. The stream comes
	 * either from the execute() argument or, when none is passed, from downloading url. The
	 * two-argument constructor therefore needs a stream passed to execute().
	 */
	private static class GpxLoadTask extends AsyncTask<InputStream, Void, GpxParser.GpxParseException.GpxParseResult>
	{

		BaseMapActivity activity;
		String name;
		InputStream stream = null;
		// The HTTP URL to retrieve the GPX file from
		String url;

		public GpxLoadTask(BaseMapActivity activity, String name)
		{
			this.activity = activity;
			this.name = name;
		}

		public GpxLoadTask(BaseMapActivity activity, String name, String url)
		{
			this.activity = activity;
			this.name = name;
			this.url = url;
		}

		@Override
		protected GpxParser.GpxParseException.GpxParseResult doInBackground(InputStream... params)
		{

			try
			{
				// A passed stream always wins; url is only read when execute() gets no arguments.
				if (params.length > 0)
				{
					stream = params[0];
				} else
				{
					// No stream provided
					// Download the GPX file from its URL

					try
					{
						// Any network failure is only printed and leaves stream null, which ends
						// in ParseError below.
						HttpURLConnection conn = (HttpURLConnection) (new URL(url)
							.openConnection());

						conn.setRequestMethod("GET");
						conn.setDoOutput(true);
						conn.connect();

						// Get the GPX file from the server
						stream = conn.getInputStream();
					} catch (MalformedURLException e)
					{
						e.printStackTrace();
					} catch (ProtocolException e)
					{
						e.printStackTrace();
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}

				if (stream != null)
				{
					// Extract GPX file into its associated GPX model object
					return (new GpxParser(activity)).parse2(stream, name);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			// Every failure path, including an exception inside the parser, reports ParseError.
			return GpxParser.GpxParseException.GpxParseResult.ParseError;
		}

		@Override
		protected void onCancelled(GpxParser.GpxParseException.GpxParseResult result)
		{
			activity.dismissProgress();
			// The activity reference is dropped here as well, because onPostExecute does not run
			// after a cancel.
			activity = null;
		}

		@Override
		protected void onPostExecute(GpxParser.GpxParseException.GpxParseResult result)
		{
			activity.dismissProgress();
			// Clean-up
			if (stream != null)
			{
				try
				{
					stream.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}


			if (result != GpxParser.GpxParseException.GpxParseResult.Success)
			{
				// A GPX file of another version gets its own message; every other failure shares
				// the generic one.
				if (result == GpxParser.GpxParseException.GpxParseResult.NotGPX_1_1)
				{
					Toast.makeText(activity, activity.getString(ResourceIds3.gpxNotVersion11), Toast.LENGTH_SHORT).show();
				} else
				{
					Toast.makeText(activity, activity.getString(ResourceIds3.gpxLoadFailed), Toast.LENGTH_SHORT).show();
				}
			}

			// The activity reference is dropped once the task is done, so the finished task does
			// not hold on to it.
			activity = null;
		}

		@Override
		protected void onPreExecute()
		{
			activity.showProgress();
		}
	}
	class BooleanFlag
	{
		public boolean enabled = false;
	}
	/**
	 * In direct mode the dialog opens with the message and buttons hidden and fades out at once.
	 * Any touch stops the fade and shows everything again. The dialog then stays open until a
	 * button is pressed.
	 */
	class FadingDialog extends Dialog
	{

		AlphaAnimation fadeAnimation;
		MainControl host;
		boolean touched;

		TextView messageView;
		Button negativeButton;

		Button positiveButton;
		View fadeView;
		boolean fadeEnabled;

		public FadingDialog(MainControl host, boolean direct)
		{

			super(host.getContext(), ResourceId.resourceValue);
			this.host = host;
			this.touched = false;
			this.fadeEnabled = !direct;

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(LayoutIds.fadingDialog);

			fadeView = findViewById(ViewIds.fadeContainer);
			messageView = (TextView) findViewById(ViewIds.dlgMessage);
			messageView.setText(Html.fromHtml(getString(ResourceIds3.dialogMessage)));

			// Add the other modes list
			TextView modesText = (TextView) findViewById(ViewIds.dlgOtherModes);
			modesText.setText(Html.fromHtml(getString(ResourceIds3.dialogOtherModes)));

			positiveButton = (Button) findViewById(ViewIds.dlgPositive);
			positiveButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The choice is stored in followLocation before closing, so the closing code
					// sees it.
					followLocation = true;
					closeAndNotify();
				}
			});

			negativeButton = (Button) findViewById(ViewIds.dlgNegative);
			negativeButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					followLocation = false;
					saveSettings();
					BaseMapActivity.this.onBackPressed();
				}
			});

			if (direct)
			{
				messageView.setVisibility(View.GONE);
				positiveButton.setVisibility(View.GONE);
				negativeButton.setVisibility(View.GONE);

				startFadeOut();
			}

		}

		void closeAndNotify()
		{
			cancel();
			dismissProgressDialog(true);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event)
		{
			// This is set before the fade is cleared, so a pending onAnimationEnd sees the touch.
			touched = true;
			fadeView.clearAnimation();
			if (positiveButton != null)
			{
				positiveButton.setVisibility(View.VISIBLE);
			}

			if (negativeButton != null)
			{
				negativeButton.setVisibility(View.VISIBLE);
			}

			if (messageView != null)
			{
				messageView.setVisibility(View.VISIBLE);
			}
			return super.dispatchTouchEvent(event);
		}

		public void startFadeOut()
		{
			// Fades to 2% opacity, not to zero, over 2000 ms.
			fadeAnimation = new AlphaAnimation(1, 0.02f);
			fadeAnimation.setDuration(2000);

			fadeView.setAnimation(fadeAnimation);
			fadeView.startAnimation(fadeAnimation);

			fadeAnimation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					// Once the user has touched the dialog, the end of the fade no longer closes
					// it.
					if (!touched)
					{
						closeAndNotify();
					}
				}
			});
		}
	}
	public enum MapFontSize
	{
		MapFontSizeNotDefined(-1), MapFontSizeNormal(0), MapFontSizeLarge(1), MapFontSizeHuge(2);

		public static MapFontSize fromValue(int value)
		{
			switch (value)
			{
				case -1:
					return MapFontSizeNotDefined;
				case 0:
					return MapFontSizeNotDefined;
				case 1:
					return MapFontSizeLarge;
				case 2:
					return MapFontSizeHuge;
				default:
					return null;
			}
		}

		private final int value;

		MapFontSize(int val)
		{
			this.value = val;
		}

		public int getValue()
		{
			return value;
		}
	}
	public enum GpsSource
	{
		GPSSourceNotDefined(-1), GPSSourceReal(0), GPSSourceWalking(1), GPSSourceFlying(2);

		public static GpsSource fromValue(int value)
		{
			switch (value)
			{
				case -1:
					return GPSSourceNotDefined;
				case 0:
					return GPSSourceReal;
				case 1:
					return GPSSourceWalking;
				case 2:
					return GPSSourceFlying;
				default:
					return null;
			}
		}

		private final int value;

		GpsSource(int val)
		{
			this.value = val;
		}

		/**
		 * Only the two simulated sources change the mode; Real and NotDefined both give RealGPS.
		 */
		RalrovexGPSService.SimulationSettings.GpsType toSimulationMode()
		{
			RalrovexGPSService.SimulationSettings.GpsType value = RalrovexGPSService.SimulationSettings.GpsType.RealGPS;

			switch (this)
			{
				case GPSSourceWalking:
					value = RalrovexGPSService.SimulationSettings.GpsType.SimuWalking;
					break;
				case GPSSourceFlying:
					value = RalrovexGPSService.SimulationSettings.GpsType.SimuFlying;
					break;
				default:
					break;
			}

			return value;
		}

		public int getValue()
		{
			return value;
		}
	}
	public enum MapMode
	{
		MapModeNotDefined(-1), MapModeNormal(0), MapModeNight(1), MapModeCity(2), MapModeSea(3), MapModeTerrain(4);

		public static MapMode fromValue(int value)
		{
			switch (value)
			{
				case -1:
					return MapModeNotDefined;
				case 0:
					return MapModeNotDefined;
				case 1:
					return MapModeNight;
				case 2:
					return MapModeCity;
				case 3:
					return MapModeSea;
				case 4:
					return MapModeTerrain;
				default:
					return null;
			}
		}

		private final int value;

		MapMode(int val)
		{
			this.value = val;
		}

		public int getValue()
		{
			return value;
		}
	}

	/**
	 * Time option, value in seconds
	 */
	public enum CogTimeOption
	{
		NotDefined(-1), Zero(0), Half(30), One(60), Two(120), Three(180), Six(360), Fiftheen(900), Thirty(1800);

		/**
		 * Unlike the other enums, an unknown value falls back to Zero instead of null. For
		 * example, 45 gives Zero and 900 gives Fiftheen.
		 */
		public static CogTimeOption fromValue(int value)
		{
			switch (value)
			{
				case -1:
					return NotDefined;
				case 0:
					return Zero;
				case 30:
					return Half;
				case 60:
					return One;
				case 120:
					return Two;
				case 180:
					return Three;
				case 360:
					return Six;
				case 900:
					return Fiftheen;
				case 1800:
					return Thirty;
				default:
					return Zero;
			}
		}

		private final int value;

		CogTimeOption(int val)
		{
			this.value = val;
		}

		public int getValue()
		{
			return value;
		}
	}

	public enum MultisampleMode
	{
		MultisampleNotDefined(-1), MultisampleOff(0), MultisampleOn(1);

		public static MultisampleMode fromValue(int value)
		{
			switch (value)
			{
				case -1:
					return MultisampleNotDefined;
				case 0:
					return MultisampleOff;
				case 1:
					return MultisampleOn;
				default:
					return null;
			}
		}

		private final int value;

		MultisampleMode(int val)
		{
			this.value = val;
		}

		public int getValue()
		{
			return value;
		}
	}

	/**
	 * Routes the long press to onMapTouch and the release to onSelectionTouch, both with the
	 * current recording state.
	 */
	class MapGestureListener2 extends ScrollGestureListener
	{
		@Override
		public void onLongPress(MotionEvent e)
		{
			onMapTouch(e, recordingState);
		}

		@Override
		public void onUp(MotionEvent e)
		{
			onSelectionTouch(e, recordingState);
		}

		@Override
		public boolean onScrollInLongPress(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			if (e1 == null)
			{
				return true;
			}
			return onFlingGesture(e1, e2, distanceX, distanceY);
		}
	}
	/**
	 * Edits the route. A long press picks a vertex, offers a menu for a segment, or adds a point
	 * in empty space. Dragging after a long press on a vertex moves that vertex.
	 */
	class MapGestureListener extends ScrollGestureListener
	{
		MapUtils.PlanePoint anchor;
		float touchSlop;
		int selectedIndex;
		boolean dragging;
		MapGestureListener()
		{
			this.anchor = new MapUtils.PlanePoint();
			this.anchor.x = -1;
			this.anchor.y = -1;
			this.touchSlop = 0;
			selectedIndex = -1;
			dragging = false;
			// Movement under 10 dp after the press still counts as a tap, not a drag.
			touchSlop = MapUtils.dpToPx(BaseMapActivity.this, 10.0f);
		}

		@Override
		public void onLongPress(MotionEvent e)
		{
			int index = -1;
			selectedIndex = -1;
			dragging = false;
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(50);
			MapUtils.PlanePointF pos = screenToPoint(e);
			index = clock.findClosestVertex(pos.x, pos.y);
			if (index < 0)
			{
				// No vertex was hit
				// Look for a segment of the path
				final RoutePath.NearestPointResult hit = clock.getPointAt(pos.x, pos.y);
				if (hit.edgeIndex > -1)
				{
					// In case user tapped on a segment
					// Build a list of available options
					final List<Pair<Integer, String>> items = new ArrayList<Pair<Integer, String>>();
					items.add(new Pair<Integer, String>(MenuItem2.MENU_ADD_POINT.value, getString(ResourceIds3.menuAddPoint)));
					boolean hasRoutingData = CApiBridge.isActive(CApiBridge.lastState) && CApiBridge.isActive(CApiBridge.firstMode);

					if (!hasRoutingData)
					{
						checkRoutingData();
					}

					if (CApiBridge.isActive(CApiBridge.lastState))
					{
						items.add(new Pair<Integer, String>(MenuItem2.MENU_CALC_ROAD_SHORTEST.value, getString(ResourceIds3.menuRoadShortest)));
						items.add(new Pair<Integer, String>(MenuItem2.MENU_CALC_ROAD_FASTEST.value, getString(ResourceIds3.menuRoadFastest)));
					}
					if (CApiBridge.isActive(CApiBridge.firstMode))
					{
						items.add(new Pair<Integer, String>(MenuItem2.MENU_CALC_SEA.value, getString(ResourceIds3.menuSea)));
					}
					if (showSnowmobileRoutes && CApiBridge.isActive(CApiBridge.lastMode))
					{
						items.add(new Pair<Integer, String>(MenuItem2.MENU_CALC_SNOWMOBILE.value, getString(ResourceIds3.menuSnowmobile)));
					}
					// A straight line is only offered when road or sea data is active.
					if (CApiBridge.isActive(CApiBridge.lastState) || CApiBridge.isActive(CApiBridge.firstMode))
					{
						items.add(new Pair<Integer, String>(MenuItem2.MENU_CALC_LINE.value, getString(ResourceIds3.menuLine)));
					}
					String[] labels = new String[items.size()];
					for (int i = 0; i < labels.length; i++)
					{
						labels[i] = items.get(i).second;
					}

					ArrayAdapter<String> adapter = new ArrayAdapter<String>(BaseMapActivity.this, LayoutIds.menuListItem, labels);

					AlertDialog.Builder builder = new AlertDialog.Builder(BaseMapActivity.this);
					builder.setTitle(ResourceIds3.menuTitle);
					builder.setAdapter(adapter, new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							MenuItem2 item = MenuItem2.fromValue(items.get(which).first);
							switch (item)
							{
								case MENU_ADD_POINT:
									clock.insertPoint(hit);
									break;
								case MENU_CALC_SEA:
									clock.computeSeaSegment(hit.edgeIndex, bearing2, height);
									break;
								case MENU_CALC_ROAD_SHORTEST:
									clock.computeShortestSegment(hit.edgeIndex, -600.0f);
									break;
								case MENU_CALC_ROAD_FASTEST:
									clock.computeFastestSegment(hit.edgeIndex, -600.0f);
									break;
								case MENU_CALC_LINE:
									clock.resetSegment(hit.edgeIndex);
									break;
								case MENU_CALC_SNOWMOBILE:
									clock.computeSnowmobileSegment(hit.edgeIndex, -600.0f);
									break;
								default:
									break;
							}

						}
					});
					AlertDialog dialog = builder.create();
					dialogManager.showDefault(dialog);
				} else
				{
					// In case user clicked away from existing line
					clock.addPointAt(pos.x, pos.y);
				}
			} else
			{
				// User tapped inside a vertex of the line
				selectedIndex = index;
			}
		}


		@Override
		public void onUp(MotionEvent e)
		{
			// The index is copied into a final local for the dialog listener, since selectedIndex
			// is reset on the next long press.
			final int idx = selectedIndex;
			// The point menu opens only for a vertex that was pressed and released without being
			// dragged.
			if (idx > -1 && dragging == false)
			{
				// User tapped on an existing point
				final List<Pair<Integer, String>> items = new ArrayList<Pair<Integer, String>>();
				items.add(new Pair<Integer, String>(MenuItem2.MENU_REMOVE_POINT.value, getString(ResourceIds3.menuRemovePoint)));
				// Closing as an area is only possible from the first vertex, and only when the
				// path does not cross itself.
				if (idx == 0 && clock.hasNoSelfIntersections())
				{
					// Only offer option to return to first point if
					// 1) User tapped on first point
					// 2) The path has no self intersections
					items.add(new Pair<Integer, String>(MenuItem2.MENU_COMPLETE_AS_AREA.value, getString(ResourceIds3.menuCompleteAsArea)));
				}
				String[] labels = new String[items.size()];
				for (int i = 0; i < labels.length; i++)
				{
					labels[i] = items.get(i).second;
				}

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(BaseMapActivity.this, LayoutIds.menuListItem, labels);

				AlertDialog.Builder builder = new AlertDialog.Builder(BaseMapActivity.this);
				builder.setTitle(ResourceIds3.menuTitle);
				builder.setAdapter(adapter, new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						MenuItem2 item = MenuItem2.fromValue(items.get(which).first);
						switch (item)
						{
							case MENU_REMOVE_POINT:
								clock.removeSegment(idx);
								break;
							case MENU_COMPLETE_AS_AREA:
								clock.rewindToStart();
								break;
							default:
								break;
						}

					}
				});

				AlertDialog dialog = builder.create();
				dialogManager.showDefault(dialog);
			}
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			MapUtils.PlanePointF pos = screenToPoint(e);
			mapOverlay.selectAt(pos.x, pos.y);
			return true;
		}


		@Override
		public boolean onScrollInLongPress(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			// With no press event there is no drag origin, so the event is just consumed.
			if (e1 == null)
			{
				return true;
			}
			if (dragging == false)
			{
				float tapX = e1.getX();
				float tapY = e1.getY();
				float dragX = e2.getX();
				float dragY = e2.getY();
				if (MapUtils.withinDistance(tapX, tapY, dragX, dragY, touchSlop) == false)
				{
					dragging = true;
					distanceX = tapX - dragX;
					distanceY = tapY - dragY;
				}
			}
			// Scrolls that begin away from any vertex move nothing.
			if (dragging && selectedIndex > -1)
			{
				// Rotate the screen movement by the map rotation and scale it
				double moveX, moveY;
				// The screen step is rotated by the map rotation before it is scaled. For example,
				// at 90° with distanceX 10 and distanceY 0, moveX is 0 and moveY is 10 times
				// getLatitude().
				double rotation = Math.toRadians(mapPosition.rotation);
				moveX = -(distanceX * Math.cos(rotation) - distanceY * Math.sin(rotation)) * getLatitude();
				moveY = (distanceY * Math.cos(rotation) + distanceX * Math.sin(rotation)) * getLatitude();
				clock.movePoint(selectedIndex, moveX, moveY);
			}
			return true;
		}
	}

    protected MapOverlayView mapOverlay;
    protected MapView mapView;
    TouchGestureDetector touchDetector;
    RoutePath clock;
    protected LocationFix gpsSource;
    protected int pendingCount = 0;
    protected volatile double altitude = 1150;
    protected MapView.MapState mapPosition = new MapView.MapState(998848.0, 6980270.0, 1150.0, 0.0f);
    protected MultisampleMode multisampleMode = MultisampleMode.MultisampleOff;
    protected MapFontSize fontSize = MapFontSize.MapFontSizeNormal;
    protected MapMode mapMode = MapMode.MapModeNormal;
    protected MapMode mapMode2 = MapMode.MapModeNormal;
    protected boolean automaticNightMode = false;
    protected CogTimeOption orientationMode = CogTimeOption.Zero;
    protected float bearing2 = 0.0f;
    protected float height = 0.0f;
    protected boolean showDownloadAreaData = true;
    protected boolean showSnowmobileRoutes = false;
    protected boolean showDataBorders = false;
    protected boolean showPropertyData = false;
    protected boolean isLoaded = false;
    protected boolean trackingSnowOnlyActive = false;
    public int mapsSupported = 0;
    protected volatile MapControlsView.LockState recordingState = MapControlsView.LockState.Off;
    protected boolean followLocation = false;

    protected DialogQueue dialogManager = new DialogQueue();
    private long lastLocationUpdate = 0;

    protected RoutePlanner activeDialog = null;
    boolean downloadBound = false;
    int maxSamples = 50;

    private VolumeKeyHandler gestureHandler = new VolumeKeyHandler();
}
