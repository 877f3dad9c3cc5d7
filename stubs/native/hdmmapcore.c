/*
 * hdmmapcore.c - STAND-IN for the map SDK's native engine library (libhdmmapcore.so).
 *
 * The real engine is not available. This plain C library takes its place so that the Java side
 * (com.prisaza.dm.android.engine.NativeAPIImpl and
 * com.prisaza.dm.android.routing.jni.RouterAPIProvider) runs for real. It DRAWS NOTHING:
 * nativeRender always returns false, and there is no GL code here.
 *
 * What it does do, from the map package's SQLite database (the `databasePath` argument of
 * nativeSetData; format in README / the comment "DATA FORMAT" below):
 *   - map lifecycle: nativeInit/nativeCreate set NativeAPIImpl.nativePointer, nativeSetData loads
 *     the map and calls back onFinishLoad() or onFailLoad(int), nativeDestroy calls
 *     onFinishDestroy();
 *   - feature queries (by original serial, by id, by SQL where-clause), levels, floor height,
 *     bounds, centre, localized floor names;
 *   - projections API (lon/lat) <-> display (metres, equirectangular about an origin) and
 *     display -> screen through a camera model (look-at, distance, bearing, tilt, perspective);
 *   - the camera: moves, zooms, regions, touch gestures (pan, pinch, rotate, tilt), double tap;
 *     each change calls back onCameraChanged();
 *   - single tap / long press: the screen point is cast onto the current level and the features
 *     there are reported through onSingleTap([J[D)V / onLongPress([J[D)V;
 *   - in-memory state: selection, highlight, show/hide, feature and global attributes, styles,
 *     spotlights, custom objects (lines, routing lines, location points, polygons, GeoJSON
 *     features), saved map states;
 *   - routing for RouterAPIProvider: Dijkstra shortest path, greedy nearest-next tour, edge dump.
 *
 * Binding: NativeAPIImpl's static initializer always calls nativeInit first; that native is an
 * exported Java_..._nativeInit symbol, and it registers all other NativeAPIImpl natives with
 * RegisterNatives (one by one, so a single mismatch is reported on stderr and does not hide the
 * others). The router's natives are exported
 * Java_com_prisaza_dm_android_routing_jni_RouterAPIProvider_* symbols, which the JVM resolves
 * lazily. Either class may load the library first.
 *
 * Threads: natives are called from the UI thread and the engine thread. All engine state sits
 * behind one recursive pthread mutex (router state behind a second one). The lock is always
 * released before calling back into Java.
 *
 * DATA FORMAT (tables in the map database; display coordinates are metres):
 *   map_info(key TEXT PRIMARY KEY, value TEXT)
 *       origin_lon, origin_lat   API coordinate of display (0,0)            (default 0, 0)
 *       floor_height             metres per level, > 0                      (default 10)
 *       default_level            level shown after load                     (default 0, clamped)
 *       camera_distance, camera_bearing, camera_tilt_low, camera_tilt_high,
 *       camera_distance_low, camera_distance_high, camera_3d (0/1)          (all optional)
 *   features(id INTEGER PRIMARY KEY, original_serial TEXT, name TEXT, level INTEGER,
 *            x REAL, y REAL, z REAL, type TEXT)
 *       x, y display metres east/north of the origin; z metres (NULL = level * floor_height).
 *       Ids must be below 16777216 (custom objects are numbered from there).
 *   feature_attributes(feature_id INTEGER, key TEXT, value TEXT)             (optional)
 *   floor_names(level INTEGER, language TEXT, name TEXT)                     (optional)
 *   routing_nodes(id INTEGER PRIMARY KEY, x REAL, y REAL, floor INTEGER)     (display metres)
 *   routing_edges(from_node INTEGER, to_node INTEGER, weight REAL, type INTEGER)
 *       undirected; weight NULL or <= 0 = 3-D length (floor * floor_height); type as in
 *       routing.datatypes.Edge: 0 walk, 1 stair, 2 lift, 3 escalator (or those words as text).
 *
 * Projection: x = (lon - origin_lon) * R * cos(origin_lat) * pi/180, y = (lat - origin_lat) *
 * R * pi/180 with R = 6378137 m; z passes through unchanged in both directions.
 */

#include <jni.h>
#include <sqlite3.h>
#include <pthread.h>
#include <math.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <ctype.h>

#ifndef M_PI
#define M_PI 3.14159265358979323846
#endif

#define EARTH_RADIUS 6378137.0
#define HALF_FOV_TAN 0.57735026918962576 /* tan(30 deg): vertical field of view 60 deg */
#define MIN_DISTANCE 1.0
#define MAX_DISTANCE 1000000.0
#define MAX_TILT 85.0
#define CUSTOM_ID_BASE 16777216L
#define TAP_TOLERANCE_PX 40.0

#define NATIVE_API_CLASS "com/prisaza/dm/android/engine/NativeAPIImpl"
#define FEATURE_CLASS "com/prisaza/dm/android/mapsdk/types/Feature"
#define COORD_CLASS "com/prisaza/dm/android/mapsdk/types/MapCoordinate"

/* ------------------------------------------------------------------------------------------ */
/* small containers                                                                            */
/* ------------------------------------------------------------------------------------------ */

static char *xstrdup(const char *s) {
  if (!s) return NULL;
  size_t n = strlen(s) + 1;
  char *r = malloc(n);
  if (r) memcpy(r, s, n);
  return r;
}

static void *xgrow(void *p, int *cap, int need, size_t elem) {
  if (need <= *cap) return p;
  int nc = *cap ? *cap * 2 : 8;
  while (nc < need) nc *= 2;
  void *np = realloc(p, (size_t)nc * elem);
  if (!np) return p;
  *cap = nc;
  return np;
}

typedef struct { int n, cap; long *v; } idset;

static int idset_has(const idset *s, long id) {
  for (int i = 0; i < s->n; i++) if (s->v[i] == id) return 1;
  return 0;
}
static void idset_add(idset *s, long id) {
  if (idset_has(s, id)) return;
  s->v = xgrow(s->v, &s->cap, s->n + 1, sizeof(long));
  if (s->n < s->cap) s->v[s->n++] = id;
}
static void idset_del(idset *s, long id) {
  for (int i = 0; i < s->n; i++) if (s->v[i] == id) { s->v[i] = s->v[--s->n]; return; }
}
static void idset_clear(idset *s) { free(s->v); s->v = NULL; s->n = s->cap = 0; }

/* key/value list; a NULL value means "removed" where that matters */
typedef struct { int n, cap; char **k; char **v; } kvlist;

static int kv_find(const kvlist *l, const char *k) {
  for (int i = 0; i < l->n; i++) if (strcmp(l->k[i], k) == 0) return i;
  return -1;
}
static void kv_set(kvlist *l, const char *k, const char *v) {
  if (!k) return;
  int i = kv_find(l, k);
  if (i >= 0) { free(l->v[i]); l->v[i] = xstrdup(v); return; }
  int c1 = l->cap, c2 = l->cap;
  l->k = xgrow(l->k, &c1, l->n + 1, sizeof(char *));
  l->v = xgrow(l->v, &c2, l->n + 1, sizeof(char *));
  l->cap = c1 < c2 ? c1 : c2;
  if (l->n >= l->cap) return;
  l->k[l->n] = xstrdup(k);
  l->v[l->n] = xstrdup(v);
  l->n++;
}
static void kv_del(kvlist *l, const char *k) {
  int i = kv_find(l, k);
  if (i < 0) return;
  free(l->k[i]); free(l->v[i]);
  l->k[i] = l->k[l->n - 1]; l->v[i] = l->v[l->n - 1];
  l->n--;
}
static void kv_clear(kvlist *l) {
  for (int i = 0; i < l->n; i++) { free(l->k[i]); free(l->v[i]); }
  free(l->k); free(l->v);
  memset(l, 0, sizeof(*l));
}

/* ------------------------------------------------------------------------------------------ */
/* engine state                                                                                */
/* ------------------------------------------------------------------------------------------ */

typedef struct {
  double tx, ty, tz;        /* look-at point, display coordinates */
  double distance;          /* metres from look-at to camera */
  double bearing;           /* degrees clockwise from north (display +y) */
  double tilt_low;          /* tilt (deg from vertical) at distance_low  = "tiltBottom" */
  double tilt_high;         /* tilt (deg from vertical) at distance_high = "tiltTop" */
  int easing;               /* MapCamera.CameraEasingMode ordinal, stored only */
  int perspective;          /* 1 perspective, 0 orthographic */
  int is3d;                 /* 0: always looks straight down */
} camera_t;

typedef struct { long feature_id; char *key; char *value; /* NULL = removed */ } attr_overlay;
typedef struct { char *layer; char *feature; char *style; } style_entry;

typedef struct {
  long id;
  double x, y, z;
  float accuracy_radius;
  int x_ray, body_visible;
  float colors_a[9], colors_b[9];
  float body_alpha, thickness, icon_width, icon_offset_x, icon_offset_y, icon_scale, depth;
  int icon_visible;
} spotlight_t;

enum { OBJ_LINE = 1, OBJ_ROUTING_LINE, OBJ_LOCATION_POINT, OBJ_POLYGON, OBJ_GEOJSON };

typedef struct {
  long id;
  int kind;
  char *type;
  double cx, cy, cz;        /* display */
  int level;
  double *pts;              /* display x,y,z triples */
  int npts;
  int nrings;
  int *ring_counts;         /* polygons: points per ring (first = exterior) */
  float zmin, zmax;
  kvlist attrs;             /* GeoJSON properties */
} cobj_t;

typedef struct { long handle; camera_t cam; int level; } mapstate_t;

static struct {
  pthread_mutex_t lock;
  int created, render_mode;
  int width, height;

  /* map */
  sqlite3 *db;
  char *paths[7];
  int loaded;
  double origin_lon, origin_lat, floor_height;
  int min_level, max_level, level;
  int has_bounds;
  double bmin_x, bmin_y, bmax_x, bmax_y;
  double dist_low, dist_high;
  int has_attr_table, has_floor_names;

  camera_t cam;

  /* gestures */
  int touching, touch_valid;
  double touch_gx, touch_gy;
  double rot_start_bearing, rot_start_angle;
  int tilting;

  /* runtime state */
  idset selected, highlighted;
  kvlist hidden;                 /* serial -> "1" */
  int n_overlay, cap_overlay;
  attr_overlay *overlay;
  kvlist globals;
  int n_styles, cap_styles;
  style_entry *styles;
  char *style_path, *style_cfg, *locale;
  int style_version, low_memory_count;

  int n_spot, cap_spot;
  spotlight_t *spots;
  long next_spot;

  int n_obj, cap_obj;
  cobj_t *objs;
  long next_obj;

  int n_states, cap_states;
  mapstate_t *states;
  long next_state;
} E;

static JavaVM *g_vm;
static int g_registered;
static jclass g_feature_cls, g_coord_cls, g_hashmap_cls;
static jmethodID g_feature_ctor, g_feature_null_ctor, g_coord_ctor, g_hashmap_ctor, g_hashmap_put;

static void lock(void) { pthread_mutex_lock(&E.lock); }
static void unlock(void) { pthread_mutex_unlock(&E.lock); }

static void init_defaults(void) {
  E.origin_lon = 0; E.origin_lat = 0; E.floor_height = 10.0;
  E.min_level = E.max_level = E.level = 0;
  E.dist_low = 50.0; E.dist_high = 1000.0;
  E.cam.tx = E.cam.ty = E.cam.tz = 0;
  E.cam.distance = 500.0; E.cam.bearing = 0;
  E.cam.tilt_low = 40.0; E.cam.tilt_high = 40.0;
  E.cam.easing = 0; E.cam.perspective = 1; E.cam.is3d = 1;
  if (!E.next_spot) E.next_spot = 1;
  if (!E.next_obj) E.next_obj = CUSTOM_ID_BASE;
  if (!E.next_state) E.next_state = 1;
}

__attribute__((constructor)) static void lib_init(void) {
  pthread_mutexattr_t a;
  pthread_mutexattr_init(&a);
  pthread_mutexattr_settype(&a, PTHREAD_MUTEX_RECURSIVE);
  pthread_mutex_init(&E.lock, &a);
  pthread_mutexattr_destroy(&a);
  init_defaults();
}

/* ------------------------------------------------------------------------------------------ */
/* JNI helpers                                                                                 */
/* ------------------------------------------------------------------------------------------ */

static char *jstr(JNIEnv *env, jstring s) {
  if (!s) return NULL;
  const char *c = (*env)->GetStringUTFChars(env, s, NULL);
  if (!c) return NULL;
  char *r = xstrdup(c);
  (*env)->ReleaseStringUTFChars(env, s, c);
  return r;
}

static void clear_exc(JNIEnv *env) {
  if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
}

/* Calls a (private) void method on the NativeAPIImpl instance. The engine lock must not be held. */
static void call_back(JNIEnv *env, jobject thiz, const char *name, const char *sig, ...) {
  if (!thiz || (*env)->ExceptionCheck(env)) return;
  jclass cls = (*env)->GetObjectClass(env, thiz);
  jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
  if (!m) { clear_exc(env); fprintf(stderr, "hdmmapcore: callback %s%s not found\n", name, sig); return; }
  va_list ap;
  va_start(ap, sig);
  (*env)->CallVoidMethodV(env, thiz, m, ap);
  va_end(ap);
  (void)(*env)->ExceptionCheck(env); /* an exception stays pending for the Java caller */
  (*env)->DeleteLocalRef(env, cls);
}

static void camera_changed(JNIEnv *env, jobject thiz) {
  call_back(env, thiz, "onCameraChanged", "()V");
}

static void set_native_pointer(JNIEnv *env, jobject obj) {
  if (!obj) return;
  jclass cls = (*env)->GetObjectClass(env, obj);
  jfieldID f = (*env)->GetFieldID(env, cls, "nativePointer", "J");
  if (!f) { clear_exc(env); return; }
  (*env)->SetLongField(env, obj, f, (jlong)(intptr_t)&E);
  (*env)->DeleteLocalRef(env, cls);
}

static jdoubleArray new_darray(JNIEnv *env, const double *v, int n) {
  jdoubleArray a = (*env)->NewDoubleArray(env, n);
  if (a && n > 0) (*env)->SetDoubleArrayRegion(env, a, 0, n, v);
  return a;
}

static jlongArray new_larray(JNIEnv *env, const long *v, int n) {
  jlongArray a = (*env)->NewLongArray(env, n);
  if (!a) return NULL;
  for (int i = 0; i < n; i++) {
    jlong x = (jlong)v[i];
    (*env)->SetLongArrayRegion(env, a, i, 1, &x);
  }
  return a;
}

