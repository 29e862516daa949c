/*
 * Stand-in for libralrovex, the app's native map engine behind com.ralrovex.jni.CApi, which
 * cannot be had. It defines every native of CApi. Drawing and camera calls do nothing; the engine
 * keeps what the map is drawn with (layers, text scale, night colours, style) until a new start
 * (aab), and stubs.host.MapEngine reads it for the tests.
 * The address search (aa, ab, w) looks names up in addresses.txt beside this file (CP1252), and
 * routing (as, at, aaj) answers one straight leg between the two points with its length in
 * metres and a speed for the zone. Calls whose results callers dereference never return null.
 * The numbers shared with com.ralrovex.common.CApiBridge (address types, route zones) are kept
 * equal to its constants.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#ifndef ADDRESS_TABLE
#define ADDRESS_TABLE "addresses.txt"
#endif

#define FN(name) JNICALL Java_com_ralrovex_jni_CApi_##name

/* Route zones: CApiBridge.roadZone, seaZone and snowmobileZone. */
static const float zoneSpeedKmh[] = { 60.0f, 20.0f, 40.0f };
#define ZONE_COUNT 3

/* The plane grid the map covers. */
#define GRID_MIN_X 20000.0
#define GRID_MAX_X 1748000.0
#define GRID_MIN_Y 6000000.0
#define GRID_MAX_Y 8016000.0

typedef struct {
    int type, county, priority, number, x, y;
    char name[64];
} Address;

typedef struct {
    int number;
    char name[64];
} County;

static Address addresses[256];
static int addressCount;
static County counties[32];
static int countyCount;
static pthread_once_t tableOnce = PTHREAD_ONCE_INIT;

static void copyName(char *to, const char *from) {
    strncpy(to, from, 63);
    to[63] = 0;
}

static void loadTable(void) {
    char line[256];
    FILE *f = fopen(ADDRESS_TABLE, "rb");
    if (!f)
        return;
    while (fgets(line, sizeof line, f)) {
        int n = 0;
        line[strcspn(line, "\r\n")] = 0;
        if (line[0] == 'C' && countyCount < 32) {
            County *c = &counties[countyCount];
            if (sscanf(line, "C %d %n", &c->number, &n) == 1 && n > 0) {
                copyName(c->name, line + n);
                countyCount++;
            }
        } else if (line[0] == 'A' && addressCount < 256) {
            Address *a = &addresses[addressCount];
            if (sscanf(line, "A %d %d %d %d %d %d %n", &a->type, &a->county, &a->priority,
                       &a->number, &a->x, &a->y, &n) == 6 && n > 0) {
                copyName(a->name, line + n);
                addressCount++;
            }
        }
    }
    fclose(f);
}

static const Address *table(int *count) {
    pthread_once(&tableOnce, loadTable);
    *count = addressCount;
    return addresses;
}

/* Copies a Java byte array into a C string; returns its length. */
static int bytesToString(JNIEnv *env, jbyteArray bytes, char *to, int size) {
    int len = bytes ? (*env)->GetArrayLength(env, bytes) : 0;
    if (len > size - 1)
        len = size - 1;
    if (len > 0)
        (*env)->GetByteArrayRegion(env, bytes, 0, len, (jbyte *) to);
    to[len] = 0;
    return len;
}

static jbyteArray stringToBytes(JNIEnv *env, const char *s) {
    int len = (int) strlen(s);
    jbyteArray r = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, r, 0, len, (const jbyte *) s);
    return r;
}

static jobject newObject(JNIEnv *env, const char *className) {
    jclass c = (*env)->FindClass(env, className);
    jobject o = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    (*env)->DeleteLocalRef(env, c);
    return o;
}

static void listAdd(JNIEnv *env, jobject list, jobject item) {
    jclass c = (*env)->GetObjectClass(env, list);
    (*env)->CallBooleanMethod(env, list, (*env)->GetMethodID(env, c, "add", "(Ljava/lang/Object;)Z"), item);
    (*env)->DeleteLocalRef(env, c);
    (*env)->DeleteLocalRef(env, item);
}

