// Stands in for the Android system (the host): under Robolectric it prepares the device, starts the app as a launcher tap would, shows its screen and plays the user's actions.
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;


/**
 * The device around the app, for the start command ({@link Launcher}) and for the tests that
 * drive the app as a user would. Actions: {@code tap:VIEW} (also an item of a shown popup menu),
 * {@code tap:VIEW@X,Y} (a touch at that fraction of the view's width and height), {@code hold:VIEW}
 * (a long press), {@code hold:X,Y} (a long press on the screen at that window point),
 * {@code menu} (lists the options menu), {@code menu:ID_OR_TITLE}, {@code type:VIEW=TEXT},
 * {@code open:ACTIVITY NAME=VALUE ...} (another app's intent to an activity of the app, with string extras),
 * {@code wait:SECONDS} (real time passes while the app's threads work),
 * {@code choose:LIST=ITEM} (a drop-down list), {@code key:NAME} (PLUS, D, VOLUME_UP, ...), fingers
 * on the screen in pixels of the window ({@code drag:X,Y>X2,Y2}, {@code doubletap:X,Y},
 * {@code pinch:SPAN>SPAN2}: two fingers spread about the centre), {@code back}; a VIEW is named by
 * its id, field, class, text, hint or description. A tap also chooses an item of a shown popup or
 * context menu. The activity in front and its dialogs take the actions; an activity of the app that
 * the app starts comes to the front, and when it finishes the one below comes back.
 */
public class Host {

	public final Application app = RuntimeEnvironment.getApplication();
	public Activity activity;
	public ActivityController<? extends Activity> controller;
	/** The activities below the one in front, the nearest first. */
	private final Deque<ActivityController<? extends Activity>> below = new ArrayDeque<>();
	private Toast lastToast;
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private final Set<View> created = new HashSet<>(), sized = new HashSet<>();

	public Host() throws Exception {
		prepareDevice();
	}

	/** A device with room: 16 GiB free of 32 GiB on each storage of the app's files. */
	private void freeStorage() {
		for (java.io.File dir : app.getExternalFilesDirs(null))
			ShadowStatFs.registerStats(dir, 8388608, 4194304, 4194304);
	}