/* Feature, MapCoordinate and HashMap classes, looked up once (global refs). */
static int ensure_feature_classes(JNIEnv *env) {
  if (g_feature_cls && g_coord_cls && g_hashmap_cls) return 1;
  jclass f = (*env)->FindClass(env, FEATURE_CLASS);
  if (!f) { clear_exc(env); return 0; }
  jclass c = (*env)->FindClass(env, COORD_CLASS);
  if (!c) { clear_exc(env); return 0; }
  jclass h = (*env)->FindClass(env, "java/util/HashMap");
  if (!h) { clear_exc(env); return 0; }
  g_feature_ctor = (*env)->GetMethodID(env, f, "<init>",
      "(L" COORD_CLASS ";JLjava/lang/String;Ljava/util/HashMap;)V");
  g_feature_null_ctor = (*env)->GetMethodID(env, f, "<init>", "(J)V");
  g_coord_ctor = (*env)->GetMethodID(env, c, "<init>", "(DDD)V");
  g_hashmap_ctor = (*env)->GetMethodID(env, h, "<init>", "()V");
  g_hashmap_put = (*env)->GetMethodID(env, h, "put",
      "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
  if (!g_feature_ctor || !g_feature_null_ctor || !g_coord_ctor || !g_hashmap_ctor || !g_hashmap_put) {
    clear_exc(env);
    return 0;
  }
  g_feature_cls = (*env)->NewGlobalRef(env, f);
  g_coord_cls = (*env)->NewGlobalRef(env, c);
  g_hashmap_cls = (*env)->NewGlobalRef(env, h);
  return 1;
}

/* ------------------------------------------------------------------------------------------ */
/* projection and camera geometry                                                              */
/* ------------------------------------------------------------------------------------------ */

static double deg2rad(double d) { return d * M_PI / 180.0; }
static double rad2deg(double r) { return r * 180.0 / M_PI; }
static double clampd(double v, double lo, double hi) { return v < lo ? lo : (v > hi ? hi : v); }
static double norm_bearing(double b) {
  b = fmod(b, 360.0);
  if (b < 0) b += 360.0;
  return b;
}

static double lon_scale(void) {
  double c = cos(deg2rad(E.origin_lat));
  if (fabs(c) < 1e-9) c = 1e-9;
  return deg2rad(1.0) * EARTH_RADIUS * c;
}

static void api_to_display(double lon, double lat, double *x, double *y) {
  *x = (lon - E.origin_lon) * lon_scale();
  *y = (lat - E.origin_lat) * deg2rad(1.0) * EARTH_RADIUS;
}

static void display_to_api(double x, double y, double *lon, double *lat) {
  *lon = E.origin_lon + x / lon_scale();
  *lat = E.origin_lat + y / (deg2rad(1.0) * EARTH_RADIUS);
}

typedef struct { double x, y, z; } vec3;

static double aspect(void) {
  if (E.width > 0 && E.height > 0) return (double)E.width / (double)E.height;
  return 1.0;
}
static double view_w(void) { return E.width > 0 ? E.width : 1000.0; }
static double view_h(void) { return E.height > 0 ? E.height : 1000.0; }

static double effective_tilt(const camera_t *c) {
  if (!c->is3d) return 0.0;
  double s = 0.0;
  if (E.dist_high > E.dist_low) s = clampd((c->distance - E.dist_low) / (E.dist_high - E.dist_low), 0, 1);
  return clampd(c->tilt_low + (c->tilt_high - c->tilt_low) * s, 0.0, MAX_TILT);
}

/* camera position C, forward f, right r, up u */
static void cam_basis(const camera_t *c, vec3 *C, vec3 *f, vec3 *r, vec3 *u) {
  double b = deg2rad(c->bearing), t = deg2rad(effective_tilt(c));
  double sb = sin(b), cb = cos(b), st = sin(t), ct = cos(t);
  f->x = sb * st; f->y = cb * st; f->z = -ct;
  r->x = cb; r->y = -sb; r->z = 0;
  u->x = sb * ct; u->y = cb * ct; u->z = st;
  C->x = c->tx - f->x * c->distance;
  C->y = c->ty - f->y * c->distance;
  C->z = c->tz - f->z * c->distance;
}

/* display point -> screen (x,y in 0..1, y up; z = depth in metres, < 0 behind the camera) */
static void display_to_screen(const camera_t *c, double px, double py, double pz, double out[3]) {
  vec3 C, f, r, u;
  cam_basis(c, &C, &f, &r, &u);
  double vx = px - C.x, vy = py - C.y, vz = pz - C.z;
  double xc = vx * r.x + vy * r.y + vz * r.z;
  double yc = vx * u.x + vy * u.y + vz * u.z;
  double zc = vx * f.x + vy * f.y + vz * f.z;
  double a = aspect();
  if (c->perspective) {
    if (zc <= 1e-9) { out[0] = -1; out[1] = -1; out[2] = zc <= 0 ? (zc == 0 ? -1e-9 : zc) : zc; return; }
    out[0] = 0.5 + 0.5 * xc / (zc * HALF_FOV_TAN * a);
    out[1] = 0.5 + 0.5 * yc / (zc * HALF_FOV_TAN);
  } else {
    double hh = c->distance * HALF_FOV_TAN;
    out[0] = 0.5 + 0.5 * xc / (hh * a);
    out[1] = 0.5 + 0.5 * yc / hh;
  }
  out[2] = zc;
}

/* screen pixel (y down) -> point on the plane z = plane_z; 0 if the ray misses it */
static int pixel_to_ground(const camera_t *c, double px, double py, double plane_z, double *gx, double *gy) {
  vec3 C, f, r, u, o, d;
  cam_basis(c, &C, &f, &r, &u);
  double nx = 2.0 * px / view_w() - 1.0;
  double ny = 1.0 - 2.0 * py / view_h();
  double a = aspect();
  if (c->perspective) {
    o = C;
    d.x = f.x + r.x * nx * HALF_FOV_TAN * a + u.x * ny * HALF_FOV_TAN;
    d.y = f.y + r.y * nx * HALF_FOV_TAN * a + u.y * ny * HALF_FOV_TAN;
    d.z = f.z + r.z * nx * HALF_FOV_TAN * a + u.z * ny * HALF_FOV_TAN;
  } else {
    double hh = c->distance * HALF_FOV_TAN;
    o.x = C.x + r.x * nx * hh * a + u.x * ny * hh;
    o.y = C.y + r.y * nx * hh * a + u.y * ny * hh;
    o.z = C.z + r.z * nx * hh * a + u.z * ny * hh;
    d = f;
  }
  if (fabs(d.z) < 1e-12) return 0;
  double s = (plane_z - o.z) / d.z;
  if (s < 0) return 0;
  *gx = o.x + d.x * s;
  *gy = o.y + d.y * s;
  return 1;
}

static double metres_per_pixel(const camera_t *c) {
  return 2.0 * c->distance * HALF_FOV_TAN / view_h();
}

/* distance at which a box of half extents (hw, hh) fits the view */
static double fit_distance(double hw, double hh) {
  double a = aspect();
  double need = hh;
  if (hw / a > need) need = hw / a;
  return clampd(need * 1.15 / HALF_FOV_TAN, MIN_DISTANCE, MAX_DISTANCE);
}

static double radius_distance(double radius) {
  return clampd(radius / HALF_FOV_TAN, MIN_DISTANCE, MAX_DISTANCE);
}

static double level_z(int level) { return level * E.floor_height; }

/* ------------------------------------------------------------------------------------------ */
/* database access                                                                             */
/* ------------------------------------------------------------------------------------------ */

static int table_exists(sqlite3 *db, const char *name) {
  sqlite3_stmt *st;
  int ok = 0;
  if (sqlite3_prepare_v2(db, "SELECT 1 FROM sqlite_master WHERE type IN ('table','view') AND name=?",
                         -1, &st, NULL) != SQLITE_OK) return 0;
  sqlite3_bind_text(st, 1, name, -1, SQLITE_TRANSIENT);
  if (sqlite3_step(st) == SQLITE_ROW) ok = 1;
  sqlite3_finalize(st);
  return ok;
}

typedef struct {
  long id;
  char *serial, *name, *type;
  int level;
  double x, y, z;          /* display */
} featrow;

static void featrow_free(featrow *f) { free(f->serial); free(f->name); free(f->type); memset(f, 0, sizeof(*f)); }

static char *col_text(sqlite3_stmt *st, int i) {
  if (sqlite3_column_type(st, i) == SQLITE_NULL) return NULL;
  return xstrdup((const char *)sqlite3_column_text(st, i));
}

static void read_featrow(sqlite3_stmt *st, featrow *f) {
  f->id = (long)sqlite3_column_int64(st, 0);
  f->serial = col_text(st, 1);
  f->name = col_text(st, 2);
  f->level = sqlite3_column_int(st, 3);
  f->x = sqlite3_column_double(st, 4);
  f->y = sqlite3_column_double(st, 5);
  f->z = sqlite3_column_type(st, 6) == SQLITE_NULL ? level_z(f->level) : sqlite3_column_double(st, 6);
  f->type = col_text(st, 7);
}

#define FEATURE_COLS "id, original_serial, name, level, x, y, z, type"

static int db_feature_by_id(long id, featrow *out) {
  if (!E.db) return 0;
  sqlite3_stmt *st;
  int ok = 0;
  if (sqlite3_prepare_v2(E.db, "SELECT " FEATURE_COLS " FROM features WHERE id=?", -1, &st, NULL) != SQLITE_OK)
    return 0;
  sqlite3_bind_int64(st, 1, id);
  if (sqlite3_step(st) == SQLITE_ROW) { read_featrow(st, out); ok = 1; }
  sqlite3_finalize(st);
  return ok;
}

static cobj_t *find_obj(long id) {
  for (int i = 0; i < E.n_obj; i++) if (E.objs[i].id == id) return &E.objs[i];
  return NULL;
}

static long feature_id_by_serial(const char *serial) {
  if (!serial) return 0;
  long id = 0;
  if (E.db) {
    sqlite3_stmt *st;
    if (sqlite3_prepare_v2(E.db, "SELECT id FROM features WHERE original_serial=? ORDER BY id LIMIT 1",
                           -1, &st, NULL) == SQLITE_OK) {
      sqlite3_bind_text(st, 1, serial, -1, SQLITE_TRANSIENT);
      if (sqlite3_step(st) == SQLITE_ROW) id = (long)sqlite3_column_int64(st, 0);
      sqlite3_finalize(st);
    }
  }
  if (id) return id;
  for (int i = 0; i < E.n_obj; i++) {
    if (E.objs[i].kind != OBJ_GEOJSON) continue;
    int k = kv_find(&E.objs[i].attrs, "original_serial");
    if (k >= 0 && E.objs[i].attrs.v[k] && strcmp(E.objs[i].attrs.v[k], serial) == 0) return E.objs[i].id;
  }
  return 0;
}

/* display position of a map feature or custom object; 0 if unknown */
static int feature_position(long id, double *x, double *y, double *z, int *level) {
  featrow f;
  if (id < CUSTOM_ID_BASE && db_feature_by_id(id, &f)) {
    *x = f.x; *y = f.y; *z = f.z;
    if (level) *level = f.level;
    featrow_free(&f);
    return 1;
  }
  cobj_t *o = find_obj(id);
  if (o) { *x = o->cx; *y = o->cy; *z = o->cz; if (level) *level = o->level; return 1; }
  return 0;
}

static const char *feature_serial_of(long id, char **owned) {
  *owned = NULL;
  featrow f;
  if (id < CUSTOM_ID_BASE && db_feature_by_id(id, &f)) {
    *owned = f.serial; f.serial = NULL;
    featrow_free(&f);
    return *owned;
  }
  cobj_t *o = find_obj(id);
  if (o) {
    int k = kv_find(&o->attrs, "original_serial");
    if (k >= 0) return o->attrs.v[k];
  }
  return NULL;
}

static int is_hidden(long id) {
  if (E.hidden.n == 0) return 0;
  char *owned;
  const char *s = feature_serial_of(id, &owned);
  int h = s && kv_find(&E.hidden, s) >= 0;
  free(owned);
  return h;
}

/* ------------------------------------------------------------------------------------------ */
/* map loading                                                                                 */
/* ------------------------------------------------------------------------------------------ */

static void clear_objects(void) {
  for (int i = 0; i < E.n_obj; i++) {
    free(E.objs[i].type); free(E.objs[i].pts); free(E.objs[i].ring_counts);
    kv_clear(&E.objs[i].attrs);
  }
  E.n_obj = 0;
}

static void clear_map_bound_state(void) {
  idset_clear(&E.selected);
  idset_clear(&E.highlighted);
  kv_clear(&E.hidden);
  for (int i = 0; i < E.n_overlay; i++) { free(E.overlay[i].key); free(E.overlay[i].value); }
  E.n_overlay = 0;
  for (int i = 0; i < E.n_styles; i++) { free(E.styles[i].layer); free(E.styles[i].feature); free(E.styles[i].style); }
  E.n_styles = 0;
  clear_objects();
  E.n_states = 0;
}

static void close_map(void) {
  if (E.db) sqlite3_close(E.db);
  E.db = NULL;
  E.loaded = 0;
}

static void minmax_query(const char *sql, int *have, double *a, double *b, double *c, double *d) {
  sqlite3_stmt *st;
  if (sqlite3_prepare_v2(E.db, sql, -1, &st, NULL) != SQLITE_OK) return;
  if (sqlite3_step(st) == SQLITE_ROW && sqlite3_column_type(st, 0) != SQLITE_NULL) {
    double v0 = sqlite3_column_double(st, 0), v1 = sqlite3_column_double(st, 1);
    double v2 = sqlite3_column_double(st, 2), v3 = sqlite3_column_double(st, 3);
    if (!*have) { *a = v0; *b = v1; *c = v2; *d = v3; *have = 1; }
    else {
      if (v0 < *a) *a = v0;
      if (v1 > *b) *b = v1;
      if (v2 < *c) *c = v2;
      if (v3 > *d) *d = v3;
    }
  }
  sqlite3_finalize(st);
}

/* Opens the map database and reads the map's frame. Returns 0 or an onFailLoad code:
 * 1 = no path / cannot open, 2 = not a map database (no readable `features` table). */
static int load_map(const char *path, int keep_state) {
  sqlite3 *db = NULL;
  if (!path || !*path) return 1;
  if (sqlite3_open_v2(path, &db, SQLITE_OPEN_READONLY | SQLITE_OPEN_FULLMUTEX, NULL) != SQLITE_OK) {
    if (db) sqlite3_close(db);
    return 1;
  }
  sqlite3_stmt *st;
  if (sqlite3_prepare_v2(db, "SELECT " FEATURE_COLS " FROM features LIMIT 1", -1, &st, NULL) != SQLITE_OK) {
    sqlite3_close(db);
    return 2;
  }
  int rc = sqlite3_step(st);
  sqlite3_finalize(st);
  if (rc != SQLITE_ROW && rc != SQLITE_DONE) { sqlite3_close(db); return 2; }

  close_map();
  E.db = db;
  if (!keep_state) clear_map_bound_state();

  /* map_info */
  double v_origin_lon = 0, v_origin_lat = 0, v_fh = 10.0;
  double v_dist = -1, v_bearing = 0, v_tl = 40.0, v_th = -1, v_dl = 50.0, v_dh = 1000.0;
  int v_level = 0, have_level = 0, v_3d = 1;
  if (table_exists(db, "map_info") &&
      sqlite3_prepare_v2(db, "SELECT key, value FROM map_info", -1, &st, NULL) == SQLITE_OK) {
    while (sqlite3_step(st) == SQLITE_ROW) {
      const char *k = (const char *)sqlite3_column_text(st, 0);
      if (!k || sqlite3_column_type(st, 1) == SQLITE_NULL) continue;
      double v = sqlite3_column_double(st, 1);
      if (!strcmp(k, "origin_lon")) v_origin_lon = v;
      else if (!strcmp(k, "origin_lat")) v_origin_lat = v;
      else if (!strcmp(k, "floor_height")) { if (v > 0) v_fh = v; }
      else if (!strcmp(k, "default_level")) { v_level = (int)v; have_level = 1; }
      else if (!strcmp(k, "camera_distance")) v_dist = v;
      else if (!strcmp(k, "camera_bearing")) v_bearing = v;
      else if (!strcmp(k, "camera_tilt_low")) v_tl = v;
      else if (!strcmp(k, "camera_tilt_high")) v_th = v;
      else if (!strcmp(k, "camera_distance_low")) v_dl = v;
      else if (!strcmp(k, "camera_distance_high")) v_dh = v;
      else if (!strcmp(k, "camera_3d")) v_3d = v != 0;
    }
    sqlite3_finalize(st);
  }
  E.origin_lon = v_origin_lon; E.origin_lat = v_origin_lat; E.floor_height = v_fh;
  E.dist_low = v_dl; E.dist_high = v_dh;
  E.has_attr_table = table_exists(db, "feature_attributes");
  E.has_floor_names = table_exists(db, "floor_names");
  int has_nodes = table_exists(db, "routing_nodes");

  /* levels */
  int have = 0;
  double lmin = 0, lmax = 0, dummy1 = 0, dummy2 = 0;
  minmax_query("SELECT min(level), max(level), 0, 0 FROM features", &have, &lmin, &lmax, &dummy1, &dummy2);
  if (has_nodes)
    minmax_query("SELECT min(floor), max(floor), 0, 0 FROM routing_nodes", &have, &lmin, &lmax, &dummy1, &dummy2);
  E.min_level = have ? (int)lmin : 0;
  E.max_level = have ? (int)lmax : 0;

  /* bounds */
  have = 0;
  double x0 = 0, x1 = 0, y0 = 0, y1 = 0;
  minmax_query("SELECT min(x), max(x), min(y), max(y) FROM features", &have, &x0, &x1, &y0, &y1);
  if (has_nodes) minmax_query("SELECT min(x), max(x), min(y), max(y) FROM routing_nodes", &have, &x0, &x1, &y0, &y1);
  E.has_bounds = have;
  E.bmin_x = x0; E.bmax_x = x1; E.bmin_y = y0; E.bmax_y = y1;

  if (!keep_state) {
    int lvl = have_level ? v_level : 0;
    E.level = (int)clampd(lvl, E.min_level, E.max_level);
    double hw = fmax((x1 - x0) * 0.5, 1.0), hh = fmax((y1 - y0) * 0.5, 1.0);
    E.cam.tx = (x0 + x1) * 0.5;
    E.cam.ty = (y0 + y1) * 0.5;
    E.cam.tz = level_z(E.level);
    E.cam.distance = v_dist > 0 ? clampd(v_dist, MIN_DISTANCE, MAX_DISTANCE) : (have ? fit_distance(hw, hh) : 500.0);
    E.cam.bearing = norm_bearing(v_bearing);
    E.cam.tilt_low = clampd(v_tl, 0, MAX_TILT);
    E.cam.tilt_high = clampd(v_th >= 0 ? v_th : v_tl, 0, MAX_TILT);
    E.cam.is3d = v_3d;
  } else {
    E.level = (int)clampd(E.level, E.min_level, E.max_level);
  }
  E.loaded = 1;
  return 0;
}

/* ------------------------------------------------------------------------------------------ */
/* lifecycle natives                                                                           */
/* ------------------------------------------------------------------------------------------ */

static int register_native_api(JNIEnv *env, jclass cls);

static void n_init_impl(JNIEnv *env, jclass cls) {
  if (!g_registered) register_native_api(env, cls);
  jfieldID f = (*env)->GetStaticFieldID(env, cls, "INSTANCE", "L" NATIVE_API_CLASS ";");
  if (!f) { clear_exc(env); return; }
  jobject inst = (*env)->GetStaticObjectField(env, cls, f);
  if (inst) {
    set_native_pointer(env, inst);
    (*env)->DeleteLocalRef(env, inst);
  }
}

JNIEXPORT void JNICALL Java_com_prisaza_dm_android_engine_NativeAPIImpl_nativeInit(JNIEnv *env, jclass cls) {
  n_init_impl(env, cls);
}

static void n_create(JNIEnv *env, jobject thiz, jint mode) {
  lock();
  E.created = 1;
  E.render_mode = mode;
  unlock();
  set_native_pointer(env, thiz);
}

static void n_set_data(JNIEnv *env, jobject thiz, jstring atlas, jstring cells, jstring font, jstring icons,
                       jstring database, jstring settings, jstring style) {
  jstring in[7] = {atlas, cells, font, icons, database, settings, style};
  char *s[7];
  for (int i = 0; i < 7; i++) s[i] = jstr(env, in[i]);
  lock();
  /* the same database again (engine re-created for the same map) keeps the runtime state */
  int same = E.loaded && E.paths[4] && s[4] && strcmp(E.paths[4], s[4]) == 0;
  int rc = load_map(s[4], same);
  if (rc == 0) {
    for (int i = 0; i < 7; i++) { free(E.paths[i]); E.paths[i] = s[i]; s[i] = NULL; }
    free(E.style_path);
    E.style_path = xstrdup(E.paths[6]);
  }
  unlock();
  for (int i = 0; i < 7; i++) free(s[i]);
  if (rc) call_back(env, thiz, "onFailLoad", "(I)V", (jint)rc);
  else call_back(env, thiz, "onFinishLoad", "()V");
}

static void n_reload_map(JNIEnv *env, jobject thiz) {
  lock();
  int rc = E.paths[4] ? load_map(E.paths[4], 1) : 1;
  unlock();
  if (rc == 0) camera_changed(env, thiz);
}

static void n_resize(JNIEnv *env, jobject thiz, jint w, jint h) {
  (void)env; (void)thiz;
  lock();
  E.width = w; E.height = h;
  unlock();
}

static jboolean n_render(JNIEnv *env, jobject thiz) { (void)env; (void)thiz; return JNI_FALSE; }

static void n_low_memory(JNIEnv *env, jobject thiz) {
  (void)env; (void)thiz;
  lock();
  E.low_memory_count++;
  if (E.db) sqlite3_db_release_memory(E.db);
  unlock();
}

static void n_destroy(JNIEnv *env, jobject thiz) {
  lock();
  close_map();
  E.created = 0;
  unlock();
  call_back(env, thiz, "onFinishDestroy", "()V");
}

/* ------------------------------------------------------------------------------------------ */
/* camera natives                                                                              */
/* ------------------------------------------------------------------------------------------ */

static void n_set_camera_values(JNIEnv *env, jobject thiz, jdouble d0, jdouble d1, jdouble d2, jdouble d3,
                                jdouble d4, jdouble d5, jdouble d6, jdouble d7, jdouble d8, jint i0,
                                jboolean perspective, jboolean animated) {
  (void)d8; (void)i0; (void)animated;
  lock();
  E.cam.tilt_high = clampd(d0, 0, MAX_TILT);
  E.cam.tilt_low = clampd(d1, 0, MAX_TILT);
  api_to_display(d2, d3, &E.cam.tx, &E.cam.ty);
  E.cam.tz = d4;
  if (d5 > 0) E.cam.distance = clampd(d5, MIN_DISTANCE, MAX_DISTANCE);
  E.cam.bearing = norm_bearing(d6);
  E.cam.easing = d7 >= 0 && d7 <= 10 ? (int)d7 : 0; /* MapCamera.CameraEasingMode has 11 values */
  E.cam.perspective = perspective ? 1 : 0;
  unlock();
  camera_changed(env, thiz);
}

static jdoubleArray n_get_camera_values(JNIEnv *env, jobject thiz) {
  (void)thiz;
  double v[9];
  lock();
  display_to_api(E.cam.tx, E.cam.ty, &v[0], &v[1]);
  v[2] = E.cam.tz;
  v[3] = E.cam.distance;
  v[4] = E.cam.bearing;
  v[5] = E.cam.tilt_low;
  v[6] = E.cam.tilt_high;
  v[7] = E.cam.easing;
  v[8] = E.cam.perspective ? 1.0 : 0.0;
  unlock();
  return new_darray(env, v, 9);
}

static void n_set_tilt_low(JNIEnv *env, jobject thiz, jdouble t) {
  lock(); E.cam.tilt_low = clampd(t, 0, MAX_TILT); unlock();
  camera_changed(env, thiz);
}

static void n_set_tilt_high(JNIEnv *env, jobject thiz, jdouble t) {
  lock(); E.cam.tilt_high = clampd(t, 0, MAX_TILT); unlock();
  camera_changed(env, thiz);
}

static void n_set_bearing(JNIEnv *env, jobject thiz, jdouble b) {
  lock(); E.cam.bearing = norm_bearing(b); unlock();
  camera_changed(env, thiz);
}

static void n_set_bearing_animated(JNIEnv *env, jobject thiz, jdouble b, jboolean animated) {
  (void)animated;
  n_set_bearing(env, thiz, b);
}

static void n_set_direction(JNIEnv *env, jobject thiz, jdouble b, jboolean animated) {
  (void)animated;
  n_set_bearing(env, thiz, b);
}

static void n_set_region(JNIEnv *env, jobject thiz, jdouble swLat, jdouble swLng, jdouble neLat, jdouble neLng,
                         jboolean animated) {
  (void)animated;
  lock();
  double x0, y0, x1, y1;
  api_to_display(swLng, swLat, &x0, &y0);
  api_to_display(neLng, neLat, &x1, &y1);
  E.cam.tx = (x0 + x1) * 0.5;
  E.cam.ty = (y0 + y1) * 0.5;
  E.cam.distance = fit_distance(fmax(fabs(x1 - x0) * 0.5, 0.5), fmax(fabs(y1 - y0) * 0.5, 0.5));
  unlock();
  camera_changed(env, thiz);
}

/* look-at in API coordinates; radius <= 0 keeps the distance */
static void move_api(double lon, double lat, double z, double radius, int set_bearing, double bearing) {
  api_to_display(lon, lat, &E.cam.tx, &E.cam.ty);
  E.cam.tz = z;
  if (radius > 0) E.cam.distance = radius_distance(radius);
  if (set_bearing) E.cam.bearing = norm_bearing(bearing);
}

static void n_move_to_position(JNIEnv *env, jobject thiz, jdouble x, jdouble y, jdouble z, jboolean animated) {
  (void)animated;
  lock(); move_api(x, y, z, 0, 0, 0); unlock();
  camera_changed(env, thiz);
}

static void n_move_to_position_radius(JNIEnv *env, jobject thiz, jdouble x, jdouble y, jdouble z, jdouble radius,
                                      jboolean animated) {
  (void)animated;
  lock(); move_api(x, y, z, radius, 0, 0); unlock();
  camera_changed(env, thiz);
}

static void n_move_to_coordinate_radius(JNIEnv *env, jobject thiz, jdouble lon, jdouble lat, jdouble radius,
                                        jboolean animated) {
  (void)animated;
  lock(); move_api(lon, lat, E.cam.tz, radius, 0, 0); unlock();
  camera_changed(env, thiz);
}

static void n_move_to_position_bearing(JNIEnv *env, jobject thiz, jdouble x, jdouble y, jdouble z, jdouble bearing,
                                       jboolean animated) {
  (void)animated;
  lock(); move_api(x, y, z, 0, 1, bearing); unlock();
  camera_changed(env, thiz);
}

/* moves the look-at to a set of features; returns 0 if none is known */
static int move_to_ids(const long *ids, int n, double radius, int zoom_in) {
  double x0 = 0, x1 = 0, y0 = 0, y1 = 0, zs = 0;
  int found = 0;
  for (int i = 0; i < n; i++) {
    double x, y, z;
    if (!feature_position(ids[i], &x, &y, &z, NULL)) continue;
    if (!found) { x0 = x1 = x; y0 = y1 = y; }
    else { x0 = fmin(x0, x); x1 = fmax(x1, x); y0 = fmin(y0, y); y1 = fmax(y1, y); }
    zs += z;
    found++;
  }
  if (!found) return 0;
  E.cam.tx = (x0 + x1) * 0.5;
  E.cam.ty = (y0 + y1) * 0.5;
  E.cam.tz = zs / found;
  if (radius > 0) E.cam.distance = radius_distance(radius);
  else if (found > 1) E.cam.distance = fit_distance(fmax((x1 - x0) * 0.5, 5.0), fmax((y1 - y0) * 0.5, 5.0));
  if (zoom_in) E.cam.distance = clampd(fmin(E.cam.distance, E.dist_low), MIN_DISTANCE, MAX_DISTANCE);
  return 1;
}

static void move_ids_and_notify(JNIEnv *env, jobject thiz, const long *ids, int n, double radius, int zoom_in) {
  lock();
  int moved = move_to_ids(ids, n, radius, zoom_in);
  unlock();
  if (moved) camera_changed(env, thiz);
}

static void n_move_to_feature(JNIEnv *env, jobject thiz, jlong id, jboolean animated) {
  (void)animated;
  long l = (long)id;
  move_ids_and_notify(env, thiz, &l, 1, 0, 0);
}

static void n_move_to_feature_radius(JNIEnv *env, jobject thiz, jlong id, jdouble radius, jboolean animated) {
  (void)animated;
  long l = (long)id;
  move_ids_and_notify(env, thiz, &l, 1, radius, 0);
}

static void n_zoom_in_to_feature_id(JNIEnv *env, jobject thiz, jlong id, jboolean animated) {
  (void)animated;
  long l = (long)id;
  move_ids_and_notify(env, thiz, &l, 1, 0, 1);
}

static void n_move_to_features(JNIEnv *env, jobject thiz, jlongArray arr, jboolean animated) {
  (void)animated;
  if (!arr) return;
  jsize n = (*env)->GetArrayLength(env, arr);
  if (n <= 0) return;
  jlong *v = (*env)->GetLongArrayElements(env, arr, NULL);
  long *ids = malloc(sizeof(long) * (size_t)n);
  for (int i = 0; i < n; i++) ids[i] = (long)v[i];
  (*env)->ReleaseLongArrayElements(env, arr, v, JNI_ABORT);
  move_ids_and_notify(env, thiz, ids, n, 0, 0);
  free(ids);
}

static void serial_move(JNIEnv *env, jobject thiz, jstring serial, int zoom_in) {
  char *s = jstr(env, serial);
  lock();
  long id = feature_id_by_serial(s);
  int moved = id ? move_to_ids(&id, 1, 0, zoom_in) : 0;
  unlock();
  free(s);
  if (moved) camera_changed(env, thiz);
}

static void n_move_to_feature_serial(JNIEnv *env, jobject thiz, jstring serial, jboolean animated) {
  (void)animated;
  serial_move(env, thiz, serial, 0);
}

static void n_zoom_in_to_feature_serial(JNIEnv *env, jobject thiz, jstring serial, jboolean animated) {
  (void)animated;
  serial_move(env, thiz, serial, 1);
}

static void n_move_to_features_serials(JNIEnv *env, jobject thiz, jobjectArray arr, jboolean animated) {
  (void)animated;
  if (!arr) return;
  jsize n = (*env)->GetArrayLength(env, arr);
  if (n <= 0) return;
  char **ss = calloc((size_t)n, sizeof(char *));
  for (int i = 0; i < n; i++) {
    jstring js = (jstring)(*env)->GetObjectArrayElement(env, arr, i);
    ss[i] = jstr(env, js);
    if (js) (*env)->DeleteLocalRef(env, js);
  }
  long *ids = malloc(sizeof(long) * (size_t)n);
  int k = 0;
  lock();
  for (int i = 0; i < n; i++) {
    long id = feature_id_by_serial(ss[i]);
    if (id) ids[k++] = id;
  }
  int moved = k ? move_to_ids(ids, k, 0, 0) : 0;
  unlock();
  for (int i = 0; i < n; i++) free(ss[i]);
  free(ss); free(ids);
  if (moved) camera_changed(env, thiz);
}

static void n_zoom_to_distance(JNIEnv *env, jobject thiz, jdouble d, jboolean animated) {
  (void)animated;
  if (!(d > 0)) return;
  lock(); E.cam.distance = clampd(d, MIN_DISTANCE, MAX_DISTANCE); unlock();
  camera_changed(env, thiz);
}

static jfloat n_get_distance(JNIEnv *env, jobject thiz) {
  (void)env; (void)thiz;
  lock(); double d = E.cam.distance; unlock();
  return (jfloat)d;
}

static void n_stop_animations(JNIEnv *env, jobject thiz) {
  (void)env; (void)thiz; /* every move is applied at once: there is never an animation running */
}

static void n_set_3d_mode(JNIEnv *env, jobject thiz, jboolean is3d, jboolean animated) {
  (void)animated;
  lock(); E.cam.is3d = is3d ? 1 : 0; unlock();
  camera_changed(env, thiz);
}

static jdoubleArray n_get_map_bounds_utm(JNIEnv *env, jobject thiz) {
  (void)thiz;
  double v[4] = {0, 0, 0, 0};
  lock();
  if (E.has_bounds) {
    v[0] = (E.bmin_x + E.bmax_x) * 0.5;
    v[1] = (E.bmin_y + E.bmax_y) * 0.5;
    v[2] = fmax((E.bmax_x - E.bmin_x) * 0.5, 1.0);
    v[3] = fmax((E.bmax_y - E.bmin_y) * 0.5, 1.0);
  }
  unlock();
  return new_darray(env, v, 4);
}

static jdoubleArray n_get_map_center(JNIEnv *env, jobject thiz) {
  (void)thiz;
  double v[2];
  lock();
  double cx = E.has_bounds ? (E.bmin_x + E.bmax_x) * 0.5 : 0;
  double cy = E.has_bounds ? (E.bmin_y + E.bmax_y) * 0.5 : 0;
  display_to_api(cx, cy, &v[0], &v[1]);
  unlock();
  return new_darray(env, v, 2);
}

/* ------------------------------------------------------------------------------------------ */
/* touch natives                                                                               */
/* ------------------------------------------------------------------------------------------ */

static void n_start_touch(JNIEnv *env, jobject thiz, jfloat x, jfloat y) {
  (void)env; (void)thiz;
  lock();
  E.touching = 1;
  E.touch_valid = pixel_to_ground(&E.cam, x, y, E.cam.tz, &E.touch_gx, &E.touch_gy);
  unlock();
}

static void n_stop_touch(JNIEnv *env, jobject thiz) {
  (void)env; (void)thiz;
  lock(); E.touching = 0; E.touch_valid = 0; unlock();
}

/* keeps the ground point grabbed in startTouch under the finger */
static void n_handle_move_touch(JNIEnv *env, jobject thiz, jfloat x, jfloat y) {
  lock();
  int changed = 0;
  double gx, gy;
  if (E.touching && E.touch_valid && pixel_to_ground(&E.cam, x, y, E.cam.tz, &gx, &gy)) {
    E.cam.tx += E.touch_gx - gx;
    E.cam.ty += E.touch_gy - gy;
    changed = 1;
  } else if (E.touching && !E.touch_valid) {
    E.touch_valid = pixel_to_ground(&E.cam, x, y, E.cam.tz, &E.touch_gx, &E.touch_gy);
  }
  unlock();
  if (changed) camera_changed(env, thiz);
}

static void n_handle_start_scale(JNIEnv *env, jobject thiz, jfloat f) {
  (void)env; (void)thiz; (void)f;
}

/* f: scale factor since the previous scale event (> 1 = fingers apart = zoom in) */
static void n_handle_scale(JNIEnv *env, jobject thiz, jfloat f) {
  if (!(f > 0)) return;
  lock(); E.cam.distance = clampd(E.cam.distance / f, MIN_DISTANCE, MAX_DISTANCE); unlock();
  camera_changed(env, thiz);
}

static void n_handle_stop_scale(JNIEnv *env, jobject thiz) { (void)env; (void)thiz; }

/* angles in radians; handleRotate gets the rotation since the gesture began */
static void n_handle_rotate_start(JNIEnv *env, jobject thiz, jfloat a) {
  (void)env; (void)thiz;
  lock();
  E.rot_start_bearing = E.cam.bearing;
  E.rot_start_angle = a;
  unlock();
}

static void n_handle_rotate(JNIEnv *env, jobject thiz, jfloat a) {
  lock();
  E.cam.bearing = norm_bearing(E.rot_start_bearing + rad2deg(a - E.rot_start_angle));
  unlock();
  camera_changed(env, thiz);
}

static void n_start_tilt(JNIEnv *env, jobject thiz, jfloat d) {
  (void)env; (void)thiz; (void)d;
  lock(); E.tilting = 1; unlock();
}

/* d: degrees to add to the tilt (both ends of the tilt range move together) */
static void n_move_tilt(JNIEnv *env, jobject thiz, jfloat d) {
  lock();
  E.cam.tilt_low = clampd(E.cam.tilt_low + d, 0, MAX_TILT);
  E.cam.tilt_high = clampd(E.cam.tilt_high + d, 0, MAX_TILT);
  unlock();
  camera_changed(env, thiz);
}

/* features under a screen pixel on the current level, nearest first */
static int hit_test(double px, double py, long **ids_out, double coord_out[3]) {
  double plane = level_z(E.level), gx, gy;
  if (!pixel_to_ground(&E.cam, px, py, plane, &gx, &gy)) { gx = E.cam.tx; gy = E.cam.ty; }
  display_to_api(gx, gy, &coord_out[0], &coord_out[1]);
  coord_out[2] = plane;

  double tol = fmax(TAP_TOLERANCE_PX * metres_per_pixel(&E.cam), 1.0);
  int n = 0, cap = 0;
  long *ids = NULL;
  double *dist = NULL;
  int dcap = 0;
  if (E.db) {
    sqlite3_stmt *st;
    if (sqlite3_prepare_v2(E.db,
            "SELECT id, x, y FROM features WHERE level=? AND x BETWEEN ? AND ? AND y BETWEEN ? AND ?",
            -1, &st, NULL) == SQLITE_OK) {
      sqlite3_bind_int(st, 1, E.level);
      sqlite3_bind_double(st, 2, gx - tol);
      sqlite3_bind_double(st, 3, gx + tol);
      sqlite3_bind_double(st, 4, gy - tol);
      sqlite3_bind_double(st, 5, gy + tol);
      while (sqlite3_step(st) == SQLITE_ROW) {
        double d = hypot(sqlite3_column_double(st, 1) - gx, sqlite3_column_double(st, 2) - gy);
        if (d > tol) continue;
        ids = xgrow(ids, &cap, n + 1, sizeof(long));
        dist = xgrow(dist, &dcap, n + 1, sizeof(double));
        ids[n] = (long)sqlite3_column_int64(st, 0);
        dist[n] = d;
        n++;
      }
      sqlite3_finalize(st);
    }
  }
  for (int i = 0; i < E.n_obj; i++) {
    cobj_t *o = &E.objs[i];
    if (o->kind != OBJ_GEOJSON || o->level != E.level) continue;
    double d = hypot(o->cx - gx, o->cy - gy);
    int inside = 0;
    if (o->nrings > 0 && o->ring_counts[0] >= 3) { /* point in exterior ring */
      int m = o->ring_counts[0];
      for (int a = 0, b = m - 1; a < m; b = a++) {
        double ax = o->pts[a * 3], ay = o->pts[a * 3 + 1], bx = o->pts[b * 3], by = o->pts[b * 3 + 1];
        if (((ay > gy) != (by > gy)) && (gx < (bx - ax) * (gy - ay) / (by - ay) + ax)) inside = !inside;
      }
    }
    if (!inside && d > tol) continue;
    ids = xgrow(ids, &cap, n + 1, sizeof(long));
    dist = xgrow(dist, &dcap, n + 1, sizeof(double));
    ids[n] = o->id;
    dist[n] = inside ? 0 : d;
    n++;
  }
  /* drop hidden features, then sort by distance (insertion sort: few hits) */
  int k = 0;
  for (int i = 0; i < n; i++) if (!is_hidden(ids[i])) { ids[k] = ids[i]; dist[k] = dist[i]; k++; }
  n = k;
  for (int i = 1; i < n; i++) {
    long id = ids[i]; double d = dist[i]; int j = i - 1;
    while (j >= 0 && dist[j] > d) { ids[j + 1] = ids[j]; dist[j + 1] = dist[j]; j--; }
    ids[j + 1] = id; dist[j + 1] = d;
  }
  free(dist);
  *ids_out = ids;
  return n;
}

static void report_tap(JNIEnv *env, jobject thiz, float x, float y, const char *method) {
  long *ids = NULL;
  double coord[3];
  lock();
  int n = hit_test(x, y, &ids, coord);
  unlock();
  jlongArray jids = new_larray(env, ids, n);
  jdoubleArray jc = new_darray(env, coord, 3);
  free(ids);
  if (jids && jc) call_back(env, thiz, method, "([J[D)V", jids, jc);
}

static void n_handle_single_tap(JNIEnv *env, jobject thiz, jfloat x, jfloat y) {
  report_tap(env, thiz, x, y, "onSingleTap");
}

static void n_handle_long_press(JNIEnv *env, jobject thiz, jfloat x, jfloat y) {
  report_tap(env, thiz, x, y, "onLongPress");
}

/* zooms in by two, towards the tapped point */
static void n_handle_double_tap(JNIEnv *env, jobject thiz, jfloat x, jfloat y) {
  lock();
  double gx, gy;
  if (pixel_to_ground(&E.cam, x, y, E.cam.tz, &gx, &gy)) {
    E.cam.tx += (gx - E.cam.tx) * 0.5;
    E.cam.ty += (gy - E.cam.ty) * 0.5;
  }
  E.cam.distance = clampd(E.cam.distance * 0.5, MIN_DISTANCE, MAX_DISTANCE);
  unlock();
  camera_changed(env, thiz);
}

/* ------------------------------------------------------------------------------------------ */
/* projection natives (in/out arrays of x,y,z triples)                                         */
/* ------------------------------------------------------------------------------------------ */

static int triple_count(JNIEnv *env, jdoubleArray a, jint n) {
  if (!a || n <= 0) return 0;
  jsize len = (*env)->GetArrayLength(env, a);
  return n * 3 <= len ? n : len / 3;
}

static void n_api_to_display(JNIEnv *env, jobject thiz, jdoubleArray a, jint n) {
  (void)thiz;
  int m = triple_count(env, a, n);
  if (!m) return;
  jdouble *v = (*env)->GetDoubleArrayElements(env, a, NULL);
  lock();
  for (int i = 0; i < m; i++) api_to_display(v[i * 3], v[i * 3 + 1], &v[i * 3], &v[i * 3 + 1]);
  unlock();
  (*env)->ReleaseDoubleArrayElements(env, a, v, 0);
}

static void n_display_to_api(JNIEnv *env, jobject thiz, jdoubleArray a, jint n) {
  (void)thiz;
  int m = triple_count(env, a, n);
  if (!m) return;
  jdouble *v = (*env)->GetDoubleArrayElements(env, a, NULL);
  lock();
  for (int i = 0; i < m; i++) display_to_api(v[i * 3], v[i * 3 + 1], &v[i * 3], &v[i * 3 + 1]);
  unlock();
  (*env)->ReleaseDoubleArrayElements(env, a, v, 0);
}

/* input: API coordinates (lon, lat, z metres); output: screen x,y in 0..1 (y up), z depth */
static void n_project_to_screen(JNIEnv *env, jobject thiz, jdoubleArray a, jint n) {
  (void)thiz;
  int m = triple_count(env, a, n);
  if (!m) return;
  jdouble *v = (*env)->GetDoubleArrayElements(env, a, NULL);
  lock();
  for (int i = 0; i < m; i++) {
    double x, y, out[3];
    api_to_display(v[i * 3], v[i * 3 + 1], &x, &y);
    display_to_screen(&E.cam, x, y, v[i * 3 + 2], out);
    v[i * 3] = out[0]; v[i * 3 + 1] = out[1]; v[i * 3 + 2] = out[2];
  }
  unlock();
  (*env)->ReleaseDoubleArrayElements(env, a, v, 0);
}

/* ------------------------------------------------------------------------------------------ */
/* levels                                                                                      */
/* ------------------------------------------------------------------------------------------ */

static jint n_get_level(JNIEnv *env, jobject thiz) {
  (void)env; (void)thiz;
  lock(); int l = E.level; unlock();
  return l;
}

static void n_set_level(JNIEnv *env, jobject thiz, jint level) {
  lock();
  int l = level;
  if (E.loaded) l = (int)clampd(level, E.min_level, E.max_level);
  int changed = l != E.level || E.cam.tz != level_z(l);
  E.level = l;
  E.cam.tz = level_z(l);
  unlock();
  if (changed) camera_changed(env, thiz);
}

static jint n_get_min_level(JNIEnv *env, jobject thiz) {
  (void)env; (void)thiz;
  lock(); int l = E.min_level; unlock();
  return l;
}

static jint n_get_max_level(JNIEnv *env, jobject thiz) {
  (void)env; (void)thiz;
  lock(); int l = E.max_level; unlock();
  return l;
}

static jfloat n_floor_height(JNIEnv *env, jobject thiz) {
  (void)env; (void)thiz;
  lock(); double h = E.floor_height; unlock();
  return (jfloat)h;
}

static jstring n_get_floor_name(JNIEnv *env, jobject thiz, jfloat level, jstring language) {
  (void)thiz;
  char *lang = jstr(env, language);
  char *name = NULL;
  lock();
  if (!lang && E.locale) lang = xstrdup(E.locale);
  if (E.db && E.has_floor_names) {
    sqlite3_stmt *st;
    if (sqlite3_prepare_v2(E.db,
            "SELECT name FROM floor_names WHERE level=?1 AND name IS NOT NULL ORDER BY "
            "CASE WHEN language=?2 THEN 0 WHEN lower(substr(language,1,2))=lower(substr(?2,1,2)) THEN 1 "
            "WHEN language IS NULL OR language='' THEN 2 ELSE 3 END LIMIT 1",
            -1, &st, NULL) == SQLITE_OK) {
      sqlite3_bind_int(st, 1, (int)lroundf(level));
      if (lang) sqlite3_bind_text(st, 2, lang, -1, SQLITE_TRANSIENT);
      else sqlite3_bind_null(st, 2);
      if (sqlite3_step(st) == SQLITE_ROW) name = col_text(st, 0);
      sqlite3_finalize(st);
    }
  }
  unlock();
  free(lang);
  jstring r = name ? (*env)->NewStringUTF(env, name) : NULL;
  free(name);
  return r;
}

static void n_set_label_locale(JNIEnv *env, jobject thiz, jstring locale) {
  (void)thiz;
  char *l = jstr(env, locale);
  lock(); free(E.locale); E.locale = l; unlock();
}

/* ------------------------------------------------------------------------------------------ */
/* feature queries                                                                             */
/* ------------------------------------------------------------------------------------------ */

static jlong n_feature_id_by_serial(JNIEnv *env, jobject thiz, jstring serial) {
  (void)thiz;
  char *s = jstr(env, serial);
  lock(); long id = feature_id_by_serial(s); unlock();
  free(s);
  return (jlong)id;
}

static jdoubleArray n_feature_coordinate(JNIEnv *env, jobject thiz, jlong id) {
  (void)thiz;
  double v[3] = {0, 0, 0}, x, y, z;
  lock();
  if (feature_position((long)id, &x, &y, &z, NULL)) {
    display_to_api(x, y, &v[0], &v[1]);
    v[2] = z;
  }
  unlock();
  return new_darray(env, v, 3);
}

static void put_attr(JNIEnv *env, jobject map, const char *k, const char *v) {
  if (!k || !v) return;
  jstring jk = (*env)->NewStringUTF(env, k);
  jstring jv = (*env)->NewStringUTF(env, v);
  if (jk && jv) {
    jobject old = (*env)->CallObjectMethod(env, map, g_hashmap_put, jk, jv);
    if ((*env)->ExceptionCheck(env)) old = NULL; /* left pending for the Java caller */
    if (old) (*env)->DeleteLocalRef(env, old);
  }
  if (jk) (*env)->DeleteLocalRef(env, jk);
  if (jv) (*env)->DeleteLocalRef(env, jv);
}

/* Builds a Feature (centre in API coordinates, z in metres). Never returns NULL unless the JVM
 * throws. Caller holds the lock (only constructors and HashMap.put run in Java). */
static jobject make_feature(JNIEnv *env, long id) {
  if (!ensure_feature_classes(env)) return NULL;
  featrow f;
  memset(&f, 0, sizeof(f));
  kvlist attrs;
  memset(&attrs, 0, sizeof(attrs));
  int found = 0;
  const char *type = NULL;
  double x = 0, y = 0, z = 0;

  if (id < CUSTOM_ID_BASE && db_feature_by_id(id, &f)) {
    found = 1;
    x = f.x; y = f.y; z = f.z;
    type = f.type;
    if (E.has_attr_table) {
      sqlite3_stmt *st;
      if (sqlite3_prepare_v2(E.db, "SELECT key, value FROM feature_attributes WHERE feature_id=? ORDER BY rowid",
                             -1, &st, NULL) == SQLITE_OK) {
        sqlite3_bind_int64(st, 1, id);
        while (sqlite3_step(st) == SQLITE_ROW) {
          const char *k = (const char *)sqlite3_column_text(st, 0);
          const char *v = (const char *)sqlite3_column_text(st, 1);
          if (k && v) kv_set(&attrs, k, v);
        }
        sqlite3_finalize(st);
      }
    }
    char lv[32];
    snprintf(lv, sizeof(lv), "%d", f.level);
    if (f.name) kv_set(&attrs, "name", f.name);
    if (f.serial) kv_set(&attrs, "original_serial", f.serial);
    kv_set(&attrs, "level", lv);
  } else {
    cobj_t *o = find_obj(id);
    if (o) {
      found = 1;
      x = o->cx; y = o->cy; z = o->cz;
      type = o->type;
      for (int i = 0; i < o->attrs.n; i++) kv_set(&attrs, o->attrs.k[i], o->attrs.v[i]);
      char lv[32];
      snprintf(lv, sizeof(lv), "%d", o->level);
      kv_set(&attrs, "level", lv);
    }
  }
  jobject result = NULL;
  if (!found) {
    result = (*env)->NewObject(env, g_feature_cls, g_feature_null_ctor, (jlong)id);
  } else {
    for (int i = 0; i < E.n_overlay; i++) {
      if (E.overlay[i].feature_id != id) continue;
      if (E.overlay[i].value) kv_set(&attrs, E.overlay[i].key, E.overlay[i].value);
      else kv_del(&attrs, E.overlay[i].key);
    }
    double lon, lat;
    display_to_api(x, y, &lon, &lat);
    jobject center = (*env)->NewObject(env, g_coord_cls, g_coord_ctor, lon, lat, z);
    jobject map = (*env)->NewObject(env, g_hashmap_cls, g_hashmap_ctor);
    if (center && map) {
      for (int i = 0; i < attrs.n && !(*env)->ExceptionCheck(env); i++) put_attr(env, map, attrs.k[i], attrs.v[i]);
      jstring jt = (*env)->ExceptionCheck(env) ? NULL : (*env)->NewStringUTF(env, type ? type : "Null");
      if (jt) result = (*env)->NewObject(env, g_feature_cls, g_feature_ctor, center, (jlong)id, jt, map);
      if (jt) (*env)->DeleteLocalRef(env, jt);
    }
    if (center) (*env)->DeleteLocalRef(env, center);
    if (map) (*env)->DeleteLocalRef(env, map);
  }
  kv_clear(&attrs);
  featrow_free(&f);
  return result;
}

static jobject n_feature_with_id(JNIEnv *env, jobject thiz, jlong id) {
  (void)thiz;
  lock();
  jobject r = make_feature(env, (long)id);
  unlock();
  return r;
}

static jlongArray n_feature_ids_with_sql(JNIEnv *env, jobject thiz, jstring where) {
  (void)thiz;
  char *w = jstr(env, where);
  long *ids = NULL;
  int n = 0, cap = 0;
  lock();
  if (E.db) {
    size_t len = (w ? strlen(w) : 0) + 64;
    char *sql = malloc(len);
    if (w && *w) snprintf(sql, len, "SELECT id FROM features WHERE %s", w);
    else snprintf(sql, len, "SELECT id FROM features");
    sqlite3_stmt *st;
    if (sqlite3_prepare_v2(E.db, sql, -1, &st, NULL) == SQLITE_OK) {
      while (sqlite3_step(st) == SQLITE_ROW) {
        ids = xgrow(ids, &cap, n + 1, sizeof(long));
        ids[n++] = (long)sqlite3_column_int64(st, 0);
      }
      sqlite3_finalize(st);
    } else {
      fprintf(stderr, "hdmmapcore: getFeatureIdsWithSql: %s\n", sqlite3_errmsg(E.db));
    }
    free(sql);
  }
  unlock();
  free(w);
  jlongArray r = new_larray(env, ids, n);
  free(ids);
  return r;
}

/* ------------------------------------------------------------------------------------------ */
/* feature state: select, highlight, show/hide, attributes, styles                             */
/* ------------------------------------------------------------------------------------------ */

static void n_select(JNIEnv *env, jobject thiz, jlong id) {
  (void)env; (void)thiz;
  lock(); if (id > 0) idset_add(&E.selected, (long)id); unlock();
}
static void n_deselect(JNIEnv *env, jobject thiz, jlong id) {
  (void)env; (void)thiz;
  lock(); idset_del(&E.selected, (long)id); unlock();
}
static void n_highlight(JNIEnv *env, jobject thiz, jlong id) {
  (void)env; (void)thiz;
  lock(); if (id > 0) idset_add(&E.highlighted, (long)id); unlock();
}
static void n_unhighlight(JNIEnv *env, jobject thiz, jlong id) {
  (void)env; (void)thiz;
  lock(); idset_del(&E.highlighted, (long)id); unlock();
}

static void n_show_feature(JNIEnv *env, jobject thiz, jstring serial, jboolean animated) {
  (void)thiz; (void)animated;
  char *s = jstr(env, serial);
  lock(); if (s) kv_del(&E.hidden, s); unlock();
  free(s);
}

static void n_hide_feature(JNIEnv *env, jobject thiz, jstring serial, jboolean animated) {
  (void)thiz; (void)animated;
  char *s = jstr(env, serial);
  lock(); if (s) kv_set(&E.hidden, s, "1"); unlock();
  free(s);
}

/* target: comma/space separated feature ids, or original serials */
static int resolve_targets(const char *target, long **out) {
  *out = NULL;
  if (!target) return 0;
  int n = 0, cap = 0;
  long *ids = NULL;
  char *copy = xstrdup(target), *save = NULL;
  for (char *tok = strtok_r(copy, ", \t;", &save); tok; tok = strtok_r(NULL, ", \t;", &save)) {
    char *end;
    long id = strtol(tok, &end, 10);
    if (*end != 0 || end == tok) id = feature_id_by_serial(tok);
    else if (!find_obj(id)) {
      featrow f;
      if (db_feature_by_id(id, &f)) featrow_free(&f);
      else { long by_serial = feature_id_by_serial(tok); if (by_serial) id = by_serial; }
    }
    if (id == 0) continue;
    ids = xgrow(ids, &cap, n + 1, sizeof(long));
    ids[n++] = id;
  }
  free(copy);
  *out = ids;
  return n;
}

static void overlay_put(long id, const char *key, const char *value) {
  for (int i = 0; i < E.n_overlay; i++) {
    if (E.overlay[i].feature_id == id && strcmp(E.overlay[i].key, key) == 0) {
      free(E.overlay[i].value);
      E.overlay[i].value = xstrdup(value);
      return;
    }
  }
  E.overlay = xgrow(E.overlay, &E.cap_overlay, E.n_overlay + 1, sizeof(attr_overlay));
  if (E.n_overlay >= E.cap_overlay) return;
  E.overlay[E.n_overlay].feature_id = id;
  E.overlay[E.n_overlay].key = xstrdup(key);
  E.overlay[E.n_overlay].value = xstrdup(value);
  E.n_overlay++;
}

static void set_attr_common(JNIEnv *env, jstring target, const char *key, const char *value) {
  char *t = jstr(env, target);
  if (!key) { free(t); return; }
  lock();
  long *ids;
  int n = resolve_targets(t, &ids);
  for (int i = 0; i < n; i++) overlay_put(ids[i], key, value);
  unlock();
  free(ids);
  free(t);
}

static void n_set_attr_sss(JNIEnv *env, jobject thiz, jstring t, jstring k, jstring v) {
  (void)thiz;
  char *key = jstr(env, k), *val = jstr(env, v);
  if (val) set_attr_common(env, t, key, val);
  free(key); free(val);
}
static void n_set_attr_ssj(JNIEnv *env, jobject thiz, jstring t, jstring k, jlong v) {
  (void)thiz;
  char *key = jstr(env, k), val[32];
  snprintf(val, sizeof(val), "%lld", (long long)v);
  set_attr_common(env, t, key, val);
  free(key);
}
static void n_set_attr_ssjz(JNIEnv *env, jobject thiz, jstring t, jstring k, jlong v, jboolean redraw) {
  (void)redraw;
  n_set_attr_ssj(env, thiz, t, k, v);
}
static void n_set_attr_sssz(JNIEnv *env, jobject thiz, jstring t, jstring k, jstring v, jboolean redraw) {
  (void)redraw;
  n_set_attr_sss(env, thiz, t, k, v);
}
static void n_remove_attr_ss(JNIEnv *env, jobject thiz, jstring t, jstring k) {
  (void)thiz;
  char *key = jstr(env, k);
  char *tt = jstr(env, t);
  if (key) {
    lock();
    long *ids;
    int n = resolve_targets(tt, &ids);
    for (int i = 0; i < n; i++) overlay_put(ids[i], key, NULL);
    unlock();
    free(ids);
  }
  free(tt); free(key);
}
static void n_remove_attr_sj(JNIEnv *env, jobject thiz, jstring t, jlong k) {
  (void)thiz;
  char key[32];
  snprintf(key, sizeof(key), "%lld", (long long)k);
  char *tt = jstr(env, t);
  lock();
  long *ids;
  int n = resolve_targets(tt, &ids);
  for (int i = 0; i < n; i++) overlay_put(ids[i], key, NULL);
  unlock();
  free(ids); free(tt);
}
static void n_remove_attr_sjz(JNIEnv *env, jobject thiz, jstring t, jlong k, jboolean redraw) {
  (void)redraw;
  n_remove_attr_sj(env, thiz, t, k);
}
static void n_remove_attr_ssz(JNIEnv *env, jobject thiz, jstring t, jstring k, jboolean redraw) {
  (void)redraw;
  n_remove_attr_ss(env, thiz, t, k);
}

static void n_set_global_attr(JNIEnv *env, jobject thiz, jstring k, jstring v, jboolean redraw) {
  (void)thiz; (void)redraw;
  char *key = jstr(env, k), *val = jstr(env, v);
  lock(); if (key) kv_set(&E.globals, key, val); unlock();
  free(key); free(val);
}

static void n_remove_global_attr(JNIEnv *env, jobject thiz, jstring k, jboolean redraw) {
  (void)thiz; (void)redraw;
  char *key = jstr(env, k);
  lock(); if (key) kv_del(&E.globals, key); unlock();
  free(key);
}

static void n_set_feature_style(JNIEnv *env, jobject thiz, jstring layer, jstring feature, jstring style,
                                jboolean redraw) {
  (void)thiz; (void)redraw;
  char *l = jstr(env, layer), *f = jstr(env, feature), *s = jstr(env, style);
  lock();
  int i;
  for (i = 0; i < E.n_styles; i++) {
    style_entry *e = &E.styles[i];
    if (((!e->layer && !l) || (e->layer && l && !strcmp(e->layer, l))) &&
        ((!e->feature && !f) || (e->feature && f && !strcmp(e->feature, f)))) break;
  }
  if (i < E.n_styles) {
    free(E.styles[i].style); E.styles[i].style = s; s = NULL;
  } else {
    E.styles = xgrow(E.styles, &E.cap_styles, E.n_styles + 1, sizeof(style_entry));
    if (E.n_styles < E.cap_styles) {
      E.styles[E.n_styles].layer = l; E.styles[E.n_styles].feature = f; E.styles[E.n_styles].style = s;
      E.n_styles++;
      l = f = s = NULL;
    }
  }
  unlock();
  free(l); free(f); free(s);
}

static void n_update_style(JNIEnv *env, jobject thiz) {
  (void)env; (void)thiz;
  lock(); E.style_version++; unlock();
}

static void n_set_style(JNIEnv *env, jobject thiz, jstring path) {
  (void)thiz;
  char *p = jstr(env, path);
  lock(); free(E.style_path); E.style_path = p; free(E.style_cfg); E.style_cfg = NULL; E.style_version++; unlock();
}

static void n_set_style_cfg(JNIEnv *env, jobject thiz, jstring path, jstring cfg) {
  (void)thiz;
  char *p = jstr(env, path), *c = jstr(env, cfg);
  lock(); free(E.style_path); E.style_path = p; free(E.style_cfg); E.style_cfg = c; E.style_version++; unlock();
}

/* ------------------------------------------------------------------------------------------ */
/* map states                                                                                  */
/* ------------------------------------------------------------------------------------------ */

static jlong n_save_map_state(JNIEnv *env, jobject thiz) {
  (void)env; (void)thiz;
  lock();
  E.states = xgrow(E.states, &E.cap_states, E.n_states + 1, sizeof(mapstate_t));
  long h = 0;
  if (E.n_states < E.cap_states) {
    h = E.next_state++;
    E.states[E.n_states].handle = h;
    E.states[E.n_states].cam = E.cam;
    E.states[E.n_states].level = E.level;
    E.n_states++;
  }
  unlock();
  return (jlong)h;
}

static void n_load_map_state(JNIEnv *env, jobject thiz, jlong h) {
  int found = 0;
  lock();
  for (int i = 0; i < E.n_states; i++) {
    if (E.states[i].handle != (long)h) continue;
    E.cam = E.states[i].cam;
    E.level = E.loaded ? (int)clampd(E.states[i].level, E.min_level, E.max_level) : E.states[i].level;
    found = 1;
    break;
  }
  unlock();
  if (found) camera_changed(env, thiz);
}

static void n_erase_map_state(JNIEnv *env, jobject thiz, jlong h) {
  (void)env; (void)thiz;
  lock();
  for (int i = 0; i < E.n_states; i++) {
    if (E.states[i].handle != (long)h) continue;
    E.states[i] = E.states[--E.n_states];
    break;
  }
  unlock();
}

/* ------------------------------------------------------------------------------------------ */
/* spotlights                                                                                  */
/* ------------------------------------------------------------------------------------------ */

static spotlight_t *find_spot(long id) {
  for (int i = 0; i < E.n_spot; i++) if (E.spots[i].id == id) return &E.spots[i];
  return NULL;
}

/* display coordinates */
static jint n_add_spotlight(JNIEnv *env, jobject thiz, jdouble x, jdouble y, jdouble z) {
  (void)env; (void)thiz;
  lock();
  E.spots = xgrow(E.spots, &E.cap_spot, E.n_spot + 1, sizeof(spotlight_t));
  long id = 0;
  if (E.n_spot < E.cap_spot) {
    spotlight_t *s = &E.spots[E.n_spot++];
    memset(s, 0, sizeof(*s));
    id = E.next_spot++;
    s->id = id; s->x = x; s->y = y; s->z = z;
  }
  unlock();
  return (jint)id;
}

static void n_update_spot_coord(JNIEnv *env, jobject thiz, jlong id, jdouble x, jdouble y, jdouble z,
                                jboolean animated) {
  (void)env; (void)thiz; (void)animated;
  lock();
  spotlight_t *s = find_spot((long)id);
  if (s) { s->x = x; s->y = y; s->z = z; }
  unlock();
}

static void n_update_spot_radius(JNIEnv *env, jobject thiz, jlong id, jfloat r, jboolean animated) {
  (void)env; (void)thiz; (void)animated;
  lock();
  spotlight_t *s = find_spot((long)id);
  if (s) s->accuracy_radius = r;
  unlock();
}

static void n_update_spot_attrs(JNIEnv *env, jobject thiz, jlong id, jboolean xray, jfloatArray a, jfloat alpha,
                                jfloatArray b, jfloat thickness, jfloat icon_width, jboolean icon_visible,
                                jfloat ox, jfloat oy, jfloat scale, jfloat depth) {
  (void)thiz;
  float ca[9] = {0}, cb[9] = {0};
  if (a) { jsize n = (*env)->GetArrayLength(env, a); (*env)->GetFloatArrayRegion(env, a, 0, n < 9 ? n : 9, ca); }
  if (b) { jsize n = (*env)->GetArrayLength(env, b); (*env)->GetFloatArrayRegion(env, b, 0, n < 9 ? n : 9, cb); }
  lock();
  spotlight_t *s = find_spot((long)id);
  if (s) {
    s->x_ray = xray ? 1 : 0;
    memcpy(s->colors_a, ca, sizeof(ca));
    memcpy(s->colors_b, cb, sizeof(cb));
    s->body_alpha = alpha; s->thickness = thickness; s->icon_width = icon_width;
    s->icon_visible = icon_visible ? 1 : 0;
    s->icon_offset_x = ox; s->icon_offset_y = oy; s->icon_scale = scale; s->depth = depth;
  }
  unlock();
}

static void n_remove_spotlight(JNIEnv *env, jobject thiz, jlong id) {
  (void)env; (void)thiz;
  lock();
  for (int i = 0; i < E.n_spot; i++) if (E.spots[i].id == (long)id) { E.spots[i] = E.spots[--E.n_spot]; break; }
  unlock();
}

/* ------------------------------------------------------------------------------------------ */
/* custom objects                                                                              */
/* ------------------------------------------------------------------------------------------ */

/* caller holds the lock; returned pointer valid until the next add */
static cobj_t *new_obj(int kind, const char *type) {
  E.objs = xgrow(E.objs, &E.cap_obj, E.n_obj + 1, sizeof(cobj_t));
  if (E.n_obj >= E.cap_obj) return NULL;
  cobj_t *o = &E.objs[E.n_obj++];
  memset(o, 0, sizeof(*o));
  o->id = E.next_obj++;
  o->kind = kind;
  o->type = xstrdup(type);
  return o;
}

static void obj_centre_from_pts(cobj_t *o) {
  if (o->npts <= 0) return;
  double sx = 0, sy = 0, sz = 0;
  for (int i = 0; i < o->npts; i++) { sx += o->pts[i * 3]; sy += o->pts[i * 3 + 1]; sz += o->pts[i * 3 + 2]; }
  o->cx = sx / o->npts; o->cy = sy / o->npts; o->cz = sz / o->npts;
  o->level = (int)floor(o->cz / E.floor_height + 1e-9);
}

static jint add_line(JNIEnv *env, jdoubleArray pts, jint n, jstring type, int kind) {
  char *t = jstr(env, type);
  int m = triple_count(env, pts, n);
  double *buf = m ? malloc(sizeof(double) * 3 * (size_t)m) : NULL;
  if (m) (*env)->GetDoubleArrayRegion(env, pts, 0, m * 3, buf);
  lock();
  cobj_t *o = new_obj(kind, t);
  long id = 0;
  if (o) {
    o->pts = buf; buf = NULL;
    o->npts = m;
    obj_centre_from_pts(o);
    id = o->id;
  }
  unlock();
  free(buf); free(t);
  return (jint)id;
}

static jint n_add_custom_line(JNIEnv *env, jobject thiz, jdoubleArray pts, jint n, jstring type) {
  (void)thiz;
  return add_line(env, pts, n, type, OBJ_LINE);
}

static jint n_add_routing_line(JNIEnv *env, jobject thiz, jdoubleArray pts, jint n, jstring type) {
  (void)thiz;
  return add_line(env, pts, n, type, OBJ_ROUTING_LINE);
}

static jint n_create_location_point(JNIEnv *env, jobject thiz, jdouble x, jdouble y, jdouble z, jstring type) {
  (void)thiz;
  char *t = jstr(env, type);
  lock();
  cobj_t *o = new_obj(OBJ_LOCATION_POINT, t);
  long id = 0;
  if (o) {
    o->pts = malloc(sizeof(double) * 3);
    if (o->pts) { o->pts[0] = x; o->pts[1] = y; o->pts[2] = z; o->npts = 1; }
    o->cx = x; o->cy = y; o->cz = z;
    o->level = (int)floor(z / E.floor_height + 1e-9);
    id = o->id;
  }
  unlock();
  free(t);
  return (jint)id;
}

static jlong n_create_polygon(JNIEnv *env, jobject thiz, jint rings, jintArray counts, jdoubleArray xy,
                              jstring type, jfloat zmin, jfloat zmax) {
  (void)thiz;
  char *t = jstr(env, type);
  int nr = rings > 0 && counts ? rings : 0;
  if (counts && nr > (*env)->GetArrayLength(env, counts)) nr = (*env)->GetArrayLength(env, counts);
  int *rc = nr ? malloc(sizeof(int) * (size_t)nr) : NULL;
  int total = 0;
  if (nr) {
    (*env)->GetIntArrayRegion(env, counts, 0, nr, (jint *)rc);
    for (int i = 0; i < nr; i++) { if (rc[i] < 0) rc[i] = 0; total += rc[i]; }
  }
  int avail = xy ? (*env)->GetArrayLength(env, xy) / 2 : 0;
  if (total > avail) total = avail;
  double *flat = total ? malloc(sizeof(double) * 2 * (size_t)total) : NULL;
  if (total) (*env)->GetDoubleArrayRegion(env, xy, 0, total * 2, flat);
  lock();
  cobj_t *o = new_obj(OBJ_POLYGON, t);
  long id = 0;
  if (o) {
    o->nrings = nr; o->ring_counts = rc; rc = NULL;
    o->zmin = zmin; o->zmax = zmax;
    o->pts = total ? malloc(sizeof(double) * 3 * (size_t)total) : NULL;
    o->npts = o->pts ? total : 0;
    for (int i = 0; i < o->npts; i++) { o->pts[i * 3] = flat[i * 2]; o->pts[i * 3 + 1] = flat[i * 2 + 1]; o->pts[i * 3 + 2] = zmin; }
    /* centre: bounding box of the exterior ring (as PolygonFeature does) */
    int ext = nr ? (o->ring_counts[0] < o->npts ? o->ring_counts[0] : o->npts) : 0;
    if (ext > 0) {
      double x0 = o->pts[0], x1 = x0, y0 = o->pts[1], y1 = y0;
      for (int i = 1; i < ext; i++) {
        x0 = fmin(x0, o->pts[i * 3]); x1 = fmax(x1, o->pts[i * 3]);
        y0 = fmin(y0, o->pts[i * 3 + 1]); y1 = fmax(y1, o->pts[i * 3 + 1]);
      }
      o->cx = (x0 + x1) * 0.5; o->cy = (y0 + y1) * 0.5;
    }
    o->cz = zmin;
    o->level = (int)floor(zmin / E.floor_height + 1e-9);
    id = o->id;
  }
  unlock();
  free(rc); free(flat); free(t);
  return (jlong)id;
}

static void n_remove_custom_object(JNIEnv *env, jobject thiz, jlong id) {
  (void)env; (void)thiz;
  lock();
  for (int i = 0; i < E.n_obj; i++) {
    if (E.objs[i].id != (long)id) continue;
    free(E.objs[i].type); free(E.objs[i].pts); free(E.objs[i].ring_counts);
    kv_clear(&E.objs[i].attrs);
    E.objs[i] = E.objs[--E.n_obj];
    break;
  }
  idset_del(&E.selected, (long)id);
  idset_del(&E.highlighted, (long)id);
  unlock();
}

/* --- minimal JSON reader for GeoJSON ------------------------------------------------------ */

enum { J_NULL, J_BOOL, J_NUM, J_STR, J_ARR, J_OBJ };
typedef struct jv {
  int t;
  double num;
  char *str;
  int n, cap;
  struct jv **items;
  char **keys;
} jv;

static void jv_free(jv *v) {
  if (!v) return;
  free(v->str);
  for (int i = 0; i < v->n; i++) { jv_free(v->items[i]); if (v->keys) free(v->keys[i]); }
  free(v->items); free(v->keys);
  free(v);
}

static void jskip(const char **p) { while (**p && isspace((unsigned char)**p)) (*p)++; }

static void utf8_put(char **o, unsigned cp) {
  if (cp < 0x80) *(*o)++ = (char)cp;
  else if (cp < 0x800) { *(*o)++ = (char)(0xC0 | (cp >> 6)); *(*o)++ = (char)(0x80 | (cp & 0x3F)); }
  else if (cp < 0x10000) {
    *(*o)++ = (char)(0xE0 | (cp >> 12)); *(*o)++ = (char)(0x80 | ((cp >> 6) & 0x3F));
    *(*o)++ = (char)(0x80 | (cp & 0x3F));
  } else {
    *(*o)++ = (char)(0xF0 | (cp >> 18)); *(*o)++ = (char)(0x80 | ((cp >> 12) & 0x3F));
    *(*o)++ = (char)(0x80 | ((cp >> 6) & 0x3F)); *(*o)++ = (char)(0x80 | (cp & 0x3F));
  }
}

static char *jparse_string(const char **p) {
  if (**p != '"') return NULL;
  (*p)++;
  const char *s = *p;
  size_t len = 0;
  while (s[len] && s[len] != '"') { if (s[len] == '\\' && s[len + 1]) len++; len++; }
  char *out = malloc(len * 2 + 8), *o = out;
  if (!out) return NULL;
  while (**p && **p != '"') {
    char c = *(*p)++;
    if (c != '\\') { *o++ = c; continue; }
    c = *(*p)++;
    switch (c) {
      case 'n': *o++ = '\n'; break;
      case 't': *o++ = '\t'; break;
      case 'r': *o++ = '\r'; break;
      case 'b': *o++ = '\b'; break;
      case 'f': *o++ = '\f'; break;
      case 'u': {
        unsigned cp = 0;
        for (int i = 0; i < 4 && isxdigit((unsigned char)**p); i++, (*p)++)
          cp = cp * 16 + (unsigned)(isdigit((unsigned char)**p) ? **p - '0' : (tolower((unsigned char)**p) - 'a' + 10));
        if (cp >= 0xD800 && cp < 0xDC00 && (*p)[0] == '\\' && (*p)[1] == 'u') {
          unsigned lo = 0;
          const char *q = *p + 2;
          int i;
          for (i = 0; i < 4 && isxdigit((unsigned char)q[i]); i++)
            lo = lo * 16 + (unsigned)(isdigit((unsigned char)q[i]) ? q[i] - '0' : (tolower((unsigned char)q[i]) - 'a' + 10));
          if (i == 4 && lo >= 0xDC00 && lo < 0xE000) { cp = 0x10000 + ((cp - 0xD800) << 10) + (lo - 0xDC00); *p = q + 4; }
        }
        utf8_put(&o, cp);
        break;
      }
      case 0: (*p)--; break;
      default: *o++ = c;
    }
  }
  *o = 0;
  if (**p == '"') (*p)++;
  return out;
}

static jv *jparse(const char **p, int depth) {
  jskip(p);
  if (depth > 64 || !**p) return NULL;
  jv *v = calloc(1, sizeof(jv));
  if (!v) return NULL;
  char c = **p;
  if (c == '{' || c == '[') {
    v->t = c == '{' ? J_OBJ : J_ARR;
    (*p)++;
    jskip(p);
    if (**p == (c == '{' ? '}' : ']')) { (*p)++; return v; }
    for (;;) {
      char *key = NULL;
      jskip(p);
      if (v->t == J_OBJ) {
        key = jparse_string(p);
        if (!key) { jv_free(v); return NULL; }
        jskip(p);
        if (**p != ':') { free(key); jv_free(v); return NULL; }
        (*p)++;
      }
      jv *item = jparse(p, depth + 1);
      if (!item) { free(key); jv_free(v); return NULL; }
      int c1 = v->cap, c2 = v->cap;
      v->items = xgrow(v->items, &c1, v->n + 1, sizeof(jv *));
      if (v->t == J_OBJ) v->keys = xgrow(v->keys, &c2, v->n + 1, sizeof(char *));
      else c2 = c1;
      v->cap = c1 < c2 ? c1 : c2;
      if (v->n >= v->cap) { free(key); jv_free(item); jv_free(v); return NULL; }
      v->items[v->n] = item;
      if (v->keys) v->keys[v->n] = key;
      v->n++;
      jskip(p);
      if (**p == ',') { (*p)++; continue; }
      if (**p == (c == '{' ? '}' : ']')) { (*p)++; return v; }
      jv_free(v);
      return NULL;
    }
  }
  if (c == '"') { v->t = J_STR; v->str = jparse_string(p); if (!v->str) { jv_free(v); return NULL; } return v; }
  if (!strncmp(*p, "true", 4)) { v->t = J_BOOL; v->num = 1; *p += 4; return v; }
  if (!strncmp(*p, "false", 5)) { v->t = J_BOOL; v->num = 0; *p += 5; return v; }
  if (!strncmp(*p, "null", 4)) { v->t = J_NULL; *p += 4; return v; }
  char *end;
  v->num = strtod(*p, &end);
  if (end == *p) { jv_free(v); return NULL; }
  v->t = J_NUM;
  *p = end;
  return v;
}

static jv *jget(const jv *o, const char *key) {
  if (!o || o->t != J_OBJ) return NULL;
  for (int i = 0; i < o->n; i++) if (o->keys[i] && !strcmp(o->keys[i], key)) return o->items[i];
  return NULL;
}

static int is_position(const jv *a) {
  return a && a->t == J_ARR && a->n >= 2 && a->items[0]->t == J_NUM && a->items[1]->t == J_NUM;
}

typedef struct { double *v; int n, cap; int ext_n; int ext_done; } posbuf;

/* collects positions (lon,lat,z); the first ring met is remembered as exterior ring */
static void collect_positions(const jv *c, posbuf *b, double default_z, int depth) {
  if (!c || c->t != J_ARR || depth > 8) return;
  if (is_position(c)) {
    int need = (b->n + 1) * 3;
    int cap3 = b->cap;
    b->v = xgrow(b->v, &cap3, need, sizeof(double));
    b->cap = cap3;
    if (need > b->cap) return;
    b->v[b->n * 3] = c->items[0]->num;
    b->v[b->n * 3 + 1] = c->items[1]->num;
    b->v[b->n * 3 + 2] = c->n >= 3 && c->items[2]->t == J_NUM ? c->items[2]->num : default_z;
    b->n++;
    return;
  }
  int ring = c->n > 0 && is_position(c->items[0]);
  for (int i = 0; i < c->n; i++) collect_positions(c->items[i], b, default_z, depth + 1);
  if (ring && !b->ext_done) { b->ext_n = b->n; b->ext_done = 1; }
}

static char *jv_to_text(const jv *v) {
  char buf[64];
  switch (v->t) {
    case J_STR: return xstrdup(v->str);
    case J_BOOL: return xstrdup(v->num ? "true" : "false");
    case J_NUM:
      if (v->num == floor(v->num) && fabs(v->num) < 1e15) snprintf(buf, sizeof(buf), "%.0f", v->num);
      else snprintf(buf, sizeof(buf), "%.17g", v->num);
      return xstrdup(buf);
    default: return NULL;
  }
}

/* caller holds the lock */
static long add_geojson_feature(const jv *feat) {
  const jv *geom = jget(feat, "geometry");
  const jv *props = jget(feat, "properties");
  if (!geom && jget(feat, "coordinates")) geom = feat; /* bare geometry */
  int level = 0;
  const jv *lv = jget(props, "level");
  if (lv && lv->t == J_NUM) level = (int)lv->num;
  else if (lv && lv->t == J_STR && lv->str) level = atoi(lv->str);
  const jv *ty = jget(props, "type");
  const jv *gty = jget(geom, "type");
  const char *type = ty && ty->t == J_STR ? ty->str : (gty && gty->t == J_STR ? gty->str : "Feature");

  posbuf b;
  memset(&b, 0, sizeof(b));
  collect_positions(jget(geom, "coordinates"), &b, level_z(level), 0);
  const jv *geoms = jget(geom, "geometries");
  if (geoms && geoms->t == J_ARR)
    for (int i = 0; i < geoms->n; i++) collect_positions(jget(geoms->items[i], "coordinates"), &b, level_z(level), 0);

  cobj_t *o = new_obj(OBJ_GEOJSON, type);
  if (!o) { free(b.v); return 0; }
  o->level = level;
  o->cz = level_z(level);
  if (b.n > 0) {
    o->pts = b.v;
    o->npts = b.n;
    for (int i = 0; i < b.n; i++) api_to_display(b.v[i * 3], b.v[i * 3 + 1], &b.v[i * 3], &b.v[i * 3 + 1]);
    int polygon = gty && gty->t == J_STR && (!strcmp(gty->str, "Polygon") || !strcmp(gty->str, "MultiPolygon"));
    int ext = polygon && b.ext_done ? b.ext_n : 0;
    if (ext >= 3) {
      o->nrings = 1;
      o->ring_counts = malloc(sizeof(int));
      if (o->ring_counts) o->ring_counts[0] = ext; else o->nrings = 0;
      /* centre of the exterior ring's bounding box */
      double x0 = b.v[0], x1 = x0, y0 = b.v[1], y1 = y0;
      for (int i = 1; i < ext; i++) {
        x0 = fmin(x0, b.v[i * 3]); x1 = fmax(x1, b.v[i * 3]);
        y0 = fmin(y0, b.v[i * 3 + 1]); y1 = fmax(y1, b.v[i * 3 + 1]);
      }
      o->cx = (x0 + x1) * 0.5; o->cy = (y0 + y1) * 0.5;
    } else {
      double sx = 0, sy = 0;
      for (int i = 0; i < b.n; i++) { sx += b.v[i * 3]; sy += b.v[i * 3 + 1]; }
      o->cx = sx / b.n; o->cy = sy / b.n;
    }
    o->cz = b.v[2];
  } else {
    free(b.v);
  }
  if (props && props->t == J_OBJ) {
    for (int i = 0; i < props->n; i++) {
      char *t = jv_to_text(props->items[i]);
      if (t) kv_set(&o->attrs, props->keys[i], t);
      free(t);
    }
  }
  const jv *fid = jget(feat, "id");
  if (fid && !jget(props, "original_serial")) {
    char *t = jv_to_text(fid);
    if (t) kv_set(&o->attrs, "original_serial", t);
    free(t);
  }
  return o->id;
}

static jlongArray n_add_features_from(JNIEnv *env, jobject thiz, jstring path) {
  (void)thiz;
  char *p = jstr(env, path);
  long *ids = NULL;
  int n = 0, cap = 0;
  char *text = NULL;
  FILE *fp = p ? fopen(p, "rb") : NULL;
  if (fp) {
    if (fseek(fp, 0, SEEK_END) == 0) {
      long len = ftell(fp);
      if (len >= 0 && fseek(fp, 0, SEEK_SET) == 0) {
        text = malloc((size_t)len + 1);
        if (text) { size_t r = fread(text, 1, (size_t)len, fp); text[r] = 0; }
      }
    }
    fclose(fp);
  }
  if (text) {
    const char *cur = text;
    if ((unsigned char)cur[0] == 0xEF && (unsigned char)cur[1] == 0xBB && (unsigned char)cur[2] == 0xBF) cur += 3;
    jv *root = jparse(&cur, 0);
    if (root) {
      lock();
      const jv *features = jget(root, "features");
      if (features && features->t == J_ARR) {
        for (int i = 0; i < features->n; i++) {
          long id = add_geojson_feature(features->items[i]);
          if (!id) continue;
          ids = xgrow(ids, &cap, n + 1, sizeof(long));
          ids[n++] = id;
        }
      } else if (root->t == J_OBJ && (jget(root, "geometry") || jget(root, "coordinates"))) {
        long id = add_geojson_feature(root);
        if (id) { ids = xgrow(ids, &cap, 1, sizeof(long)); ids[n++] = id; }
      }
      unlock();
      jv_free(root);
    } else {
      fprintf(stderr, "hdmmapcore: addFeaturesFrom: %s is not valid JSON\n", p);
    }
  }
  free(text); free(p);
  jlongArray r = new_larray(env, ids, n);
  free(ids);
  return r;
}

/* ------------------------------------------------------------------------------------------ */
/* registration of NativeAPIImpl natives                                                       */
/* ------------------------------------------------------------------------------------------ */

#define S "Ljava/lang/String;"
static const JNINativeMethod native_api_methods[] = {
  {"nativeInit", "()V", (void *)n_init_impl},
  {"nativeSetCameraValues", "(DDDDDDDDDIZZ)V", (void *)n_set_camera_values},
  {"nativeSetCameraTiltLow", "(D)V", (void *)n_set_tilt_low},
  {"nativeSetCameraTiltHigh", "(D)V", (void *)n_set_tilt_high},
  {"nativeSetBearing", "(D)V", (void *)n_set_bearing},
  {"nativeSetBearingAnimated", "(DZ)V", (void *)n_set_bearing_animated},
  {"nativeSetData", "(" S S S S S S S ")V", (void *)n_set_data},
  {"nativeGetCameraValues", "()[D", (void *)n_get_camera_values},
  {"nativeSetRegion", "(DDDDZ)V", (void *)n_set_region},
  {"nativeResize", "(II)V", (void *)n_resize},
  {"nativeRender", "()Z", (void *)n_render},
  {"nativeCreate", "(I)V", (void *)n_create},
  {"nativeLowMemory", "()V", (void *)n_low_memory},
  {"nativeDestroy", "()V", (void *)n_destroy},
  {"nativeHandleRotate", "(F)V", (void *)n_handle_rotate},
  {"nativeHandleRotateStart", "(F)V", (void *)n_handle_rotate_start},
  {"nativeHandleMoveTouch", "(FF)V", (void *)n_handle_move_touch},
  {"nativeHandleLongPressTap", "(FF)V", (void *)n_handle_long_press},
  {"nativeHandleStopScale", "()V", (void *)n_handle_stop_scale},
  {"nativeStartTouch", "(FF)V", (void *)n_start_touch},
  {"nativeStopTouch", "()V", (void *)n_stop_touch},
  {"nativeHandleStartScale", "(F)V", (void *)n_handle_start_scale},
  {"nativeHandleScale", "(F)V", (void *)n_handle_scale},
  {"nativeHandleDoubleTap", "(FF)V", (void *)n_handle_double_tap},
  {"nativeHandleSingleTap", "(FF)V", (void *)n_handle_single_tap},
  {"projectionApiToDisplayNative", "([DI)V", (void *)n_api_to_display},
  {"projectionDisplayToApiNative", "([DI)V", (void *)n_display_to_api},
  {"projectCoordinateToScreenPointsNative", "([DI)V", (void *)n_project_to_screen},
  {"nativeMoveTilt", "(F)V", (void *)n_move_tilt},
  {"nativeStartTilt", "(F)V", (void *)n_start_tilt},
  {"nativeReloadMap", "()V", (void *)n_reload_map},
  {"nativeSetMapLabelLocale", "(" S ")V", (void *)n_set_label_locale},
  {"moveToPositionWithBearingNative", "(DDDDZ)V", (void *)n_move_to_position_bearing},
  {"nativeGetMapBoundsUTM", "()[D", (void *)n_get_map_bounds_utm},
  {"nativeGetMapCenter", "()[D", (void *)n_get_map_center},
  {"nativeGetFeatureIdFromOriginalSerial", "(" S ")J", (void *)n_feature_id_by_serial},
  {"nativeGetLocalizedFloorName", "(F" S ")" S, (void *)n_get_floor_name},
  {"nativeGetFeatureCoordinateById", "(J)[D", (void *)n_feature_coordinate},
  {"nativeGetFeatureWithId", "(J)L" FEATURE_CLASS ";", (void *)n_feature_with_id},
  {"nativeGetFeatureIdsWithSql", "(" S ")[J", (void *)n_feature_ids_with_sql},
  {"nativeAddSpotlight", "(DDD)I", (void *)n_add_spotlight},
  {"nativeUpdateSpotlightCoordinate", "(JDDDZ)V", (void *)n_update_spot_coord},
  {"nativeUpdateSpotlightAccuracyRadius", "(JFZ)V", (void *)n_update_spot_radius},
  {"nativeUpdateSpotlightAttributes", "(JZ[FF[FFFZFFFF)V", (void *)n_update_spot_attrs},
  {"nativeRemoveSpotlight", "(J)V", (void *)n_remove_spotlight},
  {"nativeSetFeatureAttribute", "(" S S S ")V", (void *)n_set_attr_sss},
  {"nativeSetFeatureAttribute", "(" S S "J)V", (void *)n_set_attr_ssj},
  {"nativeSetFeatureAttribute", "(" S S "JZ)V", (void *)n_set_attr_ssjz},
  {"nativeSetFeatureAttribute", "(" S S S "Z)V", (void *)n_set_attr_sssz},
  {"getLevelNative", "()I", (void *)n_get_level},
  {"setLevelNative", "(I)V", (void *)n_set_level},
  {"nativeRemoveFeatureAttribute", "(" S S ")V", (void *)n_remove_attr_ss},
  {"nativeRemoveFeatureAttribute", "(" S "J)V", (void *)n_remove_attr_sj},
  {"nativeRemoveFeatureAttribute", "(" S "JZ)V", (void *)n_remove_attr_sjz},
  {"nativeRemoveFeatureAttribute", "(" S S "Z)V", (void *)n_remove_attr_ssz},
  {"nativeUpdateStyle", "()V", (void *)n_update_style},
  {"nativeSetStyle", "(" S ")V", (void *)n_set_style},
  {"nativeSetStyle", "(" S S ")V", (void *)n_set_style_cfg},
  {"removeCustomObjectNative", "(J)V", (void *)n_remove_custom_object},
  {"nativeCreatePolygonFeature", "(I[I[D" S "FF)J", (void *)n_create_polygon},
  {"nativeAddFeaturesFrom", "(" S ")[J", (void *)n_add_features_from},
  {"nativeGetMinimumLevel", "()I", (void *)n_get_min_level},
  {"nativeGetMaximumLevel", "()I", (void *)n_get_max_level},
  {"addCustomLineNative", "([DI" S ")I", (void *)n_add_custom_line},
  {"addRoutingLineNative", "([DI" S ")I", (void *)n_add_routing_line},
  {"createLocationPointNative", "(DDD" S ")I", (void *)n_create_location_point},
  {"set3DModeNative", "(ZZ)V", (void *)n_set_3d_mode},
  {"nativeMapFloorHeight", "()F", (void *)n_floor_height},
  {"setDirectionNative", "(DZ)V", (void *)n_set_direction},
  {"moveToCoordinateWithRadiusNative", "(DDDZ)V", (void *)n_move_to_coordinate_radius},
  {"moveToPositionWithRadiusNative", "(DDDDZ)V", (void *)n_move_to_position_radius},
  {"moveToPositionNative", "(DDDZ)V", (void *)n_move_to_position},
  {"nativeUnHighlightFeature", "(J)V", (void *)n_unhighlight},
  {"nativeHighlightFeature", "(J)V", (void *)n_highlight},
  {"nativeDeselectFeature", "(J)V", (void *)n_deselect},
  {"selectFeatureNative", "(J)V", (void *)n_select},
  {"nativeStopAllCameraAnimations", "()V", (void *)n_stop_animations},
  {"nativeGetDistance", "()F", (void *)n_get_distance},
  {"nativeZoomToDistance", "(DZ)V", (void *)n_zoom_to_distance},
  {"moveToFeatureWithRadiusNative", "(JDZ)V", (void *)n_move_to_feature_radius},
  {"zoomInToFeatureWithOriginalSerialNative", "(" S "Z)V", (void *)n_zoom_in_to_feature_serial},
  {"zoomInToFeatureWithIdNative", "(JZ)V", (void *)n_zoom_in_to_feature_id},
  {"moveToFeaturesSerialsNative", "([" S "Z)V", (void *)n_move_to_features_serials},
  {"moveToFeatureNative", "(JZ)V", (void *)n_move_to_feature},
  {"moveToFeaturesNative", "([JZ)V", (void *)n_move_to_features},
  {"moveToFeatureSerialNative", "(" S "Z)V", (void *)n_move_to_feature_serial},
  {"nativeSetGlobalAttribute", "(" S S "Z)V", (void *)n_set_global_attr},
  {"nativeRemoveGlobalAttribute", "(" S "Z)V", (void *)n_remove_global_attr},
  {"nativeSaveMapState", "()J", (void *)n_save_map_state},
  {"nativeLoadMapState", "(J)V", (void *)n_load_map_state},
  {"nativeEraseMapState", "(J)V", (void *)n_erase_map_state},
  {"nativeShowFeature", "(" S "Z)V", (void *)n_show_feature},
  {"nativeHideFeature", "(" S "Z)V", (void *)n_hide_feature},
  {"nativeSetFeatureStyle", "(" S S S "Z)V", (void *)n_set_feature_style},
};
#undef S

/* Registers one method at a time so that a single mismatch is reported and the rest still bind. */
static int register_native_api(JNIEnv *env, jclass cls) {
  int n = (int)(sizeof(native_api_methods) / sizeof(native_api_methods[0]));
  int failed = 0;
  for (int i = 0; i < n; i++) {
    if ((*env)->RegisterNatives(env, cls, &native_api_methods[i], 1) != JNI_OK) {
      clear_exc(env);
      fprintf(stderr, "hdmmapcore: cannot bind %s%s\n", native_api_methods[i].name, native_api_methods[i].signature);
      failed++;
    }
  }
  g_registered = 1;
  return failed;
}

/* No class lookup here: JNI FindClass initializes the class it finds, and NativeAPIImpl's static
 * initializer loads this very library and calls nativeInit, which cannot be bound while the
 * library is still being loaded (e.g. when RouterAPIProvider loads it first). NativeAPIImpl's
 * natives are registered by the exported nativeInit instead, which is always its first native. */
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
  (void)reserved;
  g_vm = vm;
  return JNI_VERSION_1_6;
}

