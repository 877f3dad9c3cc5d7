/*
 * Checks the schedule list pipeline and the schedule adapter with test items. Sessions are hour
 * ranges on one UTC day carrying an optional "agenda" action; run pushes a list through
 * MyAgendaScheduleListFilter and then ScheduleGapListAugmenter. The tests expect agenda items to
 * pass through unchanged, other items to be wrapped in FilteredScheduleItemDelegate, and, when
 * gaps are switched on, a gap item placed before the off-agenda sessions between two agenda
 * sessions. The adapter test registers a view-holder factory for Row, applies two lists in turn
 * and expects a full bind the first time, then a partial bind carrying diff's payload only for the
 * row that changed.
 */
package com.pritelor.library.feature.schedule;

import static com.prisaza.dm.android.MapTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.actions.api.ActionActivePredicate;
import com.pritelor.actions.integration.view.ActionViewRecycler;
import com.pritelor.core.model.ObjectIdentifier;
import com.pritelor.core.model.ObjectType;
import com.pritelor.library.feature.filters.domain.ActionFilterable;
import com.pritelor.library.feature.schedule.api.domain.model.FilteredScheduleItemDelegate;
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem;
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem;
import com.pritelor.library.feature.schedule.config.ScheduleConfig;
import com.pritelor.library.feature.schedule.domain.MyAgendaScheduleListFilter;
import com.pritelor.library.feature.schedule.domain.ScheduleGapListAugmenter;
import com.pritelor.library.feature.schedule.domain.model.DefaultScheduleGapItem;
import com.pritelor.library.feature.schedule.view.model.TemporalItemViewModel;
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleAdapter;
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleViewHolder;
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleViewHolderFactoryRegistry;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlin.jvm.JvmClassMappingKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The my-agenda filter, the agenda's gap items and the schedule adapter. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleListTest {
    /**
     * Midnight UTC; sessions are given as whole-hour offsets from it.
     */
    private static final ZonedDateTime DAY = ZonedDateTime.of(2024, 5, 1, 0, 0, 0, 0, ZoneId.of("UTC"));

    /** A session from hour to hour of DAY, on the agenda or not. */
    static class Session implements TemporalScheduleItem, ActionFilterable {
        final ZonedDateTime start, stop;
        final Map<String, Object> actions;

        Session(int from, int to, Boolean onAgenda) {
            start = DAY.plusHours(from);
            stop = DAY.plusHours(to);
            // Null leaves the item with no actions map at all, unlike false, which sets "agenda"
            // to false.
            actions = onAgenda == null ? null : Collections.singletonMap("agenda", onAgenda);
        }

        @Override public ZonedDateTime getDay() { return DAY; }
        @Override public ZonedDateTime getTimeStart() { return start; }
        @Override public ZonedDateTime getTimeStop() { return stop; }
        @Override public Map<String, Object> getActions() { return actions; }
    }

    /**
     * Returns the first list emitted after both stages; gaps switches the augmenter on or off
     * through the config.
     */
    private static List<? extends ScheduleItem> run(Observable<List<ScheduleItem>> upstream, boolean gaps) {
        ScheduleConfig config = new ScheduleConfig() {
            @Override public boolean agendaGapsVisible() { return gaps; }
            @Override public ZoneId defaultTimeZone() { return ZoneId.of("UTC"); }
        };
        // Boolean.TRUE.equals is false for false and for a missing value, so only true counts as
        // on the agenda.
        MyAgendaScheduleListFilter myAgenda = new MyAgendaScheduleListFilter(Collections.singleton(
                new ActionActivePredicate("agenda", value -> Boolean.TRUE.equals(value))));
        return upstream.compose(myAgenda).compose(new ScheduleGapListAugmenter(config)).blockingFirst();
    }

    @Test
    public void myAgendaKeepsAgendaItemsAndWrapsTheOthers() {
        // Sessions 9–10 on, 10–11 off, 11–12 with no actions.
        Session on = new Session(9, 10, true), off = new Session(10, 11, false), none = new Session(11, 12, null);
        List<? extends ScheduleItem> out = run(Observable.just(Arrays.asList(on, off, none)), false);
        // The agenda item must be the same instance; off and missing items are both wrapped, and a
        // wrapper equals another one around the same session.
        assertSame(on, out.get(0));
        assertEquals(new FilteredScheduleItemDelegate(off), out.get(1));
        assertEquals(new FilteredScheduleItemDelegate(none), out.get(2));
    }

    @Test
    public void gapsMarkTheFreeTimeBetweenAgendaSessionsOnlyWhenTurnedOn() {
        // Agenda sessions at 9–10 and 12–13 leave 10–12 free, covered by two off-agenda sessions.
        List<ScheduleItem> day = Arrays.asList(new Session(9, 10, true), new Session(10, 11, false),
                new Session(11, 12, false), new Session(12, 13, true));
        List<? extends ScheduleItem> on = run(Observable.just(day), true);
        // Four sessions plus one gap make five items.
        assertEquals(5, on.size());
        // The gap comes right after the 9–10 session and before the sessions it spans.
        DefaultScheduleGapItem gap = (DefaultScheduleGapItem) on.get(1);
        assertEquals(DAY.plusHours(10), gap.getStart());
        assertEquals(DAY.plusHours(12), gap.getStop());
        assertEquals(2, gap.getSessions());
        assertTrue(on.get(2) instanceof FilteredScheduleItemDelegate);

        List<? extends ScheduleItem> off = run(Observable.just(day), false);
        assertEquals(4, off.size());
        assertTrue(off.stream().noneMatch(it -> it instanceof DefaultScheduleGapItem));
    }

    @Test
    public void aSessionOverlappingTheAgendaIsNoGap() {
        // The first agenda session now runs 9–11, so the 10–11 session falls inside it and free
        // time starts only at 11.
        List<ScheduleItem> day = Arrays.asList(new Session(9, 11, true), new Session(10, 11, false),
                new Session(11, 12, false), new Session(12, 13, true));
        List<? extends ScheduleItem> out = run(Observable.just(day), true);
        // Order: agenda 9–11, wrapped 10–11, gap 11–12, wrapped 11–12, agenda 12–13.
        assertEquals(5, out.size());
        DefaultScheduleGapItem gap = (DefaultScheduleGapItem) out.get(2);
        assertEquals(DAY.plusHours(11), gap.getStart());
        assertEquals(DAY.plusHours(12), gap.getStop());
        // Only the 11–12 session lies in the gap.
        assertEquals(1, gap.getSessions());
    }

    /** A row whose title may change; the diff names the change. */
    static class Row implements TemporalItemViewModel {
        final String id, title;

        Row(String id, String title) {
            this.id = id;
            this.title = title;
        }

        @Override public ObjectIdentifier getId() { return new ObjectIdentifier(new ObjectType("session"), id); }
        /**
         * Null means nothing to rebind; otherwise "title" becomes the payload of the partial bind.
         */
        @Override public Object diff(TemporalItemViewModel other) {
            return title.equals(((Row) other).title) ? null : "title";
        }
        @Override public boolean equals(Object o) { return o instanceof Row && ((Row) o).id.equals(id) && ((Row) o).title.equals(title); }
        /**
         * Hashing on id alone fits equals, which also compares id.
         */
        @Override public int hashCode() { return id.hashCode(); }
    }

    @Test
    public void adapterBindsThroughTheRegistryAndChangesPartially() {
        List<String> binds = new ArrayList<>();
        // The registry is keyed by Row's Kotlin class; the factory uses only the parent, to create
        // a plain View.
        ScheduleViewHolderFactoryRegistry registry = new ScheduleViewHolderFactoryRegistry(Collections.singletonMap(
                JvmClassMappingKt.getKotlinClass(Row.class),
                (parent, formatter, recycler, onClick, scope) -> new ScheduleViewHolder<Row>(new View(parent.getContext())) {
                    // Full binds log "full" plus the title; partial binds log the payload list
                    // plus the title, such as "[title] Late lunch".
                    @Override public void onBind(Row item) { binds.add("full " + item.title); }
                    @Override public void onPartialBind(Row vm, List<?> payloads) { binds.add(payloads + " " + vm.title); }
                }));
        // Gaps are off and the action lookup returns null, so only the rows go to the adapter.
        ScheduleAdapter adapter = new ScheduleAdapter(registry, new ScheduleConfig() {
            @Override public boolean agendaGapsVisible() { return false; }
            @Override public ZoneId defaultTimeZone() { return ZoneId.of("UTC"); }
        }, new ActionViewRecycler(), action -> null, CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault()));
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(adapter);

        // Two new rows, so each gets a full bind.
        apply(adapter, list, Arrays.asList(new Row("a", "Keynote"), new Row("b", "Lunch")));
        assertEquals(Arrays.asList("full Keynote", "full Lunch"), binds);
        binds.clear();
        // Row "a" is unchanged and not rebound; "b" keeps its id but changes title, so it gets one
        // partial bind with ["title"].
        apply(adapter, list, Arrays.asList(new Row("a", "Keynote"), new Row("b", "Late lunch")));
        assertEquals(Collections.singletonList("[title] Late lunch"), binds);
    }

    /**
     * Applies a list, waits for the adapter to finish, then lays out the list so it binds its
     * visible rows.
     */
    private static void apply(ScheduleAdapter adapter, RecyclerView list, List<Row> rows) {
        // The rows are copied into a new ArrayList; test() subscribes and records completion or
        // error.
        TestObserver<Void> done = adapter.setItems(new ArrayList<>(rows)).test();
        waitFor(() -> done.isTerminated());
        // An exact 480×800 measure and layout makes the RecyclerView create and bind the rows;
        // without it no bind would be logged.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }
}