static void setInt(JNIEnv *env, jobject o, const char *field, int value) {
    jclass c = (*env)->GetObjectClass(env, o);
    (*env)->SetIntField(env, o, (*env)->GetFieldID(env, c, field, "I"), value);
    (*env)->DeleteLocalRef(env, c);
}

/* A TVAddressItem for the street of a, with an empty extraInfo list. */
static jobject newItem(JNIEnv *env, const Address *a, int searchedNumber, jboolean fullMatch, jobject *extraInfo) {
    jobject item = newObject(env, "com/ralrovex/jni/TVAddressItem");
    jclass c = (*env)->GetObjectClass(env, item);
    jbyteArray name = stringToBytes(env, a->name);
    *extraInfo = newObject(env, "java/util/ArrayList");
    (*env)->SetObjectField(env, item, (*env)->GetFieldID(env, c, "streetName", "[B"), name);
    (*env)->SetBooleanField(env, item, (*env)->GetFieldID(env, c, "fullMatch", "Z"), fullMatch);
    (*env)->SetObjectField(env, item, (*env)->GetFieldID(env, c, "extraInfo", "Ljava/util/ArrayList;"), *extraInfo);
    setInt(env, item, "searchedStreetNumber", searchedNumber);
    setInt(env, item, "type", a->type);
    (*env)->DeleteLocalRef(env, name);
    (*env)->DeleteLocalRef(env, c);
    return item;
}

static int sameStreet(const Address *a, const Address *b) {
    return a->type == b->type && a->county == b->county && strcmp(a->name, b->name) == 0;
}

/* Adds a TVAddressExtraInfoItem for entry a; the house number ranges (odd numbers on the left,
 * even on the right) come from the houses of its street in its county. */
static void addExtra(JNIEnv *env, jobject extraInfo, const Address *a) {
    int count, i, range[4] = { 0, 0, 0, 0 };
    const Address *t = table(&count);
    jobject e = newObject(env, "com/ralrovex/jni/TVAddressExtraInfoItem");
    for (i = 0; i < count; i++) {
        int side = (t[i].number % 2) ? 0 : 2;
        if (t[i].number < 1 || !sameStreet(&t[i], a))
            continue;
        if (range[side] == 0 || t[i].number < range[side])
            range[side] = t[i].number;
        if (t[i].number > range[side + 1])
            range[side + 1] = t[i].number;
    }
    setInt(env, e, "countyNumber", a->county);
    setInt(env, e, "streetNumber", a->number);
    setInt(env, e, "fromLeft", range[0]);
    setInt(env, e, "toLeft", range[1]);
    setInt(env, e, "fromRight", range[2]);
    setInt(env, e, "toRight", range[3]);
    setInt(env, e, "x", a->x);
    setInt(env, e, "y", a->y);
    setInt(env, e, "priority", a->priority);
    listAdd(env, extraInfo, e);
}

/* The entry of house number on a's street in a's county, or a itself when there is none. */
static const Address *findHouse(const Address *a, int number) {
    int count, i;
    const Address *t = table(&count);
    for (i = 0; number > 0 && i < count; i++)
        if (t[i].number == number && sameStreet(&t[i], a))
            return &t[i];
    return a;
}

/*
 * Streets of the type whose name starts with name, one item per street name, one extraInfo per
 * county. With a house number (number, or extra's leading digits) only streets of exactly that
 * name match, and each county gives that house's entry (the street's own when it has none).
 */
JNIEXPORT jobject FN(aa)(JNIEnv *env, jclass cls, jint type, jbyteArray name, jint number, jbyteArray extra) {
    char query[64], more[64];
    int count, i, j, len = bytesToString(env, name, query, sizeof query);
    const Address *t = table(&count);
    jobject list = newObject(env, "java/util/ArrayList");
    if (bytesToString(env, extra, more, sizeof more) > 0) {
        if (more[0] < '0' || more[0] > '9')
            return list;
        number = atoi(more);
    }
    for (i = 0; i < count; i++) {
        const Address *a = &t[i];
        int full = (int) strlen(a->name) == len, seen = 0;
        jobject item, extraInfo;
        if (a->type != type || a->number != 0 || len == 0 || strncmp(a->name, query, len) != 0 || (number > 0 && !full))
            continue;
        for (j = 0; j < i && !seen; j++)
            seen = t[j].type == type && t[j].number == 0 && strcmp(t[j].name, a->name) == 0;
        if (seen)
            continue;
        item = newItem(env, a, number > 0 ? number : 0, full ? JNI_TRUE : JNI_FALSE, &extraInfo);
        for (j = i; j < count; j++)
            if (t[j].type == type && t[j].number == 0 && strcmp(t[j].name, a->name) == 0)
                addExtra(env, extraInfo, findHouse(&t[j], number));
        (*env)->DeleteLocalRef(env, extraInfo);
        listAdd(env, list, item);
    }
    return list;
}