/* ========================================================================================== */
/* ROUTER (com.prisaza.dm.android.routing.jni.RouterAPIProvider)                              */
/* ========================================================================================== */

typedef struct { long id; double x, y; int floor; } rnode;
typedef struct { int to; double w; int type; } radj;

static struct {
  pthread_mutex_t lock;
  int initialized;
  double floor_height;
  rnode *nodes;
  int n_nodes;
  int *adj_start;            /* CSR: adj_start[i] .. adj_start[i+1] */
  radj *adj;
  int n_adj;
  int (*edges)[2];           /* edge list for getAllEdges (node indices) */
  int n_edges;
} R = {PTHREAD_MUTEX_INITIALIZER, 0, 10.0, NULL, 0, NULL, NULL, 0, NULL, 0};

static void router_free(void) {
  free(R.nodes); free(R.adj_start); free(R.adj); free(R.edges);
  R.nodes = NULL; R.adj_start = NULL; R.adj = NULL; R.edges = NULL;
  R.n_nodes = R.n_adj = R.n_edges = 0;
  R.initialized = 0;
}

static int node_index(long id) {
  int lo = 0, hi = R.n_nodes - 1;
  while (lo <= hi) {
    int mid = (lo + hi) / 2;
    if (R.nodes[mid].id == id) return mid;
    if (R.nodes[mid].id < id) lo = mid + 1; else hi = mid - 1;
  }
  return -1;
}

