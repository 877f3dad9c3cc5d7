/*
 * A base list fragment that shows a rotating banner gallery in a frame above the list, and swaps
 * the list for an empty-state or loading view. initDataset builds a MergeAdapter and fetches the
 * banners for this page. When there are any, it adds the gallery to the frame and reserves the
 * gallery's height with a blank list header. The frame then slides out as the list scrolls down
 * and back in as it scrolls up. The gallery timer is paused and resumed with onStop/onStart and
 * with those slides. Subclasses set the empty view's texts, picture and optional button by
 * overriding the getters.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.model.AdOld;
import com.selbero.azimov.model.IBanner;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.view.AdGallery;
import com.selbero.azimov.view.emptyview.EmptyView;

import java.util.ArrayList;

/**
 * This class provides a special list based fragment that can show a ad gallery at the top
 */
public abstract class ListWithAdBanners_F extends AzimovList_F {

    /**
     * Protected so subclasses can add their own adapters to it; initDataset sets it as the list's
     * adapter.
     */
    protected MergeAdapter mMergeAdapter;
    private FrameLayout mFrame;
    private EmptyView mEmptyView;
    private View mList;
    /**
     * Holds the firstVisibleItem seen by the previous onScroll call; comparing it with the new one
     * gives the scroll direction.
     */
    private double mLastScrollTopPos;
    /**
     * Stays null when the page has no banners; onStart, onStop and updateGalleryDummySpace check
     * for null first.
     */
    private AdGallery mGallery;
    /**
     * A blank list header whose height is kept equal to the gallery's height. It is null until
     * banners are shown, and again after onDestroyView.
     */
    private View mOldHeaderView;

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_list_with_ad_banners, container, false);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mFrame = view.findViewById(R.id.banner_ad);
        mEmptyView = view.findViewById(R.id.empty_view);
        mList = view.findViewById(android.R.id.list);

        view.setBackgroundColor(Theme.getColor(getApplicationContext(), R.color.default_main_bg));

        // The views are looked up first because initEmptyView reads mEmptyView.
        initEmptyView(view);
    }

    /**
     * Builds the empty view from the overridable getters and starts it hidden; toggleEmptyView or
     * setListShown shows it later. Nothing happens if the layout has no empty_view.
     */
    protected void initEmptyView(View view) {

        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);

            EmptyView.Builder builder = EmptyView.Builder.with(mEmptyView)
                    .title(getEmptyTitle())
                    .subtitle(getEmptySubtitle())
                    .picture(getEmptyPictureDrawable());

            // The button is added only when a subclass opts in, and by default its click starts
            // the attendee login from the hosting activity.
            if(showUtilityButton()) {
                builder.withButton(getButtonOnClick(), getButtonTitle());
            }

            builder.build();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();

        // Each time the fragment becomes visible, the rotation restarts and an impression is
        // recorded.
        if (mGallery != null) {
            mGallery.startTimer();
            mGallery.trackImpression();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop() {
        super.onStop();

        if (mGallery != null) {
            mGallery.pauseTimer();
        }
    }

    /**
     * Get the view that should be visible if the list is empty
     *
     * @return Empty view
     */
    public EmptyView getEmptyView() {
        return mEmptyView;
    }

    protected String getButtonTitle() {
        return getString(R.string.login);
    }

    protected View.OnClickListener getButtonOnClick() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AttendeeApi.getInstance().login(getActivity(), null);
            }
        };
    }

    public String getEmptyTitle() {
        return getString(R.string.tba_title);
    }

    public String getEmptySubtitle() {
        return getString(R.string.tba_subtitle);
    }

    /**
     * Load the place holder drawable shown in the empty view
     *
     * @return Empty view picture
     */
    public Drawable getEmptyPictureDrawable() {
        return Theme.DrawableBuilder.with(getApplicationContext())
                .res(R.drawable.megaphone)
                .build();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor or one with zero rows shows the empty state, and any rows hide it; the
        // argument means "has data", not "show empty view".
        toggleEmptyView(cursor != null && cursor.getCount() > 0);
    }

    /**
     * True (has data) hides the empty view; false shows it in state 0. The list's own visibility
     * is not touched here.
     */
    protected void toggleEmptyView(boolean show) {

        // show empty view
        if (mEmptyView != null) {
            if(show) {
                mEmptyView.setVisibility(View.GONE);
            } else {
                // empty state
                mEmptyView.setState(0);
                mEmptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void showEmptyView() {
        // Passes false, meaning "no data", which shows the empty view.
        toggleEmptyView(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setListShown(boolean shown) {

        // show empty view
        if (mEmptyView != null && mList != null) {

            // A hidden list means loading, so the empty view takes its place in the loading state.
            // Nothing happens if either view is missing.
            if (!shown) {
                mList.setVisibility(View.GONE);
                // loading state
                mEmptyView.setState(EmptyView.STATE_LOADING);
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
                mList.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setListShownNoAnimation(boolean shown) {
        // Takes the same path as setListShown, which runs no show/hide animation either.
        setListShown(shown);
    }

    @Override
    protected void initDataset() {
        // The header view from initAdController is added before the adapter is set, the order that
        // older ListView versions require.
        mMergeAdapter = new MergeAdapter();

        initAdController();

        getListView().setAdapter(mMergeAdapter);
    }

    private void initAdController() {

        // load ad
        final ArrayList<IBanner> banners = AdOld.getBannersForPage(getApplicationContext(), this);
        // With no banners nothing below runs: mGallery stays null, no header is added and the
        // frame is left as the layout defines it.
        if (banners.size() > 0) {

            // create the gallery and add it to the frame
            mGallery = new AdGallery(this, banners, (int) (1000 * CONFIG.whatsonBannerDurationSec()), new AdGallery.LoadListener() {
                @Override
                public void onFirstLoad(View gallery) {
                    // Once the first banner has loaded, the gallery has a height to copy into the
                    // header.
                    updateGalleryDummySpace();
                }
            });
            // add a placeholder header to the list that reserves the gallery's space
            if (mOldHeaderView == null) {
                mOldHeaderView = new View(getActivity());
                getListView().addHeaderView(mOldHeaderView);
            }
            // update the old header space if layout has changed
            mGallery.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Only a change in width or height resizes the header; a gallery that only
                    // moves is ignored.
                    if (((right - left) != (oldRight - oldLeft)) || ((bottom - top) != (oldBottom - oldTop))) {
                        updateGalleryDummySpace();
                    }
                }
            });
            mGallery.setVisibility(View.VISIBLE);
            mFrame.addView(mGallery);
            mFrame.setVisibility(View.VISIBLE);
            mFrame.setContentDescription("banner ads");

            // reference to the hidden slide
            final Animation hideAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_slide_out_top);
            hideAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mFrame.setVisibility(View.INVISIBLE);
                }
            });

            // hide/show banner on scroll
            getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

                // isUp records whether the banner is showing, so each slide plays once per change
                // of direction, not on every scroll event.
                boolean isUp = true;

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Compares the first visible row with the previous call's value; a smaller
                    // index means scrolling toward the top. For example, 5 to 4 slides the banner
                    // in, 4 to 6 slides it out, and an equal index does nothing.
                    if (firstVisibleItem - mLastScrollTopPos < 0) {
                        if (!isUp) {
                            mFrame.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_slide_in_top));
                            mFrame.setVisibility(View.VISIBLE);
                            // The timer and impression tracking follow the banner's visibility,
                            // matching onStart and onStop.
                            mGallery.startTimer();
                            mGallery.trackImpression();
                            isUp = true;
                        }
                    } else if (firstVisibleItem - mLastScrollTopPos > 0) {
                        if (isUp) {
                            isUp = false;
                            mFrame.startAnimation(hideAnim);
                            mGallery.pauseTimer();
                        }
                    }

                    mLastScrollTopPos = firstVisibleItem;

                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        getListView().setAdapter(null);
        super.onDestroyView();
        // Clearing the header lets a pending updateGalleryDummySpace runnable return early, and a
        // rebuilt view gets a fresh header.
        mOldHeaderView = null;
    }

    /**
     * Update the dummy space at the top of the list
     */
    protected void updateGalleryDummySpace() {
        if (mGallery == null) {
            return;
        }
        // Posted so the height is read after the gallery's pending layout pass; a height of zero
        // leaves the header as it is.
        mGallery.post(new Runnable() {
            @Override
            public void run() {
                // The view may be destroyed between posting and running, which onDestroyView marks
                // by nulling the header.
                if (mOldHeaderView == null) {
                    return;
                }
                int height = mGallery.getHeight();
                if (height > 0) {
                    mOldHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                }
            }
        });
    }

    /**
     * Override this to show the utility button in the empty view
     *
     * @return boolean True if the utility button should be shown in the empty view
     */
    protected boolean showUtilityButton() {
        return false;
    }
}
