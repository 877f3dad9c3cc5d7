/*
 * Tests how the banners of a page are read from the advertising tables and how the
 * list-with-banners fragment shows them. The first three tests insert rows with banner and read
 * them back through DefaultBannerLocalDataSource with serials. They cover ordering by sort_order,
 * the flag kept in PrefsCache, and falling back to serial order. The rest register EventTypes, a
 * small subclass fed a fixed cursor, for /sessions and open it in NavActivity to check the
 * gallery, the list header, banner rotation and the empty view.
 */
package com.selbero.azimov.fragments;

import static com.prisaza.dm.android.MapTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.core.activity.NavActivity;
import com.pritelor.library.feature.favorites.data.DefaultBannerLocalDataSource;
import com.pritelor.library.feature.favorites.data.mapper.BannerMapperFromCursor;
import com.pritelor.library.feature.favorites.data.model.Banner;
import com.pritelor.library.feature.favorites.data.tables.BannersTable;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.PrefsCache;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.view.AdGallery;
import com.selbero.azimov.view.emptyview.EmptyView;

import io.reactivex.Observable;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.rx2.RxConvertKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ad banners of a page, and the list screen that shows them in a gallery above its list. */
@RunWith(RobolectricTestRunner.class)
public class AdBannersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Adds a banner row plus a link row that ties its serial to a page; sortOrder is an Integer so
     * a row can be written without one.
     */
    private static void banner(long serial, Integer sortOrder, String adType, String page) {
        Database.getDB().getdb().execSQL("INSERT INTO advertising_banners(serial, ad_type, sort_order) VALUES (?, ?, ?)",
                new Object[]{serial, adType, sortOrder});
        Database.getDB().getdb().execSQL("INSERT INTO advertising_links(serial_ref, page) VALUES (?, ?)", new Object[]{serial, page});
    }

    /**
     * Builds the data source over the current database and converts its flow to an Observable;
     * blockingFirst waits for the first list, and the serials come back in the order emitted.
     */
    private List<Long> serials(String page) {
        DefaultBannerLocalDataSource source = new DefaultBannerLocalDataSource(
                Observable.just(Database.getDB().getdb()), new BannerMapperFromCursor(), new PrefsCache(app));
        List<Long> serials = new ArrayList<>();
        for (Banner banner : RxConvertKt.asObservable(source.getAdBanners(page), EmptyCoroutineContext.INSTANCE).blockingFirst()) {
            serials.add(banner.getSerial());
        }
        return serials;
    }

    @Test
    public void bannersOfThePageGoBySortOrderAlsoOnceCached() {
        banner(1, 2, "banner", "/sessions");
        banner(2, 1, "banner", "/sessions");
        banner(3, 0, "banner", "/speakers");
        banner(4, 0, "popup", "/sessions");
        // Serial 3 is on another page and serial 4 is a popup, so only 1 and 2 remain, ordered by
        // sort_order 1 then 2: [2, 1].
        assertEquals(Arrays.asList(2L, 1L), serials("/sessions"));
        // After the first read the sort-order flag is cached as true in PrefsCache.
        assertTrue(new PrefsCache(app).get(BannersTable.PREF_SORT_ORDER, false));
        // A second read with the flag already cached gives the same order.
        assertEquals(Arrays.asList(2L, 1L), serials("/sessions"));
    }

    @Test
    public void withoutSortOrderDataWhenFirstAskedBannersGoBySerial() {
        // This first read happens while the tables are empty. The read below then gives serial
        // order [1, 2], although sort_order 2 and 1 would give [2, 1].
        assertEquals(Arrays.asList(), serials("/sessions"));
        banner(1, 2, "banner", "/sessions");
        banner(2, 1, "banner", "/sessions");
        assertEquals(Arrays.asList(1L, 2L), serials("/sessions"));
    }

    @Test
    public void aTableWithoutTheSortColumnGivesItsBannersBySerial() {
        // The table is rebuilt without a sort_order column; the rows are inserted as 2 then 1 but
        // come back by serial.
        Database.getDB().getdb().execSQL("DROP TABLE advertising_banners");
        Database.getDB().getdb().execSQL("CREATE TABLE advertising_banners (serial INTEGER PRIMARY KEY, ad_type TEXT)");
        Database.getDB().getdb().execSQL("INSERT INTO advertising_banners(serial, ad_type) VALUES (2, 'banner'), (1, 'banner')");
        Database.getDB().getdb().execSQL("INSERT INTO advertising_links(serial_ref, page) VALUES (2, '/sessions'), (1, '/sessions')");
        assertEquals(Arrays.asList(1L, 2L), serials("/sessions"));
    }

    /** A list of event type names. */
    public static class EventTypes extends ListWithAdBanners_F {
        /**
         * Static because navigation, not the test, creates the fragment; open sets it before
         * launching.
         */
        static Cursor rows;
        SimpleCursorAdapter adapter;

        @Override
        protected void initDataset() {
            // The base class's setup runs first, so the list adapter is added to mMergeAdapter
            // after whatever the base adds.
            super.initDataset();
            adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null,
                    new String[]{"name"}, new int[]{android.R.id.text1}, 0);
            mMergeAdapter.addAdapter(adapter);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // A loader that delivers the test's cursor each time it starts, with no background
            // work.
            return new Loader<Cursor>(getActivity()) {
                @Override
                protected void onStartLoading() {
                    deliverResult(rows);
                }
            };
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // The adapter gets the cursor before the base class's onLoadFinished runs.
            adapter.swapCursor(cursor);
            setListShown(true);
            super.onLoadFinished(loader, cursor);
        }
    }

    private NavActivity open(Cursor rows) {
        EventTypes.rows = rows;
        // Maps /sessions to EventTypes, so NavActivity builds this fragment for the path.
        Nav.regCustom("/sessions", EventTypes.class.getName());
        return Robolectric.buildActivity(NavActivity.class, new Intent(app, NavActivity.class)
                .putExtra(Nav.NAVIGATION, "/sessions")).setup().get();
    }

    @Test
    public void listShowsItsPagesBannersInAGalleryAboveTheList() {
        banner(1, 1, "banner", "/sessions");
        banner(2, 2, "banner", "/sessions");
        banner(3, 3, "banner", "/speakers");
        MatrixCursor rows = new MatrixCursor(new String[]{"_id", "name"});
        rows.addRow(new Object[]{1, "Keynote"});
        NavActivity activity = open(rows);

        FrameLayout frame = activity.findViewById(R.id.banner_ad);
        assertEquals(View.VISIBLE, frame.getVisibility());
        AdGallery gallery = (AdGallery) frame.getChildAt(0);
        // Only the two /sessions banners join the gallery; the /speakers one does not.
        assertEquals(2, gallery.getChildCount());
        assertEquals(View.VISIBLE, gallery.getChildAt(0).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getHeaderViewsCount());
        // A count of 2 is the one header plus the single Keynote row.
        assertTrue(list.getAdapter().getCount() == 2 && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof MergeAdapter);

        // After five seconds on the main looper, the gallery has moved from the first banner to
        // the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, gallery.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, gallery.getChildAt(1).getVisibility());
    }

    @Test
    public void anEmptyListShowsTheEmptyViewAndNoGallery() {
        NavActivity activity = open(new MatrixCursor(new String[]{"_id", "name"}));
        EmptyView empty = activity.findViewById(R.id.empty_view);
        waitFor(() -> true);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, empty.getState());
        assertEquals(View.GONE, activity.findViewById(R.id.banner_ad).getVisibility());
        // The empty view shows the tba_title string.
        assertTrue(TextViews.has(empty, app.getString(R.string.tba_title)));
    }

    static final class TextViews {
        static boolean has(View view, String text) {
            // Searches the view and its descendants, depth-first, for a TextView with exactly the
            // given text.
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                return true;
            }
            if (view instanceof android.view.ViewGroup) {
                android.view.ViewGroup group = (android.view.ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (has(group.getChildAt(i), text)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