static int edge_type_of(sqlite3_stmt *st, int col) {
  if (sqlite3_column_type(st, col) == SQLITE_TEXT) {
    const char *t = (const char *)sqlite3_column_text(st, col);
    char *end;
    long v = strtol(t, &end, 10);
    if (end != t && *end == 0) return (int)v;
    if (!strcasecmp(t, "stair") || !strcasecmp(t, "stairs")) return 1;
    if (!strcasecmp(t, "lift") || !strcasecmp(t, "elevator")) return 2;
    if (!strcasecmp(t, "escalator")) return 3;
    return 0;
  }
  return sqlite3_column_int(st, col);
}

static double node_dist3(int a, int b) {
  double dz = (R.nodes[a].floor - R.nodes[b].floor) * R.floor_height;
  return sqrt(pow(R.nodes[a].x - R.nodes[b].x, 2) + pow(R.nodes[a].y - R.nodes[b].y, 2) + dz * dz);
}

static int router_load(const char *path) {
  sqlite3 *db = NULL;
  router_free();
  if (!path) return 0;
  if (sqlite3_open_v2(path, &db, SQLITE_OPEN_READONLY, NULL) != SQLITE_OK) { if (db) sqlite3_close(db); return 0; }
  sqlite3_stmt *st;
  R.floor_height = 10.0;
  if (table_exists(db, "map_info") &&
      sqlite3_prepare_v2(db, "SELECT value FROM map_info WHERE key='floor_height'", -1, &st, NULL) == SQLITE_OK) {
    if (sqlite3_step(st) == SQLITE_ROW && sqlite3_column_double(st, 0) > 0) R.floor_height = sqlite3_column_double(st, 0);
    sqlite3_finalize(st);
  }
  int ok = 0, cap = 0;
  if (sqlite3_prepare_v2(db, "SELECT id, x, y, floor FROM routing_nodes ORDER BY id", -1, &st, NULL) == SQLITE_OK) {
    while (sqlite3_step(st) == SQLITE_ROW) {
      R.nodes = xgrow(R.nodes, &cap, R.n_nodes + 1, sizeof(rnode));
      if (R.n_nodes >= cap) break;
      rnode *n = &R.nodes[R.n_nodes++];
      n->id = (long)sqlite3_column_int64(st, 0);
      n->x = sqlite3_column_double(st, 1);
      n->y = sqlite3_column_double(st, 2);
      n->floor = sqlite3_column_int(st, 3);
    }
    sqlite3_finalize(st);
    ok = 1;
  }
  int (*el)[2] = NULL;
  double *ew = NULL;
  int *et = NULL;
  int ecap = 0, wcap = 0, tcap = 0, ne = 0;
  if (ok && sqlite3_prepare_v2(db, "SELECT from_node, to_node, weight, type FROM routing_edges ORDER BY rowid",
                               -1, &st, NULL) == SQLITE_OK) {
    while (sqlite3_step(st) == SQLITE_ROW) {
      int a = node_index((long)sqlite3_column_int64(st, 0));
      int b = node_index((long)sqlite3_column_int64(st, 1));
      if (a < 0 || b < 0) continue;
      el = xgrow(el, &ecap, ne + 1, sizeof(*el));
      ew = xgrow(ew, &wcap, ne + 1, sizeof(double));
      et = xgrow(et, &tcap, ne + 1, sizeof(int));
      if (ne >= ecap || ne >= wcap || ne >= tcap) break;
      el[ne][0] = a; el[ne][1] = b;
      double w = sqlite3_column_type(st, 2) == SQLITE_NULL ? 0 : sqlite3_column_double(st, 2);
      ew[ne] = w > 0 ? w : node_dist3(a, b);
      et[ne] = edge_type_of(st, 3);
      ne++;
    }
    sqlite3_finalize(st);
  } else {
    ok = 0;
  }
  sqlite3_close(db);
  if (!ok) { free(el); free(ew); free(et); router_free(); return 0; }

  /* CSR adjacency, both directions */
  R.adj_start = calloc((size_t)R.n_nodes + 1, sizeof(int));
  R.adj = ne ? malloc(sizeof(radj) * 2 * (size_t)ne) : NULL;
  if (!R.adj_start || (ne && !R.adj)) { free(el); free(ew); free(et); router_free(); return 0; }
  for (int i = 0; i < ne; i++) { R.adj_start[el[i][0] + 1]++; R.adj_start[el[i][1] + 1]++; }
  for (int i = 0; i < R.n_nodes; i++) R.adj_start[i + 1] += R.adj_start[i];
  int *fill = calloc((size_t)R.n_nodes + 1, sizeof(int));
  for (int i = 0; i < ne; i++) {
    int a = el[i][0], b = el[i][1];
    R.adj[R.adj_start[a] + fill[a]++] = (radj){b, ew[i], et[i]};
    R.adj[R.adj_start[b] + fill[b]++] = (radj){a, ew[i], et[i]};
  }
  free(fill); free(ew); free(et);
  R.n_adj = 2 * ne;
  R.edges = el;
  R.n_edges = ne;
  R.initialized = 1;
  return 1;
}

