// Stands in for a look inside the native map engine: reads what the engine stand-in (stubs/native, libralrovex.so) keeps.
package stubs.host;

/**
 * What the map engine stand-in was last told to draw with, since its last start (a new GL
 * surface). The app loads the library (com.ralrovex.jni.CApi) before these can be called.
 */
public final class MapEngine {

	private MapEngine() {
	}

	/** The layers switched on: bit n for the CApiBridge layer number n. */
	public static native int layers();

	public static native float textScale();

	public static native boolean night();

	/** The style last asked for, "" before any. */
	public static native String style();
}
