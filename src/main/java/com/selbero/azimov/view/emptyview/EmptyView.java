package com.selbero.azimov.view.emptyview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbero.azimov.R;

/**
 * Shows one of several states in place of content that is missing: each state is a view
 * (picture, title, subtitle, optional button) registered under a number with {@link Builder}.
 * Built in: {@link #STATE_GENERIC_ERROR} (0) and {@link #STATE_LOADING} (1, a progress
 * spinner); a Builder for the same number replaces them. It starts in the loading state.
 */
public class EmptyView extends FrameLayout {

    public static final int STATE_GENERIC_ERROR = 0;
    public static final int STATE_LOADING = 1;

    /**
     * Maps each state number to its view. All of them are children of this frame, and only the
     * current one is visible.
     */
    private final SparseArray<View> mStateViews = new SparseArray<>();
    /**
     * Starts in loading, so the spinner shows until a caller sets another state.
     */
    private int mState = STATE_LOADING;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Built before the loading view. A later Builder for state 0 or 1 replaces these views.
        Builder.with(this)
                .state(STATE_GENERIC_ERROR)
                .picture(R.drawable.empty_state_generic)
                .title(context.getString(R.string.empty_generic_title))
                .subtitle(context.getString(R.string.empty_generic_subtitle))
                .build();
        FrameLayout loading = new FrameLayout(context);
        ProgressBar progress = new ProgressBar(context);
        loading.addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setStateView(STATE_LOADING, loading);
    }

    public int getState() {
        return mState;
    }

    /** Shows the view of the state (nothing when none is registered under it). */
    public void setState(int state) {
        // A state with no view hides every view. The state is still kept, so a view registered for
        // it later shows at once.
        mState = state;
        for (int i = 0; i < mStateViews.size(); i++) {
            mStateViews.valueAt(i).setVisibility(mStateViews.keyAt(i) == state ? VISIBLE : GONE);
        }
    }

    /** The view registered for the state, or null. */
    public View getStateView(int state) {
        return mStateViews.get(state);
    }

    private void setStateView(int state, View view) {
        // The old view is removed so that each state keeps only one view in the frame.
        View old = mStateViews.get(state);
        if (old != null) {
            removeView(old);
        }
        mStateViews.put(state, view);
        // A view registered for the current state shows at once.
        view.setVisibility(state == mState ? VISIBLE : GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds a state's view from a layout (default {@code R.layout.empty_message}) holding the
     * ids empty_picture (ImageView), empty_title, empty_subtitle and btn_utility (TextViews);
     * parts that are not given are hidden.
     */
    public static class Builder {

        private final EmptyView mEmptyView;
        private int mLayout = R.layout.empty_message;
        /**
         * Defaults to 0, so a Builder without state() replaces the generic error view.
         */
        private int mState;
        private int mPictureRes;
        private Drawable mPicture;
        private String mTitle;
        private String mSubtitle;
        private View.OnClickListener mButtonListener;
        private String mButtonText;

        private Builder(EmptyView emptyView) {
            mEmptyView = emptyView;
        }

        public static Builder with(EmptyView emptyView) {
            return new Builder(emptyView);
        }

        public Builder layout(int layout) {
            mLayout = layout;
            return this;
        }

        public Builder state(int state) {
            mState = state;
            return this;
        }

        public Builder picture(int pictureRes) {
            mPictureRes = pictureRes;
            return this;
        }

        public Builder picture(Drawable picture) {
            mPicture = picture;
            return this;
        }

        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        public Builder subtitle(String subtitle) {
            mSubtitle = subtitle;
            return this;
        }

        public Builder withButton(View.OnClickListener listener, String text) {
            mButtonListener = listener;
            mButtonText = text;
            return this;
        }

        /** Registers the state's view (replacing any earlier one) and returns it. */
        public View build() {
            // Inflated against the parent for its layout params but not attached; setStateView
            // adds it.
            View view = LayoutInflater.from(mEmptyView.getContext()).inflate(mLayout, mEmptyView, false);

            ImageView picture = view.findViewById(R.id.empty_picture);
            // A drawable wins over a resource. With neither, the picture is hidden.
            if (mPicture != null) {
                picture.setImageDrawable(mPicture);
            } else if (mPictureRes != 0) {
                picture.setImageResource(mPictureRes);
            } else {
                picture.setVisibility(GONE);
            }

            TextView title = view.findViewById(R.id.empty_title);
            title.setText(mTitle);
            // A null text hides the field; an empty string still shows it.
            title.setVisibility(mTitle != null ? VISIBLE : GONE);

            TextView subtitle = view.findViewById(R.id.empty_subtitle);
            subtitle.setText(mSubtitle);
            subtitle.setVisibility(mSubtitle != null ? VISIBLE : GONE);

            TextView button = view.findViewById(R.id.btn_utility);
            // The button shows only when a listener is given. Its text may be null.
            if (mButtonListener != null) {
                button.setText(mButtonText);
                button.setOnClickListener(mButtonListener);
                button.setVisibility(VISIBLE);
            } else {
                button.setVisibility(GONE);
            }

            mEmptyView.setStateView(mState, view);
            return view;
        }
    }
}