/* nearest node, same floor preferred; -1 if the graph is empty */
static int nearest_node(double x, double y, int floor) {
  int best = -1;
  double bd = INFINITY;
  for (int i = 0; i < R.n_nodes; i++) {
    if (R.nodes[i].floor != floor) continue;
    double d = hypot(R.nodes[i].x - x, R.nodes[i].y - y);
    if (d < bd) { bd = d; best = i; }
  }
  if (best >= 0) return best;
  for (int i = 0; i < R.n_nodes; i++) {
    double dz = (R.nodes[i].floor - floor) * R.floor_height;
    double d = sqrt(pow(R.nodes[i].x - x, 2) + pow(R.nodes[i].y - y, 2) + dz * dz);
    if (d < bd) { bd = d; best = i; }
  }
  return best;
}

/* Dijkstra from src over the whole graph: dist[], prev[] (node), prev_edge[] (adj index) */
typedef struct { double d; int v; } hitem;

static void heap_push(hitem *h, int *n, hitem it) {
  int i = (*n)++;
  while (i > 0) {
    int p = (i - 1) / 2;
    if (h[p].d <= it.d) break;
    h[i] = h[p];
    i = p;
  }
  h[i] = it;
}

static hitem heap_pop(hitem *h, int *n) {
  hitem top = h[0], last = h[--(*n)];
  int i = 0;
  for (;;) {
    int c = 2 * i + 1;
    if (c >= *n) break;
    if (c + 1 < *n && h[c + 1].d < h[c].d) c++;
    if (h[c].d >= last.d) break;
    h[i] = h[c];
    i = c;
  }
  if (*n > 0) h[i] = last;
  return top;
}

