package com.selbero.azimov.details;

import android.database.MatrixCursor;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pritelor.core.model.Product;
import com.pritelor.screen.map.DeepMapCreator;
import com.pritelor.screen.map.MapComponent;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.pojo.Nav;

import java.util.ArrayList;
import java.util.List;

/**
 * The details screen of an object (path {@link Nav#DETAILS_PATH}): its name, then its sections.
 * A venue gets one deep-map section from each map creator registered with the product's
 * {@link MapComponent}, described by a one-row cursor {@code (_id, type)} = {@code (0, "deep_map")}.
 * Sections that are {@link LifeCycleObserver}s follow the screen: onCreate (and onRestore) when
 * built, onSave, onRestart after a stop, onBackPress, onDestroy with the view.
 */
public class DetailsFragment extends Fragment implements DetailsView {

    /**
     * The section type put in the one-row cursor each map creator receives.
     */
    public static final String SECTION_DEEP_MAP = "deep_map";

    /**
     * Life-cycle sections in build order; back presses are offered to them in this order.
     */
    private final List<LifeCycleObserver> mObservers = new ArrayList<>();
    /**
     * Set by onStop, so onStart can tell a restart from the first start.
     */
    private boolean mStopped;

    private DataObject getDataObject() {
        // The arguments must hold a Nav under Nav.NAVIGATION; requireArguments throws when there
        // are none.
        Nav nav = (Nav) requireArguments().getSerializable(Nav.NAVIGATION);
        return nav.obj();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(requireContext());
        scrollView.setFillViewport(true);
        scrollView.setBackgroundResource(R.color.default_main_bg);
        LinearLayout content = new LinearLayout(requireContext());
        // The ids let onViewCreated find the container and the name view again.
        content.setId(R.id.details_content);
        content.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(content);

        // 16dp in pixels, e.g. 32 px at density 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        TextView name = new TextView(requireContext());
        name.setId(R.id.details_name);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        name.setPadding(padding, padding, padding, padding);
        content.addView(name);
        return scrollView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DataObject dataObject = getDataObject();
        ((TextView) view.findViewById(R.id.details_name)).setText(dataObject.name());

        ViewGroup content = view.findViewById(R.id.details_content);
        for (DetailsSection section : createSections(dataObject)) {
            // The view is in the container before onCreate, so a section's onCreate can already
            // use it.
            content.addView(section.initView(content));
            if (section instanceof LifeCycleObserver) {
                LifeCycleObserver observer = (LifeCycleObserver) section;
                mObservers.add(observer);
                observer.onCreate(savedInstanceState);
                // onRestore runs only with saved state, and always after onCreate.
                if (savedInstanceState != null) {
                    observer.onRestore(savedInstanceState);
                }
            }
        }

        // Tied to the view's life cycle, so the callback goes with the view and a rebuilt view
        // adds a new one.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                for (LifeCycleObserver observer : mObservers) {
                    // The first section that uses the press ends it; later sections are not asked.
                    if (observer.onBackPress()) {
                        return;
                    }
                }
                // Disabled before dispatching again, else the dispatcher would call this callback
                // in a loop.
                setEnabled(false);
                requireActivity().getOnBackPressedDispatcher().onBackPressed();
            }
        });
    }

    private List<DetailsSection> createSections(DataObject dataObject) {
        List<DetailsSection> sections = new ArrayList<>();
        Product product = Product.getInstance();
        // Without a product or a map component there are no deep-map sections.
        MapComponent mapComponent = product == null ? null : product.getScreenComponent(MapComponent.class);
        if (dataObject instanceof Venue && mapComponent != null) {
            for (DeepMapCreator creator : mapComponent.getMapCreatorRegistry().getCreators()) {
                // A new cursor per creator, moved to its only row, so each creator reads (0,
                // "deep_map") from the start.
                MatrixCursor sectionInfo = new MatrixCursor(new String[]{"_id", "type"});
                sectionInfo.addRow(new Object[]{0, SECTION_DEEP_MAP});
                sectionInfo.moveToFirst();
                sections.add(creator.createDetailsSection(sectionInfo, this, dataObject));
            }
        }
        return sections;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only after a stop: the first start after building calls no onRestart.
        if (mStopped) {
            mStopped = false;
            for (LifeCycleObserver observer : mObservers) {
                observer.onRestart();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mStopped = true;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        for (LifeCycleObserver observer : mObservers) {
            observer.onSave(outState);
        }
    }

    @Override
    public void onDestroyView() {
        // Sections end before the view goes; the list is cleared so a rebuilt view holds only its
        // new sections.
        for (LifeCycleObserver observer : mObservers) {
            observer.onDestroy();
        }
        mObservers.clear();
        // Reset so a rebuilt view's first start is not taken for a restart.
        mStopped = false;
        super.onDestroyView();
    }
}