/* Every house of the street name in the county, by house number (the street's own entry when it
 * has no houses), as one full-match item; an empty list when the street is not there. */
JNIEXPORT jobject FN(ab)(JNIEnv *env, jclass cls, jint type, jbyteArray name, jint number, jint county) {
    char query[64];
    int count, i, last = 0;
    const Address *t = table(&count), *street = NULL;
    jobject list = newObject(env, "java/util/ArrayList"), item, extraInfo;
    bytesToString(env, name, query, sizeof query);
    for (i = 0; i < count && !street; i++)
        if (t[i].type == type && t[i].county == county && t[i].number == 0 && strcmp(t[i].name, query) == 0)
            street = &t[i];
    if (!street)
        return list;
    item = newItem(env, street, number > 0 ? number : 0, JNI_TRUE, &extraInfo);
    for (;;) {
        const Address *next = NULL;
        for (i = 0; i < count; i++)
            if (t[i].number > last && sameStreet(&t[i], street) && (!next || t[i].number < next->number))
                next = &t[i];
        if (!next)
            break;
        addExtra(env, extraInfo, next);
        last = next->number;
    }
    if (last == 0)
        addExtra(env, extraInfo, street);
    (*env)->DeleteLocalRef(env, extraInfo);
    listAdd(env, list, item);
    return list;
}

/* The county's name in CP1252, or null for an unknown county. */
JNIEXPORT jbyteArray FN(w)(JNIEnv *env, jclass cls, jint type, jint county) {
    int count, i;
    table(&count);
    for (i = 0; i < countyCount; i++)
        if (counties[i].number == county)
            return stringToBytes(env, counties[i].name);
    return NULL;
}

/* Route ends kept between as and at: node ids index this ring. */
static double nodes[256][2];
static int nextNode;
static pthread_mutex_t nodeLock = PTHREAD_MUTEX_INITIALIZER;

static int inGrid(double x, double y) {
    return x >= GRID_MIN_X && x <= GRID_MAX_X && y >= GRID_MIN_Y && y <= GRID_MAX_Y;
}

/* Whether routing data for the zone is present. */
JNIEXPORT jboolean FN(aaj)(JNIEnv *env, jclass cls, jint zone) {
    return zone >= 0 && zone < ZONE_COUNT;
}

/* One leg from (x0, y0) to (x1, y1) as its two node ids; no legs for an unknown zone or a point
 * off the grid. */
JNIEXPORT jintArray FN(as)(JNIEnv *env, jclass cls, jint zone, jint mode, jdouble x0, jdouble y0,
                           jdouble x1, jdouble y1, jint options, jint vehicleOptions, jfloat maxHeight) {
    jint leg[2];
    jintArray r;
    if (zone < 0 || zone >= ZONE_COUNT || !inGrid(x0, y0) || !inGrid(x1, y1))
        return (*env)->NewIntArray(env, 0);
    pthread_mutex_lock(&nodeLock);
    leg[0] = nextNode;
    leg[1] = nextNode + 1;
    nodes[leg[0]][0] = x0;
    nodes[leg[0]][1] = y0;
    nodes[leg[1]][0] = x1;
    nodes[leg[1]][1] = y1;
    nextNode = (nextNode + 2) % 256;
    pthread_mutex_unlock(&nodeLock);
    r = (*env)->NewIntArray(env, 2);
    (*env)->SetIntArrayRegion(env, r, 0, 2, leg);
    return r;
}

/* The leg between nodes a and b as x, y pairs; indices gets the node ids, distance its length
 * in metres and the zone's speed in km/h, properties no turn point. */
