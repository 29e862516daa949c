/*
 * Shows a map in an OpenGL ES 2.0 GLSurfaceView and drives a native map engine through CApiBridge.
 * UI-thread callers start animations (animateToLocation, animateCompassRotation) or queue engine
 * commands with queueEvent. The renderer runs in render-when-dirty mode: each frame it steps the
 * animation, copies the result into displayState and pushes location, tilt and location-mode calls
 * to the engine. Three MapState objects are shared: currentState is the committed view guarded by
 * its own lock, targetState is scratch space for animation steps, and displayState is what the GL
 * thread draws. Every queued engine command is dropped unless the renderer reports ready.
 */
package com.ralrovex.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.util.AbstractList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class MapView extends GLSurfaceView {
  /**
   * Each mode carries a fixed integer code, so a mode can be stored as an int and rebuilt with
   * fromCode.
   */
  public enum LocationMode {
    NotDefined(-1), Normal(0), OwnLocation(1), CompassLocation(2), Radar(
        3), RotatingOwnLocation(4);

    private final int code;

    private LocationMode(int code) {
      this.code = code;
    }

    public int getCode() {
      return code;
    }
    /**
     * Maps a code back to its mode; any code outside -1..4, for example 7, yields null rather than
     * NotDefined.
     */
    public static LocationMode fromCode(int code) {
      switch (code) {
      case -1:
        return LocationMode.NotDefined;
      case 0:
        return LocationMode.Normal;
      case 1:
        return LocationMode.OwnLocation;
      case 2:
        return LocationMode.CompassLocation;
      case 3:
        return LocationMode.Radar;
      case 4:
        return LocationMode.RotatingOwnLocation;
      }
      return null;
    }
  }

  /**
   * Config chooser used when the fallback strategy is off. It asks EGL for ES2 configs of at least
   * four bits per colour channel, then keeps the first whose colour sizes match exactly and whose
   * depth and stencil are at least the requested values.
   */
  private static class ColorConfigChooser implements GLSurfaceView.EGLConfigChooser {
    /**
     * Lower bounds passed to eglChooseConfig; the exact 5/6/5/0 colour match happens afterwards in
     * findMatchingConfig.
     */
    private static int[] CONFIG_SPEC = { EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4,
        EGL10.EGL_BLUE_SIZE, 4, EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };
    protected int redBits;
    protected int greenBits;
    protected int blueBits;
    protected int alphaBits;
    protected int depthBits;
    protected int stencilBits;
    private int[] attribBuffer;

    public ColorConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {
      this.attribBuffer = new int[1];
      this.redBits = red;
      this.greenBits = green;
      this.blueBits = blue;
      this.alphaBits = alpha;
      this.depthBits = depth;
      this.stencilBits = stencil;
    }

    /**
     * Writes through the one-slot attribBuffer and returns defValue when EGL cannot report the
     * attribute, so an unreadable attribute counts as zero bits.
     */
    private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int field,
        int defValue) {
      return egl.eglGetConfigAttrib(display, config, field, this.attribBuffer) ? this.attribBuffer[0]
          : defValue;
    }

    /**
     * Walks configs in EGL order and returns the first that fits. Depth and stencil only need to
     * reach the minimum, but colour sizes must be equal: with (5, 6, 5, 0, 16, 0) an RGBA8888
     * config with 24-bit depth is rejected. Returns null when nothing fits.
     */
    public EGLConfig findMatchingConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
      for (EGLConfig config : configs) {
        int depth = this.getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
        int stencil = this.getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
        if (depth >= this.depthBits && stencil >= this.stencilBits) {
          int red = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
          int green = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
          int blue = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
          int alpha = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
          if (red == this.redBits && green == this.greenBits && blue == this.blueBits
              && alpha == this.alphaBits)
            return config;
        }
      }
      return null;
    }

    /**
     * Uses the usual two-pass EGL pattern: count the matches, then fetch them into an array of
     * that size. An empty result throws, but a non-empty list with no exact colour match yields
     * null.
     */
    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
      int[] num_config = new int[1];
      // A null config array makes EGL only report the match count in num_config[0].
      egl.eglChooseConfig(display, CONFIG_SPEC, null, 0, num_config);
      int numConfigs = num_config[0];
      if (numConfigs <= 0)
        throw new IllegalArgumentException("No configs match configSpec");

      EGLConfig[] configs = new EGLConfig[numConfigs];
      egl.eglChooseConfig(display, CONFIG_SPEC, configs, numConfigs, num_config);
      EGLConfig config = this.findMatchingConfig(egl, display, configs);
      return config;
    }
  }

  /**
   * Creates and destroys the ES 2.0 context and records it in a static field so requestRender can
   * tell whether a context exists.
   */
  private static class ContextFactory implements GLSurfaceView.EGLContextFactory {
    private static int CONTEXT_VERSION_ATTR = EGL14.EGL_CONTEXT_CLIENT_VERSION;
    /**
     * Static, so it is shared by every MapView; set on creation and cleared on destruction by
     * whichever view's GL thread runs last.
     */
    public static EGLContext currentContext;

    @Override
    public EGLContext createContext(javax.microedition.khronos.egl.EGL10 egl,
        javax.microedition.khronos.egl.EGLDisplay display,
        javax.microedition.khronos.egl.EGLConfig config) {
      Log.w("RALROVEX", "creating OpenGL ES 2.0 context");
      checkEglError("Before eglCreateContext", egl);
      // Requests client version 2; without this attribute EGL defaults to an ES 1.x context and
      // ES2 calls in the engine would fail.
      int[] attrib_list = { CONTEXT_VERSION_ATTR, 2, EGL10.EGL_NONE };
      currentContext = egl.eglCreateContext(display, config,
          EGL10.EGL_NO_CONTEXT, attrib_list);
      checkEglError("After eglCreateContext", egl);
      return currentContext;
    }

    @Override
    public void destroyContext(javax.microedition.khronos.egl.EGL10 egl,
        javax.microedition.khronos.egl.EGLDisplay display,
        javax.microedition.khronos.egl.EGLContext context) {
      Log.w("RALROVEX", "destroying OpenGL ES 2.0 context");
      // Cleared before eglDestroyContext so requestRender stops seeing a context that is about to
      // be destroyed.
      currentContext = null;
      egl.eglDestroyContext(display, context);
    }
  }

  /**
   * Config chooser for the fallback strategy, tried in three tiers: RGB565 with 16-bit depth plus
   * 2x multisampling, then the same with coverage sampling (which sets usedFallback), then plain
   * RGB565 with depth. Every failed query throws IllegalArgumentException, so the method never
   * returns null.
   */
  public static class FallbackConfigChooser implements GLSurfaceView.EGLConfigChooser {
    private int[] attribValue;
    private boolean usedFallback;

    private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config,
        int field, int defaultId) {
      return egl.eglGetConfigAttrib(display, config, field, attribValue) ? attribValue[0]
          : defaultId;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
      // Allocated on each call and also used as the output slot by getConfigAttrib below.
      attribValue = new int[1];
      int responseCount = 0;
      EGLConfig config = null;
      int[] configSpec = { 
                          EGL10.EGL_RED_SIZE, 5, 
                          EGL10.EGL_GREEN_SIZE, 6, 
                          EGL10.EGL_BLUE_SIZE, 5, 
                          EGL10.EGL_DEPTH_SIZE, 16,
                          EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, 
                          EGL10.EGL_SAMPLE_BUFFERS, 1,
                          EGL10.EGL_SAMPLES, 2, 
                          EGL10.EGL_NONE };

      if (!egl.eglChooseConfig(display, configSpec, null, 0, attribValue)) {
        throw new IllegalArgumentException("eglChooseConfig failed");
      }
      responseCount = attribValue[0];
      // No multisample config exists, so the second tier swaps the sample attributes for
      // coverage-sampling ones.
      if (responseCount <= 0) {
        configSpec = new int[] { 
                                 EGL10.EGL_RED_SIZE, 5, 
                                 EGL10.EGL_GREEN_SIZE, 6, 
                                 EGL10.EGL_BLUE_SIZE, 5, 
                                 EGL10.EGL_DEPTH_SIZE, 16,
                                 EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, 
                                 12512, 1, // coverage buffers (NV_coverage_sample)
                                 12513, 2, // coverage samples (NV_coverage_sample)
                                 EGL10.EGL_NONE };
        if (!egl.eglChooseConfig(display, configSpec, null, 0, attribValue)) {
          throw new IllegalArgumentException("2nd eglChooseConfig failed");
        }
        responseCount = attribValue[0];
        // Neither antialiasing mode is available; the last tier drops all sampling. usedFallback
        // stays true only when the coverage tier succeeded.
        if (responseCount <= 0) {
          configSpec = new int[] { 
                                   EGL10.EGL_RED_SIZE, 5, 
                                   EGL10.EGL_GREEN_SIZE, 6, 
                                   EGL10.EGL_BLUE_SIZE, 5, 
                                   EGL10.EGL_DEPTH_SIZE, 16,
                                   EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, 
                                   EGL10.EGL_NONE };
          if (!egl.eglChooseConfig(display, configSpec, null, 0, attribValue)) {
            throw new IllegalArgumentException("3rd eglChooseConfig failed");
          }
          responseCount = attribValue[0];
          if (responseCount <= 0)
            throw new IllegalArgumentException("No configs match configSpec");
        } else
          usedFallback = true;
      }

      // Fetches the configs for whichever spec last returned a positive count; responseCount sizes
      // the array.
      EGLConfig[] configs = new EGLConfig[responseCount];
      if (!egl.eglChooseConfig(display, configSpec, configs, responseCount,
          attribValue))
        throw new IllegalArgumentException("data eglChooseConfig failed");

      // Takes the first config whose red size is exactly 5, since EGL may also list deeper colour
      // formats that satisfy the minimums.
      int index = -1;
      for (int i = 0; i < configs.length; i++) {
        if (getConfigAttrib(egl, display, configs[i], EGL10.EGL_RED_SIZE, 0) == 5) {
          index = i;
          break;
        }
      }
      if (configs.length > 0 && index >= 0)
        config = configs[index];
      if (config == null)
        throw new IllegalArgumentException("No config chosen");
      return config;
    }
  }

  /**
   * GL-thread renderer. It sets up the native engine when the surface is created, tracks the
   * viewport size and, on every frame, turns MapView's animation and display state into engine
   * calls.
   */
  public static class MapRenderer implements GLSurfaceView.Renderer {
    MainControl host;
    MapView view;
    boolean surfaceCreated = false;
    boolean paused = false;
    /**
     * Written by the GL thread on every frame and volatile so other threads see the latest frame
     * time.
     */
    public volatile long lastFrameTime = 0;
    /**
     * Viewport size from onSurfaceChanged; volatile because getViewBounds may read it off the GL
     * thread.
     */
    volatile int viewWidth = 0;
    volatile int viewHeight = 0;
    public DisplayMetrics dpMetrics = null;
    /**
     * Holds the tile size from computeTileSize that was sent to the engine through setLevel.
     */
    double zoomDpi = 0;

    public MapRenderer(MainControl host, MapView view) {
      this.host = host;
      this.view = view;
    }

    /**
     * Grows the tile size by 0.4 per 320 dpi above 160. Density 2.0 gives dpi 320, so 160 * (160 /
     * 320 * 0.4 + 1) = 192; density 1.0 or lower stays at 160.
     */
    private int computeTileSize() {
      float dpi = view.getMetrics().density * 160.0f;
      if (dpi > 160.0f) {
        return (int) (160.0f * ((dpi - 160.0f) / 320.0f * 0.4f + 1.0f));
      }
      return 160;
    }

    /**
     * Sends bitmap data to native engine.
     * 
     * @param id
     *          drawable resource id
     * @param index
     *          texture slot, or -1 for the unindexed texture
     */
    private void loadTexture(int id, int index) {
      // ARGB_8888 keeps 8 bits per channel, and inScaled false stops Android from resizing the
      // resource for screen density, so the engine gets the image's real pixel size.
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inPreferredConfig = Bitmap.Config.ARGB_8888;
      options.inScaled = false;
      Bitmap bitmap = BitmapFactory.decodeResource(host.getContext()
          .getResources(), id, options);
      // Four bytes per pixel, laid out row by row as R, G, B, A.
      byte[] buf = new byte[4 * bitmap.getWidth() * bitmap.getHeight()];
      int width = bitmap.getWidth();
      // Here x runs over rows and y over columns; for a 10-pixel-wide image, column 3 of row 2
      // starts at byte 4 * (2 * 10 + 3) = 92.
      for (int x = 0; x < bitmap.getHeight(); x++) {
        for (int y = 0; y < bitmap.getWidth(); y++) {
          int color = bitmap.getPixel(y, x);
          buf[4 * (x * width + y)] = (byte) Color.red(color);
          buf[4 * (x * width + y) + 1] = (byte) Color.green(color);
          buf[4 * (x * width + y) + 2] = (byte) Color.blue(color);
          buf[4 * (x * width + y) + 3] = (byte) Color.alpha(color);
        }
      }
      // Slot indexes 0..3 go to writeBytes; -1 sends the image through loadData instead.
      if (index > -1)
        CApiBridge.writeBytes(buf, bitmap.getWidth(), bitmap.getHeight(),
            index);
      else
        CApiBridge.loadData(buf, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Margin is a quarter of the short screen side, capped at 0.8 inch using that side's dpi. A
     * 1080-pixel side at 420 dpi gives 270 px (0.64 in), which is kept; a 1600-pixel side at 160
     * dpi gives 400 px (2.5 in), which is capped to 128.
     */
    int computeMarginPixels() {
      DisplayMetrics dm = view.getMetrics();
      int h;
      float dpi;
      if (dm.heightPixels < dm.widthPixels) {
        h = dm.heightPixels;
        dpi = dm.ydpi;
      } else {
        h = dm.widthPixels;
        dpi = dm.xdpi;
      }
      int marginPixels = h / 4;
      double marginInches = marginPixels / dpi;
      if (marginInches > 0.8)
        marginPixels = (int) (dpi * 0.8);
      return marginPixels;
    }

    /**
     * Returns {minX, minY, maxX, maxY} in map units around displayState's centre, ignoring
     * rotation. A 1000-pixel-wide view at scale 3 spans 1500 units on each side of x.
     */
    public double[] getViewBounds() {
      double widthPixels = viewWidth;
      double scale = view.displayState.scale;
      widthPixels *= scale;
      widthPixels /= 2;
      double heightPixels = viewHeight;
      scale = view.displayState.scale;
      heightPixels *= scale;
      heightPixels /= 2;
      double x = view.displayState.x, y = view.displayState.y;
      return new double[] { x - widthPixels, y - heightPixels,
                            x + widthPixels, y + heightPixels };
    }

    /**
     * Rebuilds the engine from scratch: destroy first, then tile level, geometries, the base
     * texture, the margin mode and the four slot textures. It runs from onSurfaceCreated, so a
     * recreated surface reloads everything.
     */
    public void initNative() {
      CApiBridge.destroy();
      this.zoomDpi = computeTileSize();
      CApiBridge.setLevel((int) this.zoomDpi);
      host.loadGeometries();
      loadTexture(R.drawable.base_texture, -1);

      CApiBridge.setMode(this.computeMarginPixels());
      loadTexture(R.drawable.texture_slot0, 0);
      loadTexture(R.drawable.texture_slot1, 1);

      loadTexture(R.drawable.texture_slot2, 2);

      loadTexture(R.drawable.texture_slot3, 3);
    }

    /**
     * Drops the references to host and view; after this the renderer's callbacks can no longer
     * reach them.
     */
    public void release() {
      host = null;
      view = null;
    }

    /**
     * Runs on the GL thread for each requested frame. It fills displayState either from a stepped
     * animation or from currentState, issues the engine calls for the current location mode, then
     * sets the camera.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
      // Recorded first, so the value also reflects frames that later return early.
      this.lastFrameTime = System.currentTimeMillis();
      // Because the view renders only when dirty, a pending flag has to schedule the next frame
      // itself.
      if (this.view.renderPending)
        this.view.requestRender();
      // While an animation runs, displayState takes the freshly stepped targetState. At rest it
      // mirrors currentState, so setState calls appear on the next frame.
      if (this.view.isNotAtRest()) {
        
        /**
         * Update state using animation state and paste the animation state to display state.
         */
        synchronized (this.view) {
          // Locking the view shares the monitor with the synchronized animate methods, so an
          // animation cannot be restarted halfway through a step.
          view.stepAnimation();
          synchronized (this.view.displayState) {
            view.displayState.copyAll(this.view.targetState);
          }
        }
        float rotation = this.view.displayState.rotation, ownRotation = this.view.displayState.ownRotation;
      } else {
        synchronized (this.view.displayState) {
          view.copyStateTo(this.view.displayState);
        }
        float rotation = this.view.displayState.rotation, ownRotation = this.view.displayState.ownRotation;
      }

      // Each location mode needs its own engine calls before the camera is set; NotDefined falls
      // into the default branch like Normal.
      switch (this.view.displayState.locationMode) {
      case OwnLocation:
      case RotatingOwnLocation:
        CApiBridge.resume();
        CApiBridge.clearAll();
        // The own-location marker is sent with its heading turned back 45 degrees and converted to
        // radians.
        CApiBridge.setSpot(this.view.displayState.ownX, this.view.displayState.ownY,
            (float) Math.toRadians(this.view.displayState.ownRotation - 45),
            this.view.displayState.ownScaleRate,
            this.view.displayState.ownTilt, this.view.displayState.animated);
        break;
      case CompassLocation:
        CApiBridge.resume();
        CApiBridge.init();
        CApiBridge.addMarker(this.view.displayState.ownX,
            this.view.displayState.ownY, (float) Math
                .toRadians(this.view.displayState.ownRotation),
            this.view.displayState.ownTilt, this.view.displayState.animated,
            (float) Math.toRadians(this.view.displayState.compassAngle));
        break;
      // Radar is the only mode that does not call resume; it passes the sweep angle in radians as
      // the threshold.
      case Radar:
        CApiBridge.clearAll();
        CApiBridge.init();
        CApiBridge.setThreshold((float) Math
            .toRadians(this.view.displayState.radarAngle));
        break;
      case Normal:
      default:
        CApiBridge.resume();
        CApiBridge.clearAll();
        CApiBridge.init();
      }
      // The camera is set after the mode calls on every frame, using displayState in all branches.
      CApiBridge.setLocation(this.view.displayState.x, this.view.displayState.y, 
                             this.view.displayState.scale,
                             (float) Math.toRadians(this.view.displayState.rotation));
      CApiBridge.setTilt(this.view.displayState.tilt);

      // reset closes each frame's sequence of engine calls.
      CApiBridge.reset();
    }

    /**
     * Records the viewport, clears paused and pushes the host's current map position so the first
     * frame after a resize or resume draws in the right place.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
      this.viewWidth = width;
      this.viewHeight = height;
      // paused is cleared only here, so after onPause the view is not ready until the surface is
      // reported again.
      this.paused = false;
      CApiBridge.setViewportSize(width, height);
      CApiBridge.setLocation(host.getMapX(), host.getMapY(),
                             host.getMapScale(), (float) Math.toRadians(host.getMapRotation()));
      host.recenter();
    }

    /**
     * Sets up the native engine, then marks the surface created; isReady can only become true
     * after initNative has run.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
      initNative();
      this.surfaceCreated = true;
      host.pause();
    }

    /**
     * Gates every queued engine command and every requestRender.
     */
    boolean isReady() {
      return this.surfaceCreated && !this.paused;
    }

    /**
     * Called from MapView.onPause so commands stop being queued while the GL thread is paused.
     */
    public void markPaused() {
      this.paused = true;
    }

    public void markResumed() {
    }
  }

  /**
   * Selects how stepAnimation interpolates.
   */
  public enum AnimationMode {
    NotDefined(-1), LocationAndScale(0), CompassRotation(1), RadarAnimation(2);

    private final int code;

    private AnimationMode(int code) {
      this.code = code;
    }
  }

  /**
   * Used as a pair: animationStart holds the values when an animation began, animation holds the
   * targets. In animation, startTime is the end of the scale, tilt and position interpolation, and
   * endTime is the end of the whole animation.
   */
  class AnimationState {
    AnimationMode mode = AnimationMode.NotDefined;
    long startTime;
    long endTime;
    double targetScale;
    double targetX;
    double targetY;
    float targetRotation;
    float rotationRate;
    /**
     * Starts finished, so a new view is at rest until an animate method runs.
     */
    boolean finished = true;
    float targetTilt = 1;
  }

  /**
   * Plain value holder for a map view and the own-location overlay. The copy methods move separate
   * groups of fields, so callers can update the view, the overlay or only the radar angle
   * independently.
   */
  public static class MapState {

    public MapState() {
    }

    /**
     * Copies only the camera: centre, scale, rotation and tilt.
     */
    public void copyView(MapState other) {
      x = other.x;
      y = other.y;
      scale = other.scale;
      rotation = other.rotation;
      tilt = other.tilt;
    }

    /**
     * Copies the overlay group, including the radar and compass angles. The mode goes through
     * fromCode, which gives the same constant back.
     */
    public void copyOwnLocation(MapState other) {
      locationMode = LocationMode.fromCode(other.locationMode.getCode());
      ownX = other.ownX;
      ownY = other.ownY;
      ownRotation = other.ownRotation;
      ownScaleRate = other.ownScaleRate;
      ownTilt = other.ownTilt;
      animated = other.animated;
      radarAngle = other.radarAngle;
      compassAngle = other.compassAngle;
    }

    /**
     * Copies only the radar sweep angle.
     */
    public void copyRadar(MapState other) {
      radarAngle = other.radarAngle;
    }

    /**
     * copyView plus copyOwnLocation; together they cover every field.
     */
    public void copyAll(MapState other) {
      this.copyView(other);
      this.copyOwnLocation(other);
    }

    /**
     * The scale is passed through GeoUtils.clampScale, so the stored scale can differ from dist.
     */
    public MapState(double cx, double cy, double dist, float ang) {
      this.x = cx;
      this.y = cy;
      this.scale = GeoUtils.clampScale(dist);
      this.rotation = ang;
    }

    /**
     * Map coordinates of the screen centre, as used by screenToMap.
     */
    public double x = 0;
    public double y = 0;
    /**
     * Map units per screen pixel; getVisibleRect multiplies pixel sizes by it.
     */
    public double scale = 0;
    public float rotation = 0;

    /**
     * Chooses the engine-call branch in onDrawFrame.
     */
    public LocationMode locationMode = LocationMode.NotDefined;
    public double ownX = 0;
    public double ownY = 0;
    public float ownRotation = 0;
    public float compassAngle = 0;
    public float ownScaleRate = 0;
    public float ownTilt = 0;
    public boolean animated = false;
    
    /**
     * Defaults to 1, matching AnimationState.targetTilt, so a fresh state and a fresh animation
     * agree.
     */
    public float tilt = 1;
    public float radarAngle = 0;
  }

  private DisplayMetrics metrics = null;

  /**
   * Lazily fetches and caches the default display's metrics; it needs host, so it must not be
   * called for the first time after release.
   */
  public DisplayMetrics getMetrics() {
    if (metrics == null) {
      WindowManager wm = (WindowManager) host.getContext().getSystemService(
          Context.WINDOW_SERVICE);
      metrics = new android.util.DisplayMetrics();
      wm.getDefaultDisplay().getMetrics(metrics);
    }
    return metrics;
  }

  MainControl host;

  MapRenderer renderer;
  /**
   * The committed view state. Writers and readers lock this object before copying it.
   */
  MapState currentState = new MapState();
  /**
   * Target values and timing for the running animation.
   */
  AnimationState animation = new AnimationState();
  /**
   * Snapshot of the values when the running animation began.
   */
  AnimationState animationStart = new AnimationState();
  /**
   * When true, each drawn frame schedules another.
   */
  boolean renderPending = false;
  /**
   * Scratch state written by stepAnimation and the animate methods, then copied into displayState.
   */
  MapState targetState = new MapState();
  /**
   * The state onDrawFrame sends to the engine; copies into it hold its lock.
   */
  public MapState displayState = new MapState();

  /**
   * The fallback flag picks FallbackConfigChooser over the exact RGB565 chooser.
   */
  public MapView(MainControl host, boolean enableFallbackStrategy) {
    super(host.getContext());
    this.host = host;
    this.setupGl(false, 0, 0, enableFallbackStrategy);
  }

  /**
   * Starts an animation that turns the map to a bearing around a fixed own location at x, y.
   * Rotation runs at bearingRate degrees per second, and scale and tilt run over duration
   * milliseconds. Synchronized with onDrawFrame's step through the view monitor.
   */
  public synchronized void animateCompassRotation(long duration, double bearingRate,
      double scale, float rotation, double x, double y) {
    // Starts from what is on screen, not from currentState, so a restart continues from the
    // visible frame.
    synchronized (this.displayState) {
      this.targetState.copyAll(this.displayState);
    }
    long now = System.currentTimeMillis();
    animationStart.startTime = now;
    animationStart.endTime = now;
    animationStart.targetScale = targetState.scale;
    animationStart.targetRotation = targetState.rotation;
    // The start position is the target itself, so the own location does not slide during the turn.
    animationStart.targetX = x;
    animationStart.targetY = y;
    animationStart.mode = AnimationMode.CompassRotation;
    animationStart.finished = false;
    animationStart.targetTilt = targetState.tilt;
    // Chooses the shorter turn. From 350 to 10 the raw difference is -340, so angle becomes 360 -
    // 350 + 10 = 20; from 10 to 350 it is 340, so angle becomes -10 - 10 = -20 and the target is
    // -10.
    double angle = rotation - targetState.rotation;
    if (angle > 180)
      angle = -targetState.rotation - (360 - rotation);
    else if (angle < -180)
      angle = 360 - targetState.rotation + rotation;
    // animation.startTime is the end of the scale and tilt interpolation in stepAnimation.
    this.animation.startTime = now + duration;
    this.animation.targetScale = scale;
    this.animation.targetRotation = (float) (targetState.rotation + angle);
    // Turning 20 degrees at 40 degrees per second ends 500 ms after now; a zero angle ends at
    // once.
    this.animation.endTime = (long) (now + Math.abs(angle) / bearingRate * 1000.0);
    this.animation.targetX = x;
    this.animation.targetY = y;
    this.animation.mode = AnimationMode.CompassRotation;
    this.animation.finished = false;
    this.animation.targetTilt = targetState.tilt;
    this.requestRender();
  }

  /**
   * Asks the engine to pause and redraws; skipped entirely when the view is not ready.
   */
  public void clearNativeCache() {
    if (this.isReady()) {
      queueEvent(new Runnable() {
        @Override
        public void run() {
          CApiBridge.pauseEngine();
          requestRender();
        }
      });
    }
  }

  /**
   * Copies every field of currentState under its lock.
   */
  public void copyStateTo(MapState dest) {
    synchronized (this.currentState) {
      dest.copyAll(this.currentState);
    }
  }

  /**
   * Pastes the animation state to either object set, depending on its mode.
   * 
   * @return True if not at rest, False otherwise.
   */
  boolean stepAnimation() {
    long now = System.currentTimeMillis();
    // Starts each step from currentState so fields the step does not set, such as the overlay
    // fields in LocationAndScale, carry over.
    this.copyStateTo(this.targetState);
    // LocationAndScale keeps stepping until animation.startTime, and CompassRotation until
    // animation.endTime. A zero span makes that limit equal to the start time, so the finish
    // branch is taken. CompassRotation can outlast duration, so t stops at 1 (and is 1 for a zero
    // duration).
    if (animationStart.mode == AnimationMode.RadarAnimation) {
      // Radar never finishes here: the sweep angle is the rotation rate times the elapsed seconds,
      // normalised, and the method keeps returning true.
      targetState.radarAngle = (float) GeoUtils
          .normalizeDegrees(animationStart.rotationRate
              * ((double) (now - animationStart.startTime)) / 1000.0);
      setOwnLocationMapState(targetState);
    } else if ((animationStart.mode == AnimationMode.LocationAndScale && now < this.animation.startTime)
        || (animationStart.mode == AnimationMode.CompassRotation && now < this.animation.endTime)) {
      // Progress for scale, tilt and position. For a 1000 ms duration, 250 ms in gives t = 0.25.
      long span = this.animation.startTime - animationStart.startTime;
      double t = span > 0 ? Math.min(1.0, ((double) (now - animationStart.startTime)) / span) : 1.0;
      // Rotation progress over the whole compass turn; inside this branch now is before
      // animation.endTime, so the divisor is positive.
      double tr = ((double) (now - animationStart.endTime))
          / (this.animation.endTime - animationStart.endTime);
      // With start scale 4, target 2 and t 0.25, the scale becomes 4 + (2 - 4) * 0.25 = 3.5 before
      // clamping.
      targetState.scale = GeoUtils.clampScale(animationStart.targetScale + (this.animation.targetScale - animationStart.targetScale) * t);
      targetState.tilt = animationStart.targetTilt + (float) t
          * (this.animation.targetTilt - animationStart.targetTilt);
      if (animationStart.mode == AnimationMode.LocationAndScale) {
        targetState.x = animationStart.targetX + t
            * (this.animation.targetX - animationStart.targetX);
        targetState.y = animationStart.targetY + t
            * (this.animation.targetY - animationStart.targetY);
        // Location animations jump straight to the target rotation instead of interpolating it.
        targetState.rotation = this.animation.targetRotation;
      } else {
        targetState.rotation = (float) GeoUtils
            .normalizeDegrees(animationStart.targetRotation + tr
                * (this.animation.targetRotation - animationStart.targetRotation));
        targetState.ownRotation = targetState.rotation;
        // The map centre is set off from the own location along its heading, by an amount that
        // grows with scale, so the marker sits away from the screen centre.
        GeoUtils.PlanePoint diff = this.computeOffset(targetState.ownRotation,
            targetState.scale);
        targetState.x = diff.x + this.animation.targetX;
        targetState.y = diff.y + this.animation.targetY;
        targetState.ownX = this.animation.targetX;
        targetState.ownY = this.animation.targetY;
        setOwnLocationMapState(targetState);
      }
      // Commits the camera part to currentState and reports it to the host.
      setMapState(targetState);
      host.drawRoute(targetState.x, targetState.y, targetState.scale,
          targetState.rotation);
    } else { // finish animation
      // Final step: everything snaps to the targets. In compass mode the heading is the
      // unnormalised target, which can be -10 or 370.
      targetState.scale = GeoUtils.clampScale(this.animation.targetScale);
      targetState.x = this.animation.targetX;
      targetState.y = this.animation.targetY;
      targetState.tilt = this.animation.targetTilt;
      if (animationStart.mode == AnimationMode.LocationAndScale) {
        targetState.rotation = this.animation.targetRotation;
      } else {
        targetState.rotation = this.animation.targetRotation;
        targetState.ownRotation = this.animation.targetRotation;
        GeoUtils.PlanePoint diff = this.computeOffset(targetState.ownRotation,
            targetState.scale);
        targetState.x = diff.x + this.animation.targetX;
        targetState.y = diff.y + this.animation.targetY;
        targetState.ownX = this.animation.targetX;
        targetState.ownY = this.animation.targetY;
        setOwnLocationMapState(targetState);
      }
      // Marked finished before committing, so the next frame takes onDrawFrame's at-rest branch.
      this.animation.finished = true;
      setMapState(targetState);

      host.drawRoute(targetState.x, targetState.y, targetState.scale,
          targetState.rotation);
      host.clearOverlays();
      // One more frame shows the final state.
      requestRender();
      return false;
    }
    requestRender();
    return true;
  }

  /**
   * Stops a running animation. Setting both time limits to now makes the next step take the finish
   * branch. For a non-touch end both states are also marked finished, so onDrawFrame stops
   * stepping and keeps showing currentState as last committed.
   */
  public void finishGesture(boolean isTouch) {
    if (this.animation.finished)
      return;
    long now = System.currentTimeMillis();

    // Ends the running animation at its next step
    this.animation.startTime = now;
    this.animation.endTime = now;
    if (!isTouch) {
      this.animationStart.finished = true;
      this.animation.finished = true;
    }
    host.clearOverlays();
  }

  /**
   * Gets surrounding square in map coordinates of the visible area. Both axes are
   * dilated according to the center of the screen by the passed factor.
   * 
   * @param factor
   *          The factor to multiply by the screen height and width as they are
   *          split by 2 on each axis.
   * @return The visible square.
   */
  public GeoUtils.BoundingBox getVisibleRect(double factor) {
    // Half-extents in map units, widened by factor. A 1080-pixel width at scale 2 gives 1080, and
    // factor 0.5 makes it 1620; the box edges are truncated to int.
    double hw = this.getWidth() * this.displayState.scale / 2, hh = this
        .getHeight() * this.displayState.scale / 2;
    hw += (factor * hw);
    hh += (factor * hh);
    return new GeoUtils.BoundingBox((int) (this.displayState.x - hw),
        (int) (this.displayState.y - hh), (int) (this.displayState.x + hw),
        (int) (this.displayState.y + hh));
  }

  /**
   * side is already in map units, so no scale is applied; the box is centred on displayState.
   */
  public GeoUtils.BoundingBox getSquareRect(int side) {
    double hl = side / 2.0;
    return new GeoUtils.BoundingBox((int) (this.displayState.x - hl),
        (int) (this.displayState.y - hl), (int) (this.displayState.x + hl),
        (int) (this.displayState.y + hl));
  }

  /**
   * Returns the axis-aligned box that contains the rotated, dilated screen rectangle, together
   * with its four mapped corners. An unrotated map takes the shortcut through getVisibleRect.
   */
  public GeoUtils.VisibleArea getRotatedBounds(double factor) {
    if (360 == GeoUtils.normalizeDegrees(displayState.rotation)
        || 0 == GeoUtils.normalizeDegrees(displayState.rotation)) {
      GeoUtils.BoundingBox aabb = this.getVisibleRect(factor);
      return new GeoUtils.VisibleArea(aabb);
    }
    // Screen-space half sizes in pixels, widened by factor; map scale is applied later by
    // screenToMap.
    double cx = this.getWidth() / 2.0, cy = this.getHeight() / 2.0, hw = (this
        .getWidth() + (factor * this.getWidth())) / 2.0, hh = (this.getHeight() + (factor * this
        .getHeight())) / 2.0;
    GeoUtils.PlanePoint p1 = new GeoUtils.PlanePoint(cx - hw, cy - hh), p2 = new GeoUtils.PlanePoint(
        cx + hw, cy - hh), p3 = new GeoUtils.PlanePoint(cx - hw, cy + hh), p4 = new GeoUtils.PlanePoint(
        cx + hw, cy + hh);
    // Corners are mapped with currentState while the rotation test above reads displayState.
    GeoUtils.PlanePoint v1 = this.screenToMap(p1.x, p1.y), v2 = this.screenToMap(
        p2.x, p2.y), v3 = this.screenToMap(p3.x, p3.y), v4 = this.screenToMap(
        p4.x, p4.y);
    double minx = Math.min(v1.x, Math.min(v2.x, Math.min(v3.x, v4.x))), maxx = Math
        .max(v1.x, Math.max(v2.x, Math.max(v3.x, v4.x))), miny = Math.min(v1.y,
        Math.min(v2.y, Math.min(v3.y, v4.y))), maxy = Math.max(v1.y, Math.max(
        v2.y, Math.max(v3.y, v4.y)));
    GeoUtils.BoundingBox aabb = new GeoUtils.BoundingBox((int) minx,
        (int) miny, (int) maxx, (int) maxy);

    return new GeoUtils.VisibleArea(aabb, v1, v2, v3, v4,
        this.currentState.rotation);
  }

  public GeoUtils.VisibleArea getRotatedSquareBounds(int side) {
    if (360 == GeoUtils.normalizeDegrees(displayState.rotation)
        || 0 == GeoUtils.normalizeDegrees(displayState.rotation)) {
      GeoUtils.BoundingBox aabb = this.getSquareRect(side);
      return new GeoUtils.VisibleArea(aabb);
    }
    // Converts the map-unit side to screen pixels so the corners can go through screenToMap; side
    // 100 at scale 2 gives 25 pixels.
    double cx = this.getWidth() / 2.0, cy = this.getHeight() / 2.0, hl = side
        / this.currentState.scale / 2.0;

    GeoUtils.PlanePoint p1 = new GeoUtils.PlanePoint(cx - hl, cy - hl), p2 = new GeoUtils.PlanePoint(
        cx + hl, cy - hl), p3 = new GeoUtils.PlanePoint(cx - hl, cy + hl), p4 = new GeoUtils.PlanePoint(
        cx + hl, cy + hl);
    GeoUtils.PlanePoint v1 = this.screenToMap(p1.x, p1.y), v2 = this.screenToMap(
        p2.x, p2.y), v3 = this.screenToMap(p3.x, p3.y), v4 = this.screenToMap(
        p4.x, p4.y);
    double minx = Math.min(v1.x, Math.min(v2.x, Math.min(v3.x, v4.x))), maxx = Math
        .max(v1.x, Math.max(v2.x, Math.max(v3.x, v4.x))), miny = Math.min(v1.y,
        Math.min(v2.y, Math.min(v3.y, v4.y))), maxy = Math.max(v1.y, Math.max(
        v2.y, Math.max(v3.y, v4.y)));
    GeoUtils.BoundingBox aabb = new GeoUtils.BoundingBox((int) minx,
        (int) miny, (int) maxx, (int) maxy);

    return new GeoUtils.VisibleArea(aabb, v1, v2, v3, v4,
        this.currentState.rotation);
  }

  /**
   * Converts a screen point to map coordinates using currentState: the point is taken relative to
   * the view centre, rotated, multiplied by scale, and y is flipped.
   */
  public GeoUtils.PlanePoint screenToMap(double tx, double ty) {
    float w = this.getWidth(), h = this.getHeight();
    double angleRad = Math.toRadians(currentState.rotation);
    tx -= w / 2.0;
    ty -= h / 2.0;
    // With rotation 0 and scale 2 in a 1000x800 view, (600, 400) maps to x + 200, y; (500, 300)
    // maps to x, y + 200, so up on screen is +y on the map.
    double x = this.currentState.x + (tx * Math.cos(angleRad) - ty
        * Math.sin(angleRad))
        * this.currentState.scale, y = (this.currentState.y - (ty
        * Math.cos(angleRad) + tx * Math.sin(angleRad))
        * this.currentState.scale);
    return new GeoUtils.PlanePoint(x, y);
  }

  // Drains all pending EGL errors.
  private static void checkEglError(String prompt, EGL10 egl) {
    while (egl.eglGetError() != EGL10.EGL_SUCCESS) {
    }
  }

  /**
   * Queues a touch at pixel x, y for the engine, then redraws.
   */
  public void sendNativeTouch(int x, int y) {
    if (this.isReady()) {
      queueEvent(new Runnable() {
        @Override
        public void run() {
          CApiBridge.setFlag(x, y);
          requestRender();
        }
      });
    }
  }

  /**
   * Animates centre, scale and tilt to the targets over duration milliseconds; the rotation is set
   * at the first step. Synchronized like animateCompassRotation.
   */
  public synchronized void animateToLocation(long duration, final double scale,
      final float ang, double x, double y, float tilt) {
    // Unlike animateCompassRotation, this starts from currentState, not displayState.
    this.copyStateTo(targetState);
    long now = System.currentTimeMillis();
    animationStart.startTime = now;
    animationStart.endTime = now;
    animationStart.targetScale = targetState.scale;
    animationStart.targetRotation = targetState.rotation;
    animationStart.targetX = targetState.x;
    animationStart.targetY = targetState.y;
    animationStart.mode = AnimationMode.LocationAndScale;
    animationStart.finished = false;
    animationStart.targetTilt = targetState.tilt;
    // Both limits are set to the same end time, since LocationAndScale only checks startTime.
    this.animation.startTime = now + duration;
    this.animation.endTime = now + duration;
    this.animation.targetScale = scale;
    this.animation.targetRotation = ang;
    this.animation.targetX = x;
    this.animation.targetY = y;
    this.animation.finished = false;
    this.animation.mode = animationStart.mode;
    this.animation.targetTilt = tilt;
    this.requestRender();
  }

  /**
   * Queues an engine reset and redraw on the GL thread.
   */
  public void rebuildNative() {
    if (this.isReady()) {
      queueEvent(new Runnable() {
        @Override
        public void run() {
          CApiBridge.resetEngine();
          requestRender();
        }
      });
    }
  }

  /**
   * Queues stopEngine and a redraw on the GL thread.
   */
  public void refreshNative() {
    if (this.isReady()) {
      queueEvent(new Runnable() {
        @Override
        public void run() {
          CApiBridge.stopEngine();
          requestRender();
        }
      });
    }
  }

  /**
   * The view must not use isReady or requestRender after this, since both go through renderer.
   */
  public void release() {
    this.renderer.release();
    host = null;
    renderer = null;
  }

  public boolean isNotAtRest() {
    return !this.animation.finished;
  }

  /**
   * True only while a LocationAndScale animation is still running.
   */
  public boolean isLocationMode() {
    return (this.animation.mode == AnimationMode.LocationAndScale && !this.animation.finished);
  }

  public boolean isReady() {
    return this.renderer.isReady();
  }

  /**
   * Queues one region for the engine; the redraw runs only when render is true, so callers can
   * batch several items and redraw on the last.
   */
  public void addNativeItem(long pid, GeoUtils.BoundingBox aabb, int zInverse, int drawOrder, int parentId, boolean render) {
    if (this.isReady()) {
      queueEvent(new Runnable() {
        @Override
        public void run() {
          CApiBridge.addRegion(pid, aabb, zInverse, drawOrder, parentId);
          if (render)
            requestRender();
        }
      });
    }
  }

  /**
   * Queues startEngine without a redraw.
   */
  public void resetNativeState() {
    if (this.isReady()) {
      queueEvent(new Runnable() {
        @Override
        public void run() {
          CApiBridge.startEngine();
        }
      });
    }
  }

  /**
   * Replaces all of currentState, then reports the new camera to the host outside the lock.
   */
  public void setState(MapState state) {
    synchronized (this.currentState) {
      currentState.copyAll(state);
    }
    host.showLocation(currentState.x, currentState.y, currentState.scale,
        currentState.rotation);
  }

  /**
   * Like setState but copies only the camera fields; the own-location overlay is kept.
   */
  public void setMapState(MapState state) {
    synchronized (this.currentState) {
      currentState.copyView(state);
    }
    host.showLocation(currentState.x, currentState.y, currentState.scale,
        currentState.rotation);
  }

  /**
   * Offset along angleDeg with length a quarter of the visible height times distance. Height 800,
   * angle 90 and distance 2 give roughly (400, 0).
   */
  GeoUtils.PlanePoint computeOffset(double angleDeg, double distance) {
    GeoUtils.PlanePoint diff = new GeoUtils.PlanePoint();
    Rect rect = new Rect();
    this.getLocalVisibleRect(rect);
    // rect.height() / 4 is integer division, so a height of 1001 gives 250.
    double halfH = rect.height() / 4;
    double angleRad = Math.toRadians(angleDeg);
    diff.x = Math.sin(angleRad) * (float) (halfH * distance);
    diff.y = Math.cos(angleRad) * (float) (halfH * distance);
    return diff;
  }

  /**
   * Updates only the radar angle, yet reports the camera like the other setters.
   */
  public void setRadarMapState(MapState state) {
    synchronized (this.currentState) {
      currentState.copyRadar(state);
    }
    host.showLocation(currentState.x, currentState.y, currentState.scale,
        currentState.rotation);
  }

  public void setOwnLocationMapState(MapState state) {
    synchronized (this.currentState) {
      currentState.copyOwnLocation(state);
    }
    host.showLocation(currentState.x, currentState.y, currentState.scale,
        currentState.rotation);
  }

  /**
   * Layer toggles such as this call the engine straight away on the calling thread, with no ready
   * check and no redraw.
   */
  public void setSmallGameHidden(boolean hidden) {
    if (!hidden)
      CApiBridge.showLayer(CApiBridge.smallGameLayer);
    else
      CApiBridge.hideLayer(CApiBridge.smallGameLayer);
  }

  public void setAviamapsAreasHidden(boolean hidden) {
    if (!hidden) {
      CApiBridge.showLayer(CApiBridge.aviamapsAreasLayer);
    } else {
      CApiBridge.hideLayer(CApiBridge.aviamapsAreasLayer);
    }
  }

  public void setSnowmobileRoutesHidden(boolean hidden) {
    if (!hidden) {
      CApiBridge.showLayer(CApiBridge.snowmobileRoutesLayer);
    } else {
      CApiBridge.hideLayer(CApiBridge.snowmobileRoutesLayer);
    }
  }

  public void setPropertyDataHidden(boolean hidden) {
    if (!hidden)
      CApiBridge.showLayer(CApiBridge.propertyDataLayer);
    else
      CApiBridge.hideLayer(CApiBridge.propertyDataLayer);
  }

  /**
   * Unlike the direct layer toggles, area fill is changed on the GL thread and followed by an
   * engine reset and redraw.
   */
  public void setAreaFillHidden(boolean hidden) {
    if (this.isReady()) {
      final boolean hideAreaFill = hidden;
      queueEvent(new Runnable() {
        @Override
        public void run() {
          if (!hideAreaFill) {
            CApiBridge.showLayer(CApiBridge.areaFillLayer);
          } else {
            CApiBridge.hideLayer(CApiBridge.areaFillLayer);
          }
          CApiBridge.resetEngine();
          requestRender();
        }
      });
    }
  }

  /**
   * The list is read later on the GL thread, so callers must not change it after this call.
   */
  public void setLayerNames(AbstractList<String> names) {
    if (this.isReady()) {
      final AbstractList<String> layerNames = names;
      queueEvent(new Runnable() {
        @Override
        public void run() {
          CApiBridge.startEngine();
          for (int i = 0; i < layerNames.size(); i++) {
            CApiBridge.hasFile(layerNames.get(i));
          }
          CApiBridge.shutdown();
          requestRender();
        }
      });
    }
  }

  /**
   * Queues the night colour switch and a redraw.
   */
  public void setNightMode(boolean enable) {
    if (this.isReady()) {
      final boolean enforceNightVisibility = enable;
      queueEvent(new Runnable() {
        @Override
        public void run() {
          CApiBridge.setNightColors(enforceNightVisibility);
          requestRender();
        }
      });
    }
  }

  public void setMgrsGridHidden(boolean hidden) {
    if (!hidden) {
      CApiBridge.showLayer(CApiBridge.mgrsGridLayer);
    } else {
      CApiBridge.hideLayer(CApiBridge.mgrsGridLayer);
    }
  }

  /**
   * Queues closeHandle for the given id on the GL thread, then redraws.
   */
  public void setStyleId(long id) {
    if (this.isReady()) {
      final long styleId = id;
      queueEvent(new Runnable() {
        @Override
        public void run() {
          CApiBridge.closeHandle(styleId);
          requestRender();
        }
      });
    }
  }

  /**
   * Sets the style, resets the engine and redraws, then calls host.reload; all of it runs on the
   * GL thread.
   */
  public void setStyleUrl(String name) {
    if (this.isReady()) {
      final String filename = name;
      queueEvent(new Runnable() {
        @Override
        public void run() {
          CApiBridge.setStyle(filename);
          CApiBridge.resetEngine();
          requestRender();
          host.reload();
        }
      });
    }
  }

  public void setAviamapsBordersHidden(boolean hidden) {
    if (!hidden) {
      CApiBridge.showLayer(CApiBridge.aviamapsBordersLayer);
    } else {
      CApiBridge.hideLayer(CApiBridge.aviamapsBordersLayer);
    }
  }

  /**
   * Text scale changes reset the engine before the redraw.
   */
  public void setTextScale(float scale) {
    if (this.isReady()) {
      final float textScale = scale;
      queueEvent(new Runnable() {
        @Override
        public void run() {
          CApiBridge.setTextScale(textScale);
          CApiBridge.resetEngine();
          requestRender();
        }
      });
    }
  }

  public void setFieldDataHidden(boolean hidden) {
    if (!hidden) {
      CApiBridge.showLayer(CApiBridge.fieldDataLayer);
    } else {
      CApiBridge.hideLayer(CApiBridge.fieldDataLayer);
    }
  }

  public void setGameDataHidden(boolean hidden) {
    if (!hidden) {
      CApiBridge.showLayer(CApiBridge.gameDataLayer);
    } else {
      CApiBridge.hideLayer(CApiBridge.gameDataLayer);
    }
  }

  /**
   * Marks the renderer paused after GLSurfaceView pauses its thread, so later commands are dropped
   * until onSurfaceChanged.
   */
  @Override
  public void onPause() {
    super.onPause();
    this.renderer.markPaused();
  }

  @Override
  public void onResume() {
    super.onResume();
    this.renderer.markResumed();
  }

  /**
   * Forwards a redraw only when ready and otherwise logs and drops it; a missing context is
   * logged, but the redraw is still requested.
   */
  @Override
  public void requestRender() {
    if (this.isReady()) {
      if (EGL10.EGL_NO_CONTEXT.equals(ContextFactory.currentContext)) {
        Log.wtf("RALROVEX OPENGL",
            "WE HAVE NO CONTEXT ALTHOUGH VIEW IS READY!!!");
        new Exception().printStackTrace();
      }
      super.requestRender();
    } else {
      Log.wtf("RALROVEX OPENGL",
          "CALLING REQUEST RENDER ALTHOUGH VIEW IS NOT READY!!!");
      new Exception().printStackTrace();
    }
  }

  /**
   * Queues geometry for the engine, then flushCache and a redraw. The text is encoded on the
   * calling thread; points and coordinates are the caller's arrays, read later on the GL thread.
   */
  public void loadNativeTexture(final long gid, final long areaId, final int areaCount, final GpxModel.GeometryType geometryType,
      final float factor, final float tiltRatio, String text, final int rgbFill, final int rgbStroke,
      final int[] points, final float[] coordinates) {
    final byte[] buffer = GeoUtils.encodeCp1252(text);
    if (this.isReady()) {
      queueEvent(new Runnable() {
        @Override
        public void run() {
          CApiBridge.submitPoints(gid, areaId, areaCount, geometryType.getCode(), factor, tiltRatio,
              buffer, rgbFill, rgbStroke, points, coordinates);
          CApiBridge.flushCache();
          requestRender();
        }
      });
    }
  }

  /**
   * Delegates to the renderer, which measures from displayState and the last viewport size.
   */
  public double[] getBoundingBox() {
    return this.renderer.getViewBounds();
  }

  /**
   * The constructor passes false, 0 and 0 for the first three arguments. The factory and chooser
   * must be set before setRenderer, and setRenderMode only after it, as GLSurfaceView requires.
   */
  private void setupGl(boolean translucentBackground, int version, int flags, boolean enableAlphaAndStencil) {
    // Keeps the context across onPause, so textures and engine data survive a pause when the
    // device allows it.
    this.setPreserveEGLContextOnPause(true);
    if (translucentBackground) {
      getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }
    setEGLContextFactory(new ContextFactory());
    if (!enableAlphaAndStencil)
      setEGLConfigChooser(new ColorConfigChooser(5, 6, 5, 0, 16, 0));
    else
      setEGLConfigChooser(new FallbackConfigChooser());
    this.setRenderer(this.renderer = new MapRenderer(host, this));
    // Frames are drawn only on requestRender, so animations keep themselves going by requesting a
    // render from stepAnimation.
    this.setRenderMode(RENDERMODE_WHEN_DIRTY);
  }
}
