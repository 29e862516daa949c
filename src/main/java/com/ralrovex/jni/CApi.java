/*
 * Declares the Java side of a JNI binding: the static initializer loads the native library
 * "ralrovex" once, when the class is first initialized, and every member after it is a static
 * native method whose body lives in that library. The class keeps no Java state of its own. Two
 * methods return lists of TVAddressItem, which ties the field layout of that class and
 * TVAddressExtraInfoItem to the native side.
 */
package com.ralrovex.jni;

import java.util.ArrayList;

/**
 * All members are static and none is synchronized, so callers use the class name directly and the
 * JVM does not serialize concurrent calls; any thread-safety depends entirely on the native
 * implementation. A native method's name, package and parameter types form its link to the
 * library, so renaming, moving or re-typing any declaration here needs the matching change on the
 * native side, or the call throws UnsatisfiedLinkError.
 */
public class CApi {

    static {
        // The name is mapped to the platform's file name, such as libralrovex.so on Linux or
        // Android and ralrovex.dll on Windows, and searched on java.library.path. If loading
        // fails, the initializer throws UnsatisfiedLinkError and the class fails to initialize.
        // Any later use then throws NoClassDefFoundError instead of retrying.
        System.loadLibrary("ralrovex");
    }

    /**
     * The element type is only checked at compile time because of generic erasure. If the native
     * side puts some other object in the list, the error surfaces as a ClassCastException only
     * when an element is read.
     */
    public static native ArrayList<TVAddressItem> aa(int maxCount, byte[] filter, int searchLength, byte[] id);

    public static native void aaa(float[] areaVerts, float[] lineVerts, float[] facadeVerts, int[] tileIds,
                                  int[] levels, byte[] flags, float opacity, float sharpen,
                                  byte[] ids, byte[] extra);

    public static native void aab();

    public static native void aac(float threshold);

    public static native void aad(int first, int second);

    public static native void aae();

    public static native void aaf(double longitude, double latitude, float altitude, float[] result);

    public static native void aag(float level);

    public static native void aah();

    public static native boolean aai(int type, String name);

    public static native boolean aaj(int type);

    public static native boolean aak(int handle, double x, double y, float z);

    public static native void aal(int handle);

    public static native void aam(float[] areaVerts, float[] lineVerts, float[] facadeVerts, int[] tileIds,
                                  int[] levels, byte[] flags, float opacity, float sharpen,
                                  byte[] ids, byte[] extra, int dataId, int[] firstIndices, int[] secondIndices);

    public static native void aam3(float[] areaVerts, float[] lineVerts, int[] points, int[] tileIds,
                                   int[] levels, byte[] flags, float opacity, float sharpen,
                                   byte[] ids, byte[] extra, int dataId, int[] firstIndices, int[] secondIndices);

    public static native void aao(long handle, float[] xs, float[] ys, float[] zs, int count);

    public static native void aap(long handle, int[] values, int offset, int length, byte[] data, int width, int height);

    public static native byte[] aaq(int layer, double dx, double dy,
                                    float rate, int shape, byte[] buf,
                                    double[] glyphs, int[] flags);

    public static native void aar(long id, float[] values);

    public static native boolean aas(int value);

    /**
     * Returns the same list type as aa, so the same erasure rule applies to its elements.
     */
    public static native ArrayList<TVAddressItem> ab(int maxCount, byte[] filter, int searchLength, int id);

    public static native void ac(float threshold);

    public static native void ad(boolean enabled);

    public static native void ae(double x, double y, double level);

    public static native void af(long handle, int count, float[] values, int[] indices, byte[] data);

    public static native void ag(int level);

    public static native void ah(int level);

    public static native void ai(int mode);

    public static native void aj();

    public static native void ak(double longitude, double latitude, double altitude, float accuracy);

    public static native void al(double x, double y, float z, float angle, boolean highlight, float size);

    public static native void am();

    public static native void an(int filter);

    public static native void ao(byte[] data, int offset, int length);

    public static native void ap();

    public static native void aq(int handle);

    public static native boolean ar(int type, String name);

    public static native int[] as(int type, int left, double x1, double y1, double x2, double y2, int currentId, int count, float distance);

    public static native float[] at(int type, int x, int y, int[] indices, double[] coords, byte[] data);

    public static native int au(int x, int y, int width);

    public static native void av(long handle, int[] ids, int[] offsets, float[] values, boolean invert);

    public static native boolean ax(int value);

    public static native int ay(int x, int y, int zoom);

    public static native void az(long handle, int index, int count, float[] values, boolean found);

    public static native int ba(long handle, byte[] buffer, int offset, int dataId);

    public static native void bb(float[] xs, float[] ys, float[] rs, long[] segIds, int[] offsets, byte[] terrain);

    public static native float[] bc(int length, byte[] filter, float factor);

    public static native void bd();

    public static native boolean be(long handle, int x, int y, float radius);

    public static native void bf(long id);

    public static native void bg(long handle);

    public static native boolean bh(String comment, long fileName, int trackerId, int routeId, int interval, int year, int month, int day);

    public static native void bi(long handle, int id, int size, int minX, int maxX, int minY, int maxY, int minLevel);

    public static native void bj(long ptr);

    public static native void bk();

    public static native float bl(float value);

    public static native void bm(long firstHandle, long handle, int start, int end, float cumulativeDistance,
                                 float distance, byte[] flags, int level, int count, int[] indices, float[] values);

    public static native void bn(long id, long current);

    public static native void bo(long id);

    public static native void bp(byte[] blend0, byte[] blend1, float t, float factor, int mode);

    public static native void bq();

    public static native void c();

    public static native void d(int level);

    public static native boolean e(String path);

    public static native void f(String path);

    public static native boolean g(String path);

    public static native void h(int width, int height);

    public static native void i(double scale);

    public static native void j(double x, double y);

    public static native void k();

    public static native void l(double x, double y, float first, float second, float third, boolean highlight);

    public static native void m(boolean mute);

    public static native void n();

    public static native void o();

    public static native boolean p(long handle, float x, float y, byte[] id, int zoom, int level, float[] values);

    public static native void q(long handle);

    public static native void r(byte[] filter, int level, int limit, int page);

    public static native void s(long handle, float[] values);

    public static native boolean v(int type, String name);

    public static native byte[] w(int x, int y);

    public static native int x(int level, byte[] buffer);
}
