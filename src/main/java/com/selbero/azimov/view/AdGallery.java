package com.selbero.azimov.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.analytics2.domain.TrackEvent;
import com.pritelor.core.model.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.model.IBanner;
import com.selbero.azimov.util.ImageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * Shows ad banners one at a time, each for the given time while its timer runs; each banner is
 * its picture (the placeholder until it is read). An impression ("Ad Impression", the banner's
 * serial) goes to the app's analytics for each banner shown while the timer runs, and for the
 * current one on {@link #trackImpression()}.
 */
public class AdGallery extends FrameLayout {

    public interface LoadListener {
        /** The first banner is in place. */
        void onFirstLoad(View gallery);
    }

    /**
     * There must be at least one banner: the timer takes the count modulo, and impressions read
     * the current banner.
     */
    private final ArrayList<IBanner> mBanners;
    private final int mDurationMs;
    private int mCurrent;

    /**
     * Each tick shows the next banner, wrapping to the first, records its impression and schedules
     * itself again. Example: with 3 banners, banner 2 moves on to banner 0.
     */
    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            show((mCurrent + 1) % mBanners.size());
            trackImpression();
            postDelayed(this, mDurationMs);
        }
    };

    public AdGallery(Fragment fragment, ArrayList<IBanner> banners, int durationMs, LoadListener listener) {
        super(fragment.requireContext());
        mBanners = banners;
        mDurationMs = durationMs;
        // Children are added in list order, so a child's index is its banner's index, which show()
        // relies on.
        for (IBanner banner : banners) {
            ImageView picture = new ImageView(getContext());
            picture.setAdjustViewBounds(true);
            picture.setContentDescription(banner.name());
            ImageUtil.PopulateImageView.with(picture, banner.picture_url()).placeholder(R.drawable.ad_banner_placeholder).run();
            addView(picture, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // The first banner shows at once without an impression. The listener is told after it is
        // in place.
        show(0);
        listener.onFirstLoad(this);
    }

    private void show(int index) {
        mCurrent = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == index ? VISIBLE : GONE);
        }
    }

    /** Moves on to the next banner every banner time, from now. */
    public void startTimer() {
        // Removing first keeps a single pending tick, so repeated calls do not speed up the
        // rotation.
        removeCallbacks(mNext);
        postDelayed(mNext, mDurationMs);
    }

    public void pauseTimer() {
        removeCallbacks(mNext);
    }

    public void trackImpression() {
        final Map<String, Object> properties = Collections.<String, Object>singletonMap("serial", mBanners.get(mCurrent).getSerial());
        Product.getInstance().getAppComponent(AnalyticsComponent.class).getAnalyticsTrackUseCase().track(new TrackEvent() {
            @Override
            public String getName() {
                return "Ad Impression";
            }

            @Override
            public Map<String, Object> getProperties() {
                return properties;
            }
        });
    }
}