static void dijkstra(int src, double *dist, int *prev, int *prev_edge) {
  for (int i = 0; i < R.n_nodes; i++) { dist[i] = INFINITY; prev[i] = -1; prev_edge[i] = -1; }
  hitem *h = malloc(sizeof(hitem) * ((size_t)R.n_adj + 2));
  int hn = 0;
  dist[src] = 0;
  heap_push(h, &hn, (hitem){0, src});
  while (hn > 0) {
    hitem it = heap_pop(h, &hn);
    if (it.d > dist[it.v]) continue;
    for (int k = R.adj_start[it.v]; k < R.adj_start[it.v + 1]; k++) {
      double nd = it.d + R.adj[k].w;
      int to = R.adj[k].to;
      if (nd < dist[to]) {
        dist[to] = nd; prev[to] = it.v; prev_edge[to] = k;
        heap_push(h, &hn, (hitem){nd, to});
      }
    }
  }
  free(h);
}

/* output buffer: points (node indices) and edges (adj indices) */
typedef struct { int *pts; int np, cp; int *edg; int ne, ce; } pathbuf;

static void pb_point(pathbuf *b, int v) {
  b->pts = xgrow(b->pts, &b->cp, b->np + 1, sizeof(int));
  if (b->np < b->cp) b->pts[b->np++] = v;
}
static void pb_edge(pathbuf *b, int e) {
  b->edg = xgrow(b->edg, &b->ce, b->ne + 1, sizeof(int));
  if (b->ne < b->ce) b->edg[b->ne++] = e;
}