	/** The launcher's intent goes to the activity that the manifest gives MAIN/LAUNCHER. */
	public Activity launch() throws Exception {
		return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/** Another app's intent (a launcher tap, a file or link opened) starts the activity whose filter takes it. */
	public Activity launch(Intent main) throws Exception {
		ResolveInfo launcher = app.getPackageManager().resolveActivity(main.setPackage(app.getPackageName()), 0);
		main.setClassName(app, launcher.activityInfo.name);
		front(main);
		settle();
		return activity;
	}

	/** The activity of the intent comes up in front (created, started, resumed, shown); the one in front goes below it. */
	private void front(Intent intent) throws ClassNotFoundException {
		ActivityController<? extends Activity> previous = activity != null && !activity.isDestroyed() ? controller : null;
		if (previous != null)
			previous.pause();
		controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		activity = controller.get();
		if (previous != null) {
			// over another activity it is not its task's root, so back finishes it
			shadowOf(activity).setIsTaskRoot(false);
			below.push(previous.stop());
		}
	}

	/** The app ends: the activity and the services go, so that the next start is a new one. */
	public void stop() {
		if (controller != null && !activity.isDestroyed())
			controller.pause().stop().destroy();
		for (ActivityController<? extends Activity> under : below)
			if (!under.get().isDestroyed())
				under.destroy();
		for (ServiceController<? extends Service> service : services.values())
			service.destroy();
	}

	/** The service of the manifest that answers binds, by class. */
	public <T extends Service> T service(Class<T> type) {
		return type.cast(services.get(type.getName()).get());
	}

	/**
	 * What the device gives the app: the user allowed location and notifications, the location
	 * providers are on, it has a compass, the battery has reported, and the manifest's services
	 * answer a bind, and its storage has free space.
	 */
	private void prepareDevice() throws Exception {
		freeStorage();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
		if (info.services == null)
			return;
		for (ServiceInfo s : info.services) {
			Intent intent = new Intent().setClassName(app, s.name);
			ServiceController<? extends Service> service = Robolectric.buildService(
					Class.forName(s.name).asSubclass(Service.class), intent).create();
			services.put(s.name, service);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, s.name),
					service.get().onBind(intent));
		}
	}

	/**
	 * Lets the main thread run what is due, a second of time pass, the tasks' background work end
	 * and what it hands the main thread run, started services start, an activity of the app that
	 * the app started comes to the front and a finished one gives the front back to the one below.
	 */
	public void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		awaitTasks();
		shadowOf(Looper.getMainLooper()).idle();
		// an activity that recreated itself is followed
		if (controller != null)
			activity = controller.get();
		Intent started;
		int id = 1;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			ServiceController<? extends Service> service = services.get(started.getComponent().getClassName());
			if (service != null)
				service.withIntent(started).startCommand(0, id++);
			shadowOf(Looper.getMainLooper()).idle();
		}
		boolean moved = false;
		try {
			for (; (started = nextOwnStarted()) != null; moved = true)
				front(started);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		if (activity != null && activity.isFinishing() && !below.isEmpty()) {
			controller.pause().stop().destroy();
			controller = below.pop();
			activity = controller.get();
			sized.clear();
			controller.restart().resume();
			moved = true;
		}
		// the activity now in front settles as well
		if (moved)
			settle();
		else if (activity != null && !activity.isDestroyed())
			drawFrame(activity.getWindow().getDecorView());
	}

	/**
	 * Takes the first intent to an activity of the app that the app started; those to other apps
	 * stay for whoever looks at them.
	 */
	@SuppressWarnings("unchecked")
	private Intent nextOwnStarted() throws ReflectiveOperationException {
		List<Intent> started = (List<Intent>) field(ShadowInstrumentation.class, "startedActivities")
				.get(shadowOf(ShadowInstrumentation.getInstrumentation()));
		for (Intent intent : started) {
			if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
				started.remove(intent);
				return intent;
			}
		}
		return null;
	}

	/**
	 * Waits, ten seconds at most, until the AsyncTasks have done their background work (the
	 * serial executor has none at hand and the pool's threads are idle), and lets the main thread
	 * take their results, which may start more.
	 */
	private static void awaitTasks() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 10000;
		try {
			Field active = field(AsyncTask.SERIAL_EXECUTOR.getClass(), "mActive");
			while ((active.get(AsyncTask.SERIAL_EXECUTOR) != null || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty())
					&& System.currentTimeMillis() < end) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** The device's GPS reports a fix at the given place. */
	public void fix(double latitude, double longitude) {
		fix(latitude, longitude, new Location(LocationManager.GPS_PROVIDER));
	}

	/** The device's GPS reports a fix at the given place, moving on a bearing in degrees at a speed in m/s. */
	public void fix(double latitude, double longitude, float bearing, float speed) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setBearing(bearing);
		location.setSpeed(speed);
		fix(latitude, longitude, location);
	}

	private void fix(double latitude, double longitude, Location location) {
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		settle();
	}

	/** The screen goes to the background and comes back: GL surfaces are given again. */
	public void pauseAndResume() {
		controller.pause();
		sized.clear();
		controller.resume();
		settle();
	}

	/**
	 * The GL thread's part, which Robolectric leaves out: for each shown GLSurfaceView the host
	 * takes the place of its GL thread, creates its surface once, sizes it again after the screen
	 * comes back, runs the queued events and draws one frame.
	 */
	@SuppressWarnings("unchecked")
	private void drawFrame(View view) {
		if (view instanceof GLSurfaceView && view.isShown() && view.getWidth() > 0) {
			try {
				Object thread = field(GLSurfaceView.class, "mGLThread").get(view);
				GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field(GLSurfaceView.class, "mRenderer").get(view);
				if (created.add(view)) {
					thread.getClass().getMethod("requestExitAndWait").invoke(thread);
					EGL10 egl = (EGL10) EGLContext.getEGL();
					((GLSurfaceView.EGLContextFactory) field(GLSurfaceView.class, "mEGLContextFactory").get(view))
							.createContext(egl, egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY), null);
					renderer.onSurfaceCreated(null, null);
				}
				if (sized.add(view))
					renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
				// other threads queue events under the GL threads' lock, as the GL thread takes them
				List<Runnable> queue = (List<Runnable>) field(thread.getClass(), "mEventQueue").get(thread);
				Object lock = field(GLSurfaceView.class, "sGLThreadManager").get(null);
				while (true) {
					Runnable event;
					synchronized (lock) {
						if (queue.isEmpty())
							break;
						event = queue.remove(0);
					}
					event.run();
				}
				renderer.onDrawFrame(null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				drawFrame(((ViewGroup) view).getChildAt(i));
		}
	}

	/** Plays one action (tap, hold, type, menu, back) and lets what it starts run. */
	public void play(String action) {
		perform(action);
		settle();
	}

	private void perform(String action) {
		String verb = action.contains(":") ? action.substring(0, action.indexOf(':')) : action;
		String what = action.substring(verb.length()).replaceFirst("^:", "");
		if (verb.equals("back")) {
			Dialog dialog = topDialog();
			if (dialog != null)
				dialog.onBackPressed();
			else
				activity.onBackPressed();
		} else if (verb.equals("tap")) {
			tap(what);
		} else if (verb.equals("wait")) {
			// the user waits: the app's threads work while the main thread runs what they hand it
			long end = System.currentTimeMillis() + (long) (Double.parseDouble(what) * 1000);
			while (System.currentTimeMillis() < end) {
				SystemClock.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} else if (verb.equals("open")) {
			open(what.trim().split("\\s+"));
		} else if (verb.equals("hold")) {
			hold(what);
		} else if (verb.equals("key")) {
			int code = KeyEvent.keyCodeFromString("KEYCODE_" + what);
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		} else if (verb.equals("drag") || verb.equals("doubletap") || verb.equals("pinch")) {
			touch(verb, what.split("[,>]"));
		} else if (verb.equals("choose")) {
			View list = find(top(), what.substring(0, what.indexOf('=')));
			String item = what.substring(what.indexOf('=') + 1);
			for (int i = 0; list instanceof AdapterView && i < ((AdapterView<?>) list).getCount(); i++) {
				if (item.equalsIgnoreCase(String.valueOf(((AdapterView<?>) list).getItemAtPosition(i)))) {
					((AdapterView<?>) list).setSelection(i);
					return;
				}
			}
			throw new IllegalArgumentException("nothing to choose: " + what);
		} else if (verb.equals("type")) {
			View view = find(top(), what.substring(0, what.indexOf('=')));
			if (!(view instanceof EditText))
				throw new IllegalArgumentException("no text field " + what);
			((EditText) view).setText(what.substring(what.indexOf('=') + 1));
		} else if (verb.equals("menu")) {
			RoboMenu menu = new RoboMenu(activity);
			activity.onCreateOptionsMenu(menu);
			activity.onPrepareOptionsMenu(menu);
			for (int i = 0; i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);
				if (what.isEmpty()) {
					System.out.println("  menu " + name(item.getItemId()) + " \"" + item.getTitle() + "\""
							+ (item.isCheckable() ? (item.isChecked() ? " checked" : " unchecked") : "")
							+ (item.isVisible() ? "" : " hidden") + (item.isEnabled() ? "" : " disabled"));
				} else if (what.equals(name(item.getItemId())) || what.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
					activity.onOptionsItemSelected(item);
					return;
				}
			}
			if (!what.isEmpty())
				throw new IllegalArgumentException("no menu item " + what);
		} else {
			throw new IllegalArgumentException("unknown action " + action + " (tap, hold, menu, type, choose, key, drag, doubletap, pinch, open, wait, back)");
		}
	}

	/** Another app starts an exported activity of the app by its name, with NAME=VALUE string extras. */
	private void open(String[] words) {
		String name = words[0].contains(".") ? words[0] : app.getPackageName() + "." + words[0];
		Intent intent = new Intent().setClassName(app.getPackageName(), name);
		for (int i = 1; i < words.length; i++)
			intent.putExtra(words[i].substring(0, words[i].indexOf('=')), words[i].substring(words[i].indexOf('=') + 1));
		try {
			if (!app.getPackageManager().getActivityInfo(intent.getComponent(), 0).exported)
				throw new IllegalArgumentException("not open to other apps: " + name);
			front(intent);
		} catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
			throw new IllegalArgumentException("no activity " + name);
		}
	}

	/** The context menu shown over the activity in front, or null. */
	private Menu contextMenu() {
		try {
			Window window = activity.getWindow();
			Object helper = field(window.getClass(), "mContextMenuHelper").get(window);
			if (helper == null || !(Boolean) helper.getClass().getMethod("isShowing").invoke(helper))
				return null;
			return (Menu) field(window.getClass(), "mContextMenu").get(window);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Fingers on the screen: what the touch screen reports, step by step. */
	private void touch(String verb, String[] at) {
		float[] p = new float[at.length];
		for (int i = 0; i < at.length; i++)
			p[i] = Float.parseFloat(at[i].trim());
		long down = SystemClock.uptimeMillis();
		if (verb.equals("doubletap")) {
			fingers(down, MotionEvent.ACTION_DOWN, p[0], p[1]);
			fingers(down, MotionEvent.ACTION_UP, p[0], p[1]);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			down = SystemClock.uptimeMillis();
			fingers(down, MotionEvent.ACTION_DOWN, p[0], p[1]);
			fingers(down, MotionEvent.ACTION_UP, p[0], p[1]);
		} else if (verb.equals("drag")) {
			fingers(down, MotionEvent.ACTION_DOWN, p[0], p[1]);
			for (int step = 1; step <= 10; step++)
				fingers(down, MotionEvent.ACTION_MOVE, p[0] + (p[2] - p[0]) * step / 10, p[1] + (p[3] - p[1]) * step / 10);
			fingers(down, MotionEvent.ACTION_UP, p[2], p[3]);
		} else {
			View window = activity.getWindow().getDecorView();
			float x = window.getWidth() / 2f, y = window.getHeight() / 2f, span = p[0];
			int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			fingers(down, MotionEvent.ACTION_DOWN, x, y - span / 2);
			fingers(down, MotionEvent.ACTION_POINTER_DOWN | second, x, y - span / 2, x, y + span / 2);
			for (int step = 1; step <= 10; step++) {
				span = p[0] + (p[1] - p[0]) * step / 10;
				fingers(down, MotionEvent.ACTION_MOVE, x, y - span / 2, x, y + span / 2);
			}
			fingers(down, MotionEvent.ACTION_POINTER_UP | second, x, y - span / 2, x, y + span / 2);
			fingers(down, MotionEvent.ACTION_UP, x, y - span / 2);
		}
	}

	/** One event of the touch screen, with one or two fingers at (x, y) pairs. */
	private void fingers(long down, int action, float... xy) {
		MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < fingers.length; i++) {
			fingers[i] = new MotionEvent.PointerProperties();
			fingers[i].id = i;
			fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
		}
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, fingers.length, fingers, coords,
				0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A shown popup menu's item is chosen, or a view is clicked; a row of a list is chosen as its list chooses it. */
	private void tap(String what) {
		Menu context = contextMenu();
		for (int i = 0; context != null && i < context.size(); i++) {
			if (context.getItem(i).isVisible() && what.equalsIgnoreCase(String.valueOf(context.getItem(i).getTitle()))) {
				activity.getWindow().performContextMenuIdentifierAction(context.getItem(i).getItemId(), 0);
				return;
			}
		}
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		if (popup != null && shadowOf(popup).isShowing()) {
			for (int i = 0; i < popup.getMenu().size(); i++) {
				MenuItem item = popup.getMenu().getItem(i);
				if (what.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
					popup.dismiss();
					shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
					return;
				}
			}
		}
		if (what.contains("@")) {
			View view = find(top(), what.substring(0, what.indexOf('@')));
			String[] at = what.substring(what.indexOf('@') + 1).split(",");
			float x = view.getWidth() * Float.parseFloat(at[0]), y = view.getHeight() * Float.parseFloat(at[1]);
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
			return;
		}
		View view = find(top(), what);
		if (view != null) {
			View row = row(view);
			if (row != null) {
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
			} else if (!view.isEnabled()) {
				throw new IllegalArgumentException("disabled: " + what);
			} else {
				// a touch on a view that takes no clicks goes to the nearest one around it that does
				View clicked = view;
				while (!clicked.isClickable() && clicked.getParent() instanceof View)
					clicked = (View) clicked.getParent();
				(clicked.isClickable() ? clicked : view).performClick();
			}
			return;
		}
		// rows that the list has not laid out yet
		ListView list = findList(top());
		if (list != null) {
			for (int i = 0; i < list.getCount(); i++) {
				if (what.equalsIgnoreCase(String.valueOf(list.getItemAtPosition(i)))) {
					list.performItemClick(null, i, list.getItemIdAtPosition(i));
					return;
				}
			}
		}
		throw new IllegalArgumentException("nothing to tap: " + what);
	}

	/**
	 * A long press on a view; on a row of a list, as its list passes it on. At a window point X,Y a
	 * finger rests on the screen until the long press time has passed, then lifts.
	 */
	private void hold(String what) {
		if (what.matches("\\d+,\\d+")) {
			float x = Float.parseFloat(what.substring(0, what.indexOf(','))), y = Float.parseFloat(what.substring(what.indexOf(',') + 1));
			long down = SystemClock.uptimeMillis();
			activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout()));
			activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
			return;
		}
		View view = find(top(), what);
		if (view == null)
			throw new IllegalArgumentException("nothing to hold: " + what);
		View row = row(view);
		if (row != null) {
			AdapterView<?> list = (AdapterView<?>) row.getParent();
			int position = list.getPositionForView(row);
			list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
		} else {
			view.performLongClick();
		}
	}

	/** The row of a list that holds the view, or null. */
	private static View row(View view) {
		for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
			if (child.getParent() instanceof AdapterView)
				return child;
		}
		return null;
	}

	/** The dialog in front of the activity in front, or null. */
	public Dialog topDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown(shown.get(i)))
				return shown.get(i);
		}
		return null;
	}

	/** A dialog is seen while it shows over the activity in front. */
	private boolean shown(Dialog dialog) {
		Context context = dialog.getContext();
		while (context instanceof ContextWrapper && !(context instanceof Activity))
			context = ((ContextWrapper) context).getBaseContext();
		return dialog.isShowing() && context == activity;
	}

	public View top() {
		Dialog dialog = topDialog();
		return dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
	}

	/** The first shown view whose id name, field, class, text, hint or description is the given one. */
	public View find(View view, String what) {
		if (!view.isShown())
			return null;
		if (what.equals(name(view.getId())) || what.equals(fieldName(view)) || what.equals(view.getClass().getSimpleName())
				|| what.equalsIgnoreCase(String.valueOf(view.getContentDescription()))
				|| (view instanceof TextView && (what.equalsIgnoreCase(((TextView) view).getText().toString())
						|| what.equalsIgnoreCase(String.valueOf(((TextView) view).getHint())))))
			return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), what);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private ListView findList(View view) {
		if (view instanceof ListView)
			return (ListView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private String name(int id) {
		if (id == View.NO_ID)
			return "";
		if ((id >>> 24) == 0)
			return "0x" + Integer.toHexString(id);
		try {
			return app.getResources().getResourceEntryName(id);
		} catch (RuntimeException e) {
			return "0x" + Integer.toHexString(id);
		}
	}

	/** The name of the field that holds the view in a view around it or in the activity, if any. */
	private String fieldName(View view) {
		for (Object owner = view.getParent(); ; owner = ((View) owner).getParent()) {
			if (!(owner instanceof View))
				owner = activity;
			for (Class<?> c = owner.getClass(); c != null && !c.getName().startsWith("android.") && !c.getName().startsWith("com.android."); c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					try {
						field.setAccessible(true);
						if (!Modifier.isStatic(field.getModifiers()) && field.get(owner) == view)
							return field.getName();
					} catch (ReflectiveOperationException | RuntimeException ignored) {
					}
				}
			}
			if (owner == activity)
				return null;
		}
	}

	/**
	 * The window and any dialog over it, one shown view a line: its class, #id, .field (the field
	 * of the view around it or of the activity that holds it), text, [description], states, size.
	 */
	public void show() {
		print(activity.getWindow().getDecorView(), "  ");
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (shown(dialog)) {
				System.out.println("  -- dialog");
				print(dialog.getWindow().getDecorView(), "    ");
			}
		}
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		print("popup menu", popup != null && shadowOf(popup).isShowing() ? popup.getMenu() : null);
		print("context menu", contextMenu());
		if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast)
			System.out.println("  -- toast: " + ShadowToast.getTextOfLatestToast());
		lastToast = ShadowToast.getLatestToast();
		if (activity.isFinishing())
			System.out.println("  -- the activity is finishing");
	}

	/** A shown menu's items, a line each. */
	private static void print(String kind, Menu menu) {
		if (menu != null)
			System.out.println("  -- " + kind);
		for (int i = 0; menu != null && i < menu.size(); i++) {
			if (menu.getItem(i).isVisible())
				System.out.println("    \"" + menu.getItem(i).getTitle() + "\""
						+ (menu.getItem(i).isCheckable() ? (menu.getItem(i).isChecked() ? " checked" : " unchecked") : ""));
		}
	}

	private void print(View view, String indent) {
		if (view.getVisibility() == View.GONE)
			return;
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID)
			line.append(" #").append(name(view.getId()));
		if (fieldName(view) != null)
			line.append(" .").append(fieldName(view));
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			line.append(" \"").append(((TextView) view).getText()).append('"');
		if (view.getContentDescription() != null)
			line.append(" [").append(view.getContentDescription()).append(']');
		if (view.getVisibility() == View.INVISIBLE)
			line.append(" invisible");
		if (!view.isEnabled())
			line.append(" disabled");
		if (view instanceof Checkable)
			line.append(((Checkable) view).isChecked() ? " checked" : " unchecked");
		if (view.isSelected())
			line.append(" selected");
		line.append(' ').append(view.getWidth()).append('x').append(view.getHeight());
		System.out.println(line);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}

	/** The window drawn as Robolectric's native graphics draw it, shown dialogs centred over it. */
	public void savePng(String path) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			View view = dialog.getWindow().getDecorView();
			if (shown(dialog) && view.getWidth() > 0) {
				canvas.save();
				canvas.translate((decor.getWidth() - view.getWidth()) / 2f, (decor.getHeight() - view.getHeight()) / 2f);
				view.draw(canvas);
				canvas.restore();
			}
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== window saved as " + path + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}
}