JNIEXPORT jfloatArray FN(at)(JNIEnv *env, jclass cls, jint zone, jint a, jint b, jintArray indices,
                             jdoubleArray distance, jbyteArray properties) {
    jfloat xy[4] = { 0, 0, 0, 0 };
    jint ids[4] = { a, b, 0, 0 };
    jdouble step[2] = { 0, zoneSpeedKmh[zone >= 0 && zone < ZONE_COUNT ? zone : 0] };
    jbyte turn = 0;
    jfloatArray r = (*env)->NewFloatArray(env, 4);
    if (a >= 0 && a < 256 && b >= 0 && b < 256) {
        pthread_mutex_lock(&nodeLock);
        xy[0] = (jfloat) nodes[a][0];
        xy[1] = (jfloat) nodes[a][1];
        xy[2] = (jfloat) nodes[b][0];
        xy[3] = (jfloat) nodes[b][1];
        step[0] = hypot(nodes[b][0] - nodes[a][0], nodes[b][1] - nodes[a][1]);
        pthread_mutex_unlock(&nodeLock);
    }
    (*env)->SetFloatArrayRegion(env, r, 0, 4, xy);
    (*env)->SetIntArrayRegion(env, indices, 0, 4, ids);
    (*env)->SetDoubleArrayRegion(env, distance, 0, 2, step);
    (*env)->SetByteArrayRegion(env, properties, 0, 1, &turn);
    return r;
}

/*
 * What the map is drawn with: the layers switched on (one bit per CApiBridge layer number, on by
 * aas and off by ax), the text scale (ac), night colours (ad) and the style (g). A new start of
 * the engine (aab, on each new GL surface) forgets them.
 */
static int layers;
static float textScale = 1.0f;
static jboolean night;
static char style[64];

JNIEXPORT void FN(aab)(JNIEnv *env, jclass cls) {
    layers = 0;
    textScale = 1.0f;
    night = JNI_FALSE;
    style[0] = 0;
}
JNIEXPORT jboolean FN(aas)(JNIEnv *env, jclass cls, jint value) {
    layers |= 1 << value;
    return JNI_TRUE;
}
JNIEXPORT jboolean FN(ax)(JNIEnv *env, jclass cls, jint value) {
    layers &= ~(1 << value);
    return JNI_TRUE;
}
JNIEXPORT void FN(ac)(JNIEnv *env, jclass cls, jfloat v) { textScale = v; }
JNIEXPORT void FN(ad)(JNIEnv *env, jclass cls, jboolean v) { night = v; }
JNIEXPORT jboolean FN(g)(JNIEnv *env, jclass cls, jstring path) {
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(style, sizeof style, "%s", name);
    (*env)->ReleaseStringUTFChars(env, path, name);
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_stubs_host_MapEngine_layers(JNIEnv *env, jclass cls) { return layers; }
JNIEXPORT jfloat JNICALL Java_stubs_host_MapEngine_textScale(JNIEnv *env, jclass cls) { return textScale; }
JNIEXPORT jboolean JNICALL Java_stubs_host_MapEngine_night(JNIEnv *env, jclass cls) { return night; }
JNIEXPORT jstring JNICALL Java_stubs_host_MapEngine_style(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, style); }

/* Calls whose result callers use but the stand-in has nothing to compute for. */
JNIEXPORT jboolean FN(aai)(JNIEnv *env, jclass cls, jint type, jstring name) { return JNI_TRUE; }
JNIEXPORT jboolean FN(aak)(JNIEnv *env, jclass cls, jint handle, jdouble x, jdouble y, jfloat z) { return JNI_TRUE; }
JNIEXPORT jbyteArray FN(aaq)(JNIEnv *env, jclass cls, jint layer, jdouble dx, jdouble dy, jfloat rate, jint shape,
                             jbyteArray buf, jdoubleArray glyphs, jintArray flags) { return (*env)->NewByteArray(env, 0); }