/* appends the path src -> dst (from prev arrays); skips src if the buffer already ends there */
static void append_path(pathbuf *b, int src, int dst, const int *prev, const int *prev_edge) {
  int len = 0;
  for (int v = dst; v != -1; v = prev[v]) { len++; if (v == src) break; }
  int *seq = malloc(sizeof(int) * (size_t)len);
  int i = len;
  for (int v = dst; v != -1 && i > 0; v = prev[v]) { seq[--i] = v; if (v == src) break; }
  for (int k = 0; k < len; k++) {
    if (k == 0 && b->np > 0 && b->pts[b->np - 1] == seq[0]) continue;
    if (k > 0) pb_edge(b, prev_edge[seq[k]]);
    pb_point(b, seq[k]);
  }
  free(seq);
}

/* [n, n * (x, y, floor), (n - 1) * (weight, type)] */
static jdoubleArray path_to_java(JNIEnv *env, const pathbuf *b, const int *order, int n_order) {
  int extra = order ? 1 + n_order : 0;
  int len = extra + 1 + b->np * 3 + b->ne * 2;
  double *v = malloc(sizeof(double) * (size_t)len);
  int k = 0;
  if (order) { v[k++] = n_order; for (int i = 0; i < n_order; i++) v[k++] = order[i]; }
  v[k++] = b->np;
  for (int i = 0; i < b->np; i++) {
    rnode *n = &R.nodes[b->pts[i]];
    v[k++] = n->x; v[k++] = n->y; v[k++] = n->floor;
  }
  for (int i = 0; i < b->ne; i++) { v[k++] = R.adj[b->edg[i]].w; v[k++] = R.adj[b->edg[i]].type; }
  jdoubleArray r = new_darray(env, v, len);
  free(v);
  return r;
}

