/*
 * Robolectric tests of MapView's public surface on a host activity started by startHost. Tests
 * register ready, camera and tap delegates, load a package, and check progress, logos, compass,
 * camera, levels, Locator look-ups and saved map states. Gestures are built as MotionEvents and
 * dispatched straight to the view, and taps are read back through the Taps delegate that tapCentre
 * installs. The last test removes and re-adds the view to watch the engine pause and resume.
 */
package com.prisaza.dm.android.mapsdk;

import static com.prisaza.dm.android.MapTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import androidx.fragment.app.Fragment;

import com.prisaza.dm.android.MapHostActivity;
import com.prisaza.dm.android.MapSDK;
import com.prisaza.dm.android.MapTestSupport;
import com.prisaza.dm.android.deepmap.DeepMap;
import com.prisaza.dm.android.engine.Engine;
import com.prisaza.dm.android.mapsdk.types.Feature;
import com.prisaza.dm.android.mapsdk.types.MapCoordinate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** MapView delegates, logos, compass and progress; gestures to camera; levels and features. */
@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

    /** Ready after the load (spinner shown until then), camera and tap delegates, logos, compass. */
    @Test
    public void mapViewReportsLoadCameraAndTapsAndShowsItsOverlays() throws Exception {
        MapHostActivity activity = startHost();
        MapView map = activity.mapView;
        // One-element arrays let the lambdas store results that the test reads afterwards, because
        // captured locals must be effectively final.
        DeepMap[] readyMap = {null};
        int[] progressAtReady = {-1};
        int[] cameraChanges = {0};
        map.setReadyDelegate(() -> {
            readyMap[0] = Engine.getInstance().getCurrentDeepMap();
            // Records the spinner's visibility at the moment the ready delegate runs, so the test
            // can show it is still visible then and hidden only afterwards.
            progressAtReady[0] = map.findViewById(R.id.progressBar).getVisibility();
        });
        map.setCameraDelegate(() -> cameraChanges[0]++);

        MapTestSupport.loadPackage(activity, "2026-01-01T10:00:00");
        // readyMap is already set when loadPackage returns, and its updated stamp matches the
        // package just loaded.
        assertEquals("2026-01-01T10:00:00", readyMap[0].updated);
        assertEquals(View.VISIBLE, progressAtReady[0]);
        assertEquals(View.GONE, map.findViewById(R.id.progressBar).getVisibility());

        map.setLogoVisibility(View.GONE);
        map.setOsmLogoVisibility(View.INVISIBLE);
        assertEquals(View.GONE, map.findViewById(R.id.deepMapLogo).getVisibility());
        assertEquals(View.INVISIBLE, map.findViewById(R.id.legalInfo).getVisibility());

        map.showCompass(true);
        int changes = cameraChanges[0];
        map.setDirection(90, false);
        // The bearing reaches the camera asynchronously; waiting for one more camera callback than
        // the count taken before avoids reading the old bearing.
        waitFor(() -> cameraChanges[0] > changes);
        assertEquals(90, map.getCamera().getBearingAngle(), 1e-9);
        assertEquals(View.VISIBLE, map.mCompassView.getVisibility());
        // The compass image's rotation, read from its running animation, matches the 90 degree
        // bearing within 0.01.
        assertEquals(90, compassRotation(map), 0.01);

        map.moveToFeature("A-1", false);
        // With A-1 centred by moveToFeature, a tap at the view centre hits exactly that feature
        // and reports the coordinate 8.0, 47.0.
        Taps taps = tapCentre(map);
        assertEquals(1, taps.features.size());
        assertEquals("A-1", taps.features.get(0).getOriginalSerial());
        assertEquals(8.0, taps.coordinate.getLongitude(), 1e-7);
        assertEquals(47.0, taps.coordinate.getLatitude(), 1e-7);
    }

    /** A one-finger drag pans the camera and a two-finger pinch zooms it in. */
    @Test
    public void dragPansAndPinchZoomsTheCamera() throws Exception {
        MapHostActivity activity = startHost();
        MapTestSupport.loadPackage(activity, "2026-01-02T10:00:00");
        MapView map = activity.mapView;
        MapCamera before = map.getCamera();
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;

        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 10 px, 16 ms apart, drag the finger 100 px down. The look-at latitude
            // must then rise, while its longitude and the camera distance stay as they were.
            map.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x, y + 10 * i, 0));
        }
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + 100, 0));
        MapCamera dragged = map.getCamera();
        assertEquals(before.getLookAt().getLongitude(), dragged.getLookAt().getLongitude(), 1e-9);
        assertTrue(dragged.getLookAt().getLatitude() > before.getLookAt().getLatitude() + 0.0001);
        assertEquals(before.getDistance(), dragged.getDistance(), 1e-6);

        // A later start time keeps the pinch separate from the drag.
        t += 1000;
        MotionEvent.PointerProperties[] fingers = {finger(0), finger(1)};
        map.dispatchTouchEvent(pinchEvent(t, t, MotionEvent.ACTION_DOWN, fingers, 1, x, y, 0));
        // The action carries the pointer index in its index bits; here the second finger, index 1,
        // goes down.
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        map.dispatchTouchEvent(pinchEvent(t, t + 10, pointerDown, fingers, 2, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // spread grows by 6 per move, so the fingers start 100 px apart and end 100 + 2 * 60 =
            // 220 px apart. This must bring the camera distance under 75 % of its value before the
            // pinch.
            map.dispatchTouchEvent(pinchEvent(t, t + 10 + 16 * i, MotionEvent.ACTION_MOVE, fingers, 2, x, y, 6 * i));
        }
        int pointerUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        map.dispatchTouchEvent(pinchEvent(t, t + 400, pointerUp, fingers, 2, x, y, 60));
        map.dispatchTouchEvent(pinchEvent(t, t + 410, MotionEvent.ACTION_UP, fingers, 1, x, y, 60));
        MapCamera pinched = map.getCamera();
        assertTrue(pinched.getDistance() < dragged.getDistance() * 0.75);
        // Both fingers stay on the line through the centre, so the pinch zooms without moving the
        // look-at latitude.
        assertEquals(dragged.getLookAt().getLatitude(), pinched.getLookAt().getLatitude(), 1e-9);
    }

    /** Levels, Locator look-ups, hide/show, feature attributes, style and saved map states. */
    @Test
    public void levelsFeaturesAndMapStatesGoThroughTheMapView() throws Exception {
        MapHostActivity activity = startHost();
        MapTestSupport.loadPackage(activity, "2026-01-03T10:00:00");
        MapView map = activity.mapView;
        // The package has levels 0 and 1 with a level height of 10, so setLevel(1) lifts the
        // look-at z to 1 * 10.
        assertEquals(0, map.getMinimumLevel());
        assertEquals(1, map.getMaximumLevel());
        assertEquals(10f, map.getMapLevelHeight(), 0);
        assertEquals(0, map.getLevel());
        map.setLevel(1);
        assertEquals(1, map.getLevel());
        assertEquals(10, map.getCamera().getLookAt().getZ(), 1e-9);
        assertTrue(map.getStyle().endsWith("/hdm_osm.mapcss"));

        Locator locator = map.getLocator();
        assertEquals(3, locator.getFeatureIdByOriginalSerial("B-1"));
        // An unknown serial yields id 0 rather than an exception.
        assertEquals(0, locator.getFeatureIdByOriginalSerial("Z-9"));
        // getFeatureIdsWithSql takes a raw SQL tail, here a condition plus ORDER BY; an unknown
        // column gives an empty list rather than an error.
        assertEquals(Arrays.asList(1L, 2L), locator.getFeatureIdsWithSql("level = 0 ORDER BY id"));
        assertTrue(locator.getFeatureIdsWithSql("no_such_column = 1").isEmpty());
        map.setFeatureAttribute("B-1", "status", "open");
        // The Long value is stored as text, so the attribute map reads "40".
        map.setFeatureAttribute("B-1", "seats", 40L);
        Map<String, String> attributes = locator.getFeatureById(3).getAttributes();
        assertEquals("Lounge", attributes.get("name"));
        assertEquals("1", attributes.get("level"));
        assertEquals("open", attributes.get("status"));
        assertEquals("40", attributes.get("seats"));
        map.removeFeatureAttribute("B-1", "status");
        assertFalse(map.getFeature(3).getAttributes().containsKey("status"));

        map.setLevel(0);
        map.moveToFeature("A-1", false);
        // A fixed distance of 100 is set so that the saved state below has a known distance to
        // compare with.
        map.zoomToDistance(100, false);
        map.hideFeature("A-1");
        // A hidden feature is no longer hit by a tap at its centre; once shown again, it is hit
        // with id 1.
        assertTrue(tapCentre(map).features.isEmpty());
        map.showFeature("A-1");
        assertEquals(1L, tapCentre(map).features.get(0).getFeatureId());

        // The returned handle restores level, look-at and distance after the changes below: level
        // 0, longitude 8.0 and distance 100.
        long state = map.saveMapState();
        map.setLevel(1);
        map.moveToFeature("B-1", false);
        map.zoomToDistance(300, false);
        map.loadMapState(state);
        assertEquals(0, map.getLevel());
        assertEquals(8.0, map.getCamera().getLookAt().getLongitude(), 1e-9);
        assertEquals(100, map.getDistance(), 1e-3);
        map.eraseMapState(state);
        // After eraseMapState, loading the same handle changes nothing, so the level stays 1.
        map.setLevel(1);
        map.loadMapState(state);
        assertEquals(1, map.getLevel());
    }

    /** A map view taken off the screen and put back resumes the engine it paused. */
    @Test
    public void mapViewPutBackOnTheScreenResumesTheEngine() {
        MapHostActivity activity = startHost();
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.removeView(activity.mapView);
        // Detaching the view pauses the engine at once, and reattaching resumes it.
        assertFalse(Engine.getInstance().isRunning());
        content.addView(activity.mapView);
        assertTrue(Engine.getInstance().isRunning());
    }

    private static MapHostActivity startHost() {
        MapSDK.init(RuntimeEnvironment.getApplication());
        MapHostActivity activity = Robolectric.buildActivity(MapHostActivity.class).setup().get();
        waitFor(() -> Engine.getInstance().isRunning());
        activity.getSupportFragmentManager().beginTransaction().add(new Fragment(), "map").commitNow();
        return activity;
    }

    /**
     * Installs a fresh Taps delegate and sends a 50 ms down/up pair at the view centre. It then
     * advances the main looper 400 ms so delayed tap handling can run, and waits until onSingleTap
     * has filled in features.
     */
    private static Taps tapCentre(MapView map) {
        Taps taps = new Taps();
        map.setTapDelegate(taps);
        long t = SystemClock.uptimeMillis();
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        waitFor(() -> taps.features != null);
        return taps;
    }

    private static float compassRotation(MapView map) {
        Transformation transformation = new Transformation();
        // Reads the compass image's current transformation from its animation at the current
        // animation time.
        map.mCompassView.findViewById(R.id.hdm_image_compass).getAnimation()
                .getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);
        float[] m = new float[9];
        transformation.getMatrix().getValues(m);
        // In a rotation matrix, m[0] is cos θ and m[3] is sin θ, so atan2 recovers the angle; at
        // 90 degrees, m[0] = 0 and m[3] = 1, giving 90.
        return (float) Math.toDegrees(Math.atan2(m[3], m[0]));
    }

    private static MotionEvent.PointerProperties finger(int id) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.id = id;
        properties.toolType = MotionEvent.TOOL_TYPE_FINGER;
        return properties;
    }

    /**
     * Builds a multi-pointer event whose pointers lie on a horizontal line through (x, y): pointer
     * 0 at x - 50 - spread and pointer 1 at x + 50 + spread. The midpoint therefore always stays
     * at x.
     */
    private static MotionEvent pinchEvent(long down, long time, int action, MotionEvent.PointerProperties[] fingers,
                                          int count, float x, float y, float spread) {
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x + (i == 0 ? -50 - spread : 50 + spread);
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The trailing arguments set meta and button state to 0, x and y precision to 1, and
        // device id, edge flags, source and flags to 0.
        return MotionEvent.obtain(down, time, action, count, fingers, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * features stays null until the first single tap, which tapCentre waits for; long presses are
     * ignored.
     */
    private static final class Taps implements MapView.TapDelegate {
        List<Feature> features;
        MapCoordinate coordinate;

        @Override
        public void onSingleTap(List<Feature> features, MapCoordinate coordinate) {
            this.features = features;
            this.coordinate = coordinate;
        }

        @Override
        public void onLongPress(List<Feature> features, MapCoordinate coordinate) {
        }
    }
}