JNIEXPORT jboolean FN(ar)(JNIEnv *env, jclass cls, jint type, jstring name) { return JNI_TRUE; }
JNIEXPORT jint FN(au)(JNIEnv *env, jclass cls, jint x, jint y, jint width) { return 0; }
JNIEXPORT jint FN(ay)(JNIEnv *env, jclass cls, jint x, jint y, jint zoom) { return 0; }
JNIEXPORT jint FN(ba)(JNIEnv *env, jclass cls, jlong handle, jbyteArray buffer, jint offset, jint dataId) { return 0; }
JNIEXPORT jfloatArray FN(bc)(JNIEnv *env, jclass cls, jint length, jbyteArray filter, jfloat factor) { return (*env)->NewFloatArray(env, 0); }
JNIEXPORT jboolean FN(be)(JNIEnv *env, jclass cls, jlong handle, jint x, jint y, jfloat radius) { return JNI_TRUE; }
JNIEXPORT jboolean FN(bh)(JNIEnv *env, jclass cls, jstring path, jlong key, jint a, jint b, jint c, jint d, jint e, jint f) { return JNI_TRUE; }
JNIEXPORT jfloat FN(bl)(JNIEnv *env, jclass cls, jfloat value) { return value; }
JNIEXPORT jboolean FN(e)(JNIEnv *env, jclass cls, jstring path) { return JNI_TRUE; }
JNIEXPORT jboolean FN(p)(JNIEnv *env, jclass cls, jlong handle, jfloat x, jfloat y, jbyteArray id, jint zoom, jint level,
                         jfloatArray values) { return JNI_TRUE; }
JNIEXPORT jboolean FN(v)(JNIEnv *env, jclass cls, jint type, jstring name) { return JNI_TRUE; }
JNIEXPORT jint FN(x)(JNIEnv *env, jclass cls, jint level, jbyteArray buffer) { return 0; }

/* Drawing and camera calls: nothing to draw. */
JNIEXPORT void FN(aaa)(JNIEnv *env, jclass cls, jfloatArray a, jfloatArray b, jfloatArray c, jintArray d, jintArray e,
                       jbyteArray f, jfloat g, jfloat h, jbyteArray i, jbyteArray j) {}
JNIEXPORT void FN(aac)(JNIEnv *env, jclass cls, jfloat v) {}
JNIEXPORT void FN(aad)(JNIEnv *env, jclass cls, jint a, jint b) {}
JNIEXPORT void FN(aae)(JNIEnv *env, jclass cls) {}
JNIEXPORT void FN(aaf)(JNIEnv *env, jclass cls, jdouble lon, jdouble lat, jfloat alt, jfloatArray result) {}
JNIEXPORT void FN(aag)(JNIEnv *env, jclass cls, jfloat v) {}
JNIEXPORT void FN(aah)(JNIEnv *env, jclass cls) {}
JNIEXPORT void FN(aal)(JNIEnv *env, jclass cls, jint v) {}
JNIEXPORT void FN(aam)(JNIEnv *env, jclass cls, jfloatArray a, jfloatArray b, jfloatArray c, jintArray d, jintArray e,
                       jbyteArray f, jfloat g, jfloat h, jbyteArray i, jbyteArray j, jint k, jintArray l, jintArray m) {}
JNIEXPORT void FN(aam3)(JNIEnv *env, jclass cls, jfloatArray a, jfloatArray b, jintArray c, jintArray d, jintArray e,
                        jbyteArray f, jfloat g, jfloat h, jbyteArray i, jbyteArray j, jint k, jintArray l, jintArray m) {}
