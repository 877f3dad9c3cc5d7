/*
 * Exercises the filter button, the filters screen and the easy-filter chip against a FilterUseCase
 * registered as "schedule". Before each test the setup registers that use case, holding an easy
 * filter "types" and a plain filter "tracks", in the app component's registry, and only then
 * builds a NavActivity on the filters screen for that identifier. Widgets from the screen
 * component's helpers act on the shared use case, and each test reads the effect back through
 * values(). That call returns one list per filter, in registration order, so index 0 holds the
 * chosen types and index 1 the chosen tracks.
 */
package com.pritelor.library.feature.filters;

import static com.prisaza.dm.android.MapTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.pritelor.core.activity.NavActivity;
import com.pritelor.core.model.Product;
import com.pritelor.library.feature.filters.data.model.FilterValue;
import com.pritelor.library.feature.filters.domain.Filter;
import com.pritelor.library.feature.filters.domain.ScheduleEasyFilters;
import com.pritelor.library.feature.filters.view.FiltersScreenComponent;
import com.pritelor.library.feature.filters.view.FilterButtonHelper;
import com.pritelor.library.feature.filters.view.ScheduleEasyFilterHelper;
import com.pritelor.library.feature.schedule.R;
import com.selbero.azimov.pojo.Nav;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The filter button, the filters screen and the easy-filter chip on the app's filter registry. */
@RunWith(RobolectricTestRunner.class)
public class FiltersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private FiltersScreenComponent screen;
    private FilterUseCase useCase;
    private NavActivity activity;

    @Before
    public void registerScheduleFilters() {
        Product product = Product.getInstance();
        screen = product.getScreenComponent(FiltersScreenComponent.class);
        // The order here fixes the indexes: index 0 of values() is "types" and index 1 is
        // "tracks".
        useCase = new FilterUseCase(app, "schedule", Arrays.asList(
                new ScheduleEasyFilters("types", Arrays.asList("keynote", "workshop")),
                new Filter("tracks", Arrays.asList("AI", "Web"))));
        // "schedule" is the identifier that doUpdate, the navigation query and the stored values
        // all refer to.
        product.getAppComponent(FiltersAppComponent.class).getRegistry().register("schedule", useCase);
        activity = Robolectric.buildActivity(NavActivity.class, new Intent(app, NavActivity.class)
                .putExtra(Nav.NAVIGATION, screen.getPath() + "?" + FiltersScreenComponent.QUERY_IDENTIFIER + "=schedule"))
                .setup().get();
    }

    private List<Object> values() {
        // Blocks until the use case emits and takes that first list of per-filter lists.
        return useCase.allValues().blockingFirst();
    }

    @Test
    public void filterButtonShowsWhetherTheFilterIsAppliedAndOpensTheFiltersScreen() {
        MaterialButton button = new MaterialButton(activity);
        FilterButtonHelper helper = screen.getFilterButtonHelper(button, screen.getTheme(activity), screen.getPath(), activity);
        helper.doUpdate("schedule");
        waitFor(() -> true);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("Filters", button.getText().toString());
        // Nothing is selected yet, so the button has no tint.
        assertNull(button.getBackgroundTintList());

        useCase.storeValues(Collections.singletonList(new FilterValue("tracks", Collections.singletonList("AI"))));
        // Storing "AI" makes the filter applied, and the tint arrives asynchronously, hence the
        // wait before reading its colour.
        waitFor(() -> button.getBackgroundTintList() != null);
        assertEquals(app.getColor(R.color.filters_pill_selected_bg_color), button.getBackgroundTintList().getDefaultColor());

        button.performClick();
        // Pops the intent that the click started from the shadow's queue.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NavActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("/filters?filter_id=schedule", opened.getExtras().get(Nav.NAVIGATION).toString());

        // No use case is registered under "unknown", so the button hides.
        helper.doUpdate("unknown");
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void filtersScreenShowsTheValuesAndStoresTheChosenOnes() {
        // Rows are built asynchronously; six rows are expected for these two filters and their
        // four values, and "AI" is expected at index 4.
        waitFor(() -> checkBoxes().getChildCount() == 6);
        LinearLayout list = checkBoxes();
        CheckBox ai = (CheckBox) list.getChildAt(4);
        assertEquals("AI", ai.getText().toString());
        ai.performClick();
        // Checking "AI" stores it under tracks and leaves types empty.
        waitFor(() -> values().equals(Arrays.asList(Collections.emptyList(), Collections.singletonList("AI"))));
        // The list is fetched again because the screen may rebuild its rows after the store.
        assertTrue(((CheckBox) checkBoxes().getChildAt(4)).isChecked());
        // A fresh use case with the same identifier and filters must read "AI" back, so the choice
        // was stored and not just held in memory.
        FilterUseCase reread = new FilterUseCase(app, "schedule", useCase.getFilters());
        assertEquals(Collections.singletonList("AI"), reread.allValues().blockingFirst().get(1));
    }

    private LinearLayout checkBoxes() {
        // The first fragment's root is expected to be a ScrollView whose child 0 is the list of
        // rows.
        ScrollView scroll = (ScrollView) activity.getSupportFragmentManager().getFragments().get(0).getView();
        return (LinearLayout) scroll.getChildAt(0);
    }

    @Test
    public void chipTogglesTheEasyFiltersValue() {
        Chip chip = new Chip(activity);
        // Without this, performClick would not toggle the chip's checked state.
        chip.setCheckable(true);
        // "keynote" is the value the chip stores under types; "Keynotes" is the text it shows.
        ScheduleEasyFilterHelper helper = screen.getScheduleEasyFilterHelper(chip, screen.getTheme(activity), "keynote", "Keynotes", activity);
        helper.doUpdate("schedule");
        assertEquals("Keynotes", chip.getText().toString());

        // Each click toggles the value: the first stores ["keynote"], the second clears it, and
        // the checked state follows each time.
        chip.performClick();
        waitFor(() -> values().get(0).equals(Collections.singletonList("keynote")));
        waitFor(chip::isChecked);
        chip.performClick();
        waitFor(() -> values().get(0).equals(Collections.emptyList()));
        waitFor(() -> !chip.isChecked());
    }
}
