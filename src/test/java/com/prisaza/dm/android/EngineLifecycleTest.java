/*
 * Checks that, after MapSDK.init, the map engine's thread follows MapHostActivity's lifecycle. The
 * engine runs once the activity resumes, stops running but stays alive while the activity is
 * paused, and is gone after destroy. It also checks that an event throwing on the engine's queue
 * leads to a new start.
 */
package com.prisaza.dm.android;

import static com.prisaza.dm.android.MapTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prisaza.dm.android.engine.Engine;
import com.prisaza.dm.android.engine.StatusCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The engine thread follows the activities once MapSDK.init has run. */
@RunWith(RobolectricTestRunner.class)
public class EngineLifecycleTest {

    @Test
    public void engineStartsPausesResumesAndFinishesWithTheActivities() {
        MapSDK.init(RuntimeEnvironment.getApplication());
        ActivityController<MapHostActivity> host = Robolectric.buildActivity(MapHostActivity.class).setup();
        waitFor(() -> Engine.getInstance().isRunning());

        host.pause();
        waitFor(() -> !Engine.getInstance().isRunning());
        // Paused means not running, while the thread itself stays alive.
        assertTrue(Engine.getInstance().isAlive());
        host.resume();
        waitFor(() -> Engine.getInstance().isRunning());

        host.pause().stop().destroy();
        // Idles the main looper for three seconds of Robolectric time, so teardown work posted to
        // it has run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(Engine.getInstance().isAlive());
    }

    @Test
    public void aQueuedEventThatThrowsRestartsTheEngine() {
        MapSDK.init(RuntimeEnvironment.getApplication());
        ActivityController<MapHostActivity> host = Robolectric.buildActivity(MapHostActivity.class).setup();
        waitFor(() -> Engine.getInstance().isRunning());
        // A one-element array lets the anonymous callback increment a counter through a captured
        // final reference.
        int[] starts = {0};
        // Added after the first start, so only starts that follow it are counted.
        Engine.getInstance().addStatusCallback(new StatusCallback() {
            @Override
            public void onStartLoad() {
                starts[0]++;
            }

            @Override
            public void onFinishLoad() {
            }

            @Override
            public void onFailLoad(String msg) {
            }
        });

        Engine.getInstance().queueEvent(() -> {
            throw new IllegalStateException("event failed");
        });
        // The throw must not leave the engine dead: it has to start a load again and be running.
        waitFor(() -> starts[0] > 0 && Engine.getInstance().isRunning());

        host.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(Engine.getInstance().isAlive());
    }
}