JNIEXPORT void FN(aao)(JNIEnv *env, jclass cls, jlong h, jfloatArray a, jfloatArray b, jfloatArray c, jint n) {}
JNIEXPORT void FN(aap)(JNIEnv *env, jclass cls, jlong h, jintArray v, jint o, jint l, jbyteArray d, jint w, jint ht) {}
JNIEXPORT void FN(aar)(JNIEnv *env, jclass cls, jlong id, jfloatArray v) {}
JNIEXPORT void FN(ae)(JNIEnv *env, jclass cls, jdouble x, jdouble y, jdouble z) {}
JNIEXPORT void FN(af)(JNIEnv *env, jclass cls, jlong h, jint n, jfloatArray v, jintArray i, jbyteArray d) {}
JNIEXPORT void FN(ag)(JNIEnv *env, jclass cls, jint v) {}
JNIEXPORT void FN(ah)(JNIEnv *env, jclass cls, jint v) {}
JNIEXPORT void FN(ai)(JNIEnv *env, jclass cls, jint v) {}
JNIEXPORT void FN(aj)(JNIEnv *env, jclass cls) {}
JNIEXPORT void FN(ak)(JNIEnv *env, jclass cls, jdouble x, jdouble y, jdouble z, jfloat r) {}
JNIEXPORT void FN(al)(JNIEnv *env, jclass cls, jdouble x, jdouble y, jfloat a, jfloat b, jboolean c, jfloat d) {}
JNIEXPORT void FN(am)(JNIEnv *env, jclass cls) {}
JNIEXPORT void FN(an)(JNIEnv *env, jclass cls, jint v) {}
JNIEXPORT void FN(ao)(JNIEnv *env, jclass cls, jbyteArray d, jint w, jint h) {}
JNIEXPORT void FN(ap)(JNIEnv *env, jclass cls) {}
JNIEXPORT void FN(aq)(JNIEnv *env, jclass cls, jint v) {}
JNIEXPORT void FN(av)(JNIEnv *env, jclass cls, jlong h, jintArray a, jintArray b, jfloatArray c, jboolean d) {}
JNIEXPORT void FN(az)(JNIEnv *env, jclass cls, jlong h, jint a, jint b, jfloatArray c, jboolean d) {}
JNIEXPORT void FN(bb)(JNIEnv *env, jclass cls, jfloatArray a, jfloatArray b, jfloatArray c, jlongArray d, jintArray e,
                      jbyteArray f) {}
JNIEXPORT void FN(bd)(JNIEnv *env, jclass cls) {}
JNIEXPORT void FN(bf)(JNIEnv *env, jclass cls, jlong v) {}
JNIEXPORT void FN(bg)(JNIEnv *env, jclass cls, jlong v) {}
JNIEXPORT void FN(bi)(JNIEnv *env, jclass cls, jlong h, jint a, jint b, jint c, jint d, jint e, jint f, jint g) {}
JNIEXPORT void FN(bj)(JNIEnv *env, jclass cls, jlong v) {}
JNIEXPORT void FN(bk)(JNIEnv *env, jclass cls) {}
JNIEXPORT void FN(bm)(JNIEnv *env, jclass cls, jlong a, jlong b, jint c, jint d, jfloat e, jfloat f, jbyteArray g, jint h,
                      jint i, jintArray j, jfloatArray k) {}
JNIEXPORT void FN(bn)(JNIEnv *env, jclass cls, jlong a, jlong b) {}
JNIEXPORT void FN(bo)(JNIEnv *env, jclass cls, jlong v) {}
JNIEXPORT void FN(bp)(JNIEnv *env, jclass cls, jbyteArray a, jbyteArray b, jfloat t, jfloat f, jint m) {}
JNIEXPORT void FN(bq)(JNIEnv *env, jclass cls) {}
JNIEXPORT void FN(c)(JNIEnv *env, jclass cls) {}
JNIEXPORT void FN(d)(JNIEnv *env, jclass cls, jint v) {}
JNIEXPORT void FN(f)(JNIEnv *env, jclass cls, jstring path) {}
JNIEXPORT void FN(h)(JNIEnv *env, jclass cls, jint w, jint ht) {}
JNIEXPORT void FN(i)(JNIEnv *env, jclass cls, jdouble v) {}
JNIEXPORT void FN(j)(JNIEnv *env, jclass cls, jdouble x, jdouble y) {}
JNIEXPORT void FN(k)(JNIEnv *env, jclass cls) {}
JNIEXPORT void FN(l)(JNIEnv *env, jclass cls, jdouble x, jdouble y, jfloat a, jfloat b, jfloat c, jboolean d) {}
JNIEXPORT void FN(m)(JNIEnv *env, jclass cls, jboolean v) {}
JNIEXPORT void FN(n)(JNIEnv *env, jclass cls) {}
JNIEXPORT void FN(o)(JNIEnv *env, jclass cls) {}
JNIEXPORT void FN(q)(JNIEnv *env, jclass cls, jlong v) {}
JNIEXPORT void FN(r)(JNIEnv *env, jclass cls, jbyteArray d, jint w, jint h, jint slot) {}
JNIEXPORT void FN(s)(JNIEnv *env, jclass cls, jlong id, jfloatArray v) {}
