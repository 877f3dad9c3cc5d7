/*
 * Checks, under Robolectric, how the app starts from the launcher and how it routes by path. One
 * test reads the manifest's launcher intent and the product's components, then builds NavActivity
 * from that intent. The other posts paths and reads which activity intents were started, including
 * from a NavActivity that must hand a launcher path on and then finish.
 */
package com.meldalio.digitalx;

import static com.prisaza.dm.android.MapTestSupport.waitFor;
import static com.pritelor.deepmaps.DeepMapTestSupport.mapFragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.pritelor.auth.AuthAppComponent;
import com.pritelor.auth.eventbase.EBAuthAppComponent;
import com.pritelor.core.activity.NavActivity;
import com.pritelor.core.model.Product;
import com.pritelor.deepmaps.DeepMapScreenComponent;
import com.pritelor.deepmaps.DeepMapTestSupport;
import com.pritelor.integration.linkedin.LinkedInComponent;
import com.pritelor.integration.linkedin.view.LinkedInDialogActivity;
import com.pritelor.library.feature.recommendations.app.RecommendationsAppComponent;
import com.selbero.azimov.Controller;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start from the launcher, and navigation by path. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule
    public final DeepMapTestSupport.App testApp = new DeepMapTestSupport.App();
    private final Application app = RuntimeEnvironment.getApplication();

    /** The launcher is NavActivity on the home path; the product is the app's, with its modules' components. */
    @Test
    public void launcherShowsTheEventsMapOnTheAppsProduct() {
        // getLaunchIntentForPackage returns null when the manifest declares no launcher, which
        // would fail here rather than assert.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(NavActivity.class.getName(), launcher.getComponent().getClassName());
        assertTrue(app instanceof Controller);
        Product product = Product.getInstance();
        // ProductCustom has no import, so it is a class of this package.
        assertTrue(product instanceof ProductCustom);
        assertNotNull(product.getAppComponent(LinkedInComponent.class));
        assertNotNull(product.getAppComponent(RecommendationsAppComponent.class));
        assertTrue(product.getAppComponent(AuthAppComponent.class) instanceof EBAuthAppComponent);
        assertNotNull(product.getScreenComponent(DeepMapScreenComponent.class));

        // setup() takes the activity through create, start, resume and visible before returning.
        NavActivity home = Robolectric.buildActivity(NavActivity.class, launcher).setup().get();
        assertEquals(NavActivity.HOME_PATH, home.getNav().getPath());
        // The map fragment is awaited with waitFor, not asserted at once, since it may be attached
        // after setup returns.
        waitFor(() -> mapFragment(home) != null);
    }

    /** A path posted from anywhere, or given to the launcher, opens its screen, or the activity registered for it. */
    @Test
    public void pathsOpenTheirScreenOrActivity() {
        ReplaceInfoUtil.post(new Nav("/maps"));
        // getNextStartedActivity removes what it returns, so later reads see only newer intents.
        // This one was started from the application itself.
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(NavActivity.class.getName(), screen.getComponent().getClassName());
        NavActivity activity = Robolectric.buildActivity(NavActivity.class, screen).setup().get();
        waitFor(() -> mapFragment(activity) != null);

        // This path has its own registered activity, so the post starts that activity instead of
        // NavActivity.
        ReplaceInfoUtil.post(new Nav("/login_linkedin"));
        assertEquals(LinkedInDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra(Nav.NAVIGATION, "/login_linkedin");
        NavActivity forwarding = Robolectric.buildActivity(NavActivity.class, launcher).setup().get();
        Intent started = shadowOf(forwarding).getNextStartedActivity();
        assertEquals(LinkedInDialogActivity.class.getName(), started.getComponent().getClassName());
        // The launcher got the path as a String extra, but the forwarded extra is a Nav that holds
        // it.
        assertEquals("/login_linkedin", ((Nav) started.getSerializableExtra(Nav.NAVIGATION)).getPath());
        // finish has been called, so NavActivity does not stay as a screen.
        assertTrue(forwarding.isFinishing());
    }
}