JNIEXPORT jboolean JNICALL Java_com_prisaza_dm_android_routing_jni_RouterAPIProvider_nativeInitialize(
    JNIEnv *env, jclass cls, jstring path) {
  (void)cls;
  char *p = jstr(env, path);
  pthread_mutex_lock(&R.lock);
  int ok = router_load(p);
  pthread_mutex_unlock(&R.lock);
  free(p);
  return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_prisaza_dm_android_routing_jni_RouterAPIProvider_nativeIsInitialized(
    JNIEnv *env, jclass cls) {
  (void)env; (void)cls;
  pthread_mutex_lock(&R.lock);
  int ok = R.initialized;
  pthread_mutex_unlock(&R.lock);
  return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jdoubleArray JNICALL Java_com_prisaza_dm_android_routing_jni_RouterAPIProvider_nativeFindPath(
    JNIEnv *env, jclass cls, jdouble x1, jdouble y1, jint f1, jdouble x2, jdouble y2, jint f2) {
  (void)cls;
  pathbuf b;
  memset(&b, 0, sizeof(b));
  pthread_mutex_lock(&R.lock);
  jdoubleArray r = NULL;
  if (R.initialized && R.n_nodes > 0) {
    int s = nearest_node(x1, y1, f1), t = nearest_node(x2, y2, f2);
    double *dist = malloc(sizeof(double) * (size_t)R.n_nodes);
    int *prev = malloc(sizeof(int) * (size_t)R.n_nodes), *pe = malloc(sizeof(int) * (size_t)R.n_nodes);
    dijkstra(s, dist, prev, pe);
    if (isfinite(dist[t])) append_path(&b, s, t, prev, pe);
    free(dist); free(prev); free(pe);
  }
  r = path_to_java(env, &b, NULL, 0);
  pthread_mutex_unlock(&R.lock);
  free(b.pts); free(b.edg);
  return r;
}

/* targets: x,y,floor triples; result [m, order..., n, points..., edges...] */
JNIEXPORT jdoubleArray JNICALL Java_com_prisaza_dm_android_routing_jni_RouterAPIProvider_nativeFindGreedyTour(
    JNIEnv *env, jclass cls, jdouble sx, jdouble sy, jint sf, jdoubleArray targets) {
  (void)cls;
  int nt = targets ? (*env)->GetArrayLength(env, targets) / 3 : 0;
  double *tv = nt ? malloc(sizeof(double) * 3 * (size_t)nt) : NULL;
  if (nt) (*env)->GetDoubleArrayRegion(env, targets, 0, nt * 3, tv);
  pathbuf b;
  memset(&b, 0, sizeof(b));
  int *order = nt ? malloc(sizeof(int) * (size_t)nt) : NULL;
  int n_order = 0;
  pthread_mutex_lock(&R.lock);
  if (R.initialized && R.n_nodes > 0 && nt > 0) {
    int *tn = malloc(sizeof(int) * (size_t)nt);
    char *done = calloc((size_t)nt, 1);
    for (int i = 0; i < nt; i++) tn[i] = nearest_node(tv[i * 3], tv[i * 3 + 1], (int)tv[i * 3 + 2]);
    double *dist = malloc(sizeof(double) * (size_t)R.n_nodes);
    int *prev = malloc(sizeof(int) * (size_t)R.n_nodes), *pe = malloc(sizeof(int) * (size_t)R.n_nodes);
    int cur = nearest_node(sx, sy, sf);
    for (;;) {
      dijkstra(cur, dist, prev, pe);
      int best = -1;
      for (int i = 0; i < nt; i++)
        if (!done[i] && isfinite(dist[tn[i]]) && (best < 0 || dist[tn[i]] < dist[tn[best]])) best = i;
      if (best < 0) break;
      if (b.np == 0) pb_point(&b, cur);
      append_path(&b, cur, tn[best], prev, pe);
      done[best] = 1;
      order[n_order++] = best;
      cur = tn[best];
    }
    free(dist); free(prev); free(pe); free(tn); free(done);
  }
  jdoubleArray r = path_to_java(env, &b, order ? order : (int[]){0}, n_order);
  pthread_mutex_unlock(&R.lock);
  free(order); free(tv); free(b.pts); free(b.edg);
  return r;
}

/* [x1, y1, f1, x2, y2, f2] per edge */
JNIEXPORT jdoubleArray JNICALL Java_com_prisaza_dm_android_routing_jni_RouterAPIProvider_nativeGetAllEdges(
    JNIEnv *env, jclass cls) {
  (void)cls;
  pthread_mutex_lock(&R.lock);
  int n = R.initialized ? R.n_edges : 0;
  double *v = n ? malloc(sizeof(double) * 6 * (size_t)n) : NULL;
  for (int i = 0; i < n; i++) {
    rnode *a = &R.nodes[R.edges[i][0]], *b = &R.nodes[R.edges[i][1]];
    v[i * 6] = a->x; v[i * 6 + 1] = a->y; v[i * 6 + 2] = a->floor;
    v[i * 6 + 3] = b->x; v[i * 6 + 4] = b->y; v[i * 6 + 5] = b->floor;
  }
  pthread_mutex_unlock(&R.lock);
  jdoubleArray r = new_darray(env, v, n * 6);
  free(v);
  return r;
}
