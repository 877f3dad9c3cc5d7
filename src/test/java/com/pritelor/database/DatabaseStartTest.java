/*
 * Tests that creating and registering a ProductCustom runs its start-up initializers. These tag
 * crash reports from the app info, hand the content database to the base app, and publish one
 * dynamic shortcut per app_shortcut row. Sentry is set up so that each event is recorded in a list
 * and then dropped. The test first waits for the app's own start to finish, then inserts two rows
 * and starts a new product. It checks the shortcuts, the database handover and the report tags. It
 * then empties the table and starts again to see the shortcuts removed.
 */
package com.pritelor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.pm.ShortcutManager;

import com.meldalio.digitalx.ProductCustom;
import com.meldalio.digitalx.R;
import com.prisaza.dm.android.MapTestSupport;
import com.pritelor.core.model.Product;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.pojo.Nav;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.sentry.Sentry;
import io.sentry.SentryEvent;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowKt;

/** The start-up initializers, run by the first lookups of their components. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseStartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's shortcut manager, polled to see what the initializer published.
     */
    private final ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);

    /** Crash attributes from the AppInfo, the content database handed to the base app, shortcuts from its rows. */
    @Test
    public void initializersSetCrashAttributesContentDatabaseAndShortcuts() throws Exception {
        List<SentryEvent> reports = new CopyOnWriteArrayList<>();
        Sentry.init(options -> { // reports are kept here, not sent
            // A DSN is needed for Sentry to be enabled. No event is sent because beforeSend drops
            // each one.
            options.setDsn("https://key@localhost/1");
            // Records each event and returns null, so the event is dropped after it is recorded.
            options.setBeforeSend((event, hint) -> {
                reports.add(event);
                return null;
            });
        }, true);
        // A tag set before the start. The assertion further down shows that the start's tags
        // replace it.
        Sentry.setTag("cluster_group", "earlier");
        // Waiting here keeps the app's own start from racing the inserted rows or the second
        // start.
        MapTestSupport.waitFor(() -> handedIn(Product.getInstance())); // the app's own start is done
        // Rows 1 and 2 should become two shortcuts, whose ids are the row ids and whose intents
        // carry the path.
        Database.getDB().getdb().execSQL("INSERT INTO app_shortcut VALUES(1,'Map','/maps'),(2,'Agenda','/agenda')");

        Product product = start();
        MapTestSupport.waitFor(() -> shortcuts.getDynamicShortcuts().size() == 2);
        // Shortcut "1" must carry row 1's path in the Nav.NAVIGATION extra of its intent.
        assertEquals("/maps", shortcuts.getDynamicShortcuts().stream().filter(s -> s.getId().equals("1"))
                .findFirst().get().getIntent().getStringExtra(Nav.NAVIGATION));
        MapTestSupport.waitFor(() -> handedIn(product));

        // Each poll captures a new message and checks whether the newest recorded report already
        // has product_version 1.0, repeating until the initializer's tags apply.
        MapTestSupport.waitFor(() -> Sentry.captureMessage("crash") != null && "1.0".equals(reports.get(reports.size() - 1).getTag("product_version")));
        SentryEvent report = reports.get(reports.size() - 1);
        assertEquals(app.getString(R.string.event_code), report.getTag("event_code"));
        assertNull(report.getTag("cluster_group"));

        // With the table empty, a further start should withdraw all dynamic shortcuts.
        Database.getDB().getdb().execSQL("DELETE FROM app_shortcut"); // a new start on emptied content
        start();
        MapTestSupport.waitFor(() -> shortcuts.getDynamicShortcuts().isEmpty());
    }

    /** Whether the product's start handed its content database to the base app. */
    private static boolean handedIn(Product product) {
        DatabaseComponent component = product.getAppComponent(DatabaseComponent.class);
        try {
            // runBlocking with FlowKt.first reads the first value the database flow emits,
            // synchronously from Java.
            Object schedule = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> FlowKt.first(component.scheduleDatabaseUseCase().database(), continuation));
            // Compares by identity: the handed-in database must wrap the very handle the base
            // app's Database holds.
            return ((com.pritelor.database.data.Database) schedule).raw() == Database.getDB().getdb();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new start of the app's product. */
    private Product start() {
        // Each call builds and registers a fresh product, which runs its initializers again.
        ProductCustom product = new ProductCustom(app);
        product.registerAll();
        return product;
    }
}
