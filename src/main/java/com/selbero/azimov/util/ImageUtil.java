/*
 * Fills image views without blocking the caller. PopulateImageView is configured builder-style;
 * run then shows a placeholder, tags the view with the address and decodes the address on one
 * shared background thread. The bitmap is posted back to the view's own thread. The tag check
 * there drops results for a view that has since been asked for another address.
 */
package com.selbero.azimov.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.selbero.azimov.R;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageUtil {

    private static final String TAG = "ImageUtil";

    /**
     * A single daemon thread reads all pictures in turn, so a slow read delays those queued behind
     * it, and the thread never keeps the process alive.
     */
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, TAG);
        thread.setDaemon(true);
        return thread;
    });

    private ImageUtil() {
    }

    /**
     * Shows the placeholder, then the picture at the address once it is read: a file path, or a
     * URL (http, https, file) read plainly on a background thread. A picture that cannot be read
     * leaves the placeholder.
     */
    public static class PopulateImageView {

        private final ImageView mImageView;
        private final String mUrl;
        /**
         * Ignored when a Drawable placeholder is also set; 0 means no resource.
         */
        private int mPlaceholderRes;
        private Drawable mPlaceholder;

        private PopulateImageView(ImageView imageView, String url) {
            mImageView = imageView;
            mUrl = url;
        }

        public static PopulateImageView with(ImageView imageView, String url) {
            return new PopulateImageView(imageView, url);
        }

        public PopulateImageView placeholder(int placeholderRes) {
            mPlaceholderRes = placeholderRes;
            return this;
        }

        public PopulateImageView placeholder(Drawable placeholder) {
            mPlaceholder = placeholder;
            return this;
        }

        public void run() {
            final ImageView imageView = mImageView;
            final String url = mUrl;
            if (mPlaceholder != null) {
                imageView.setImageDrawable(mPlaceholder);
            } else if (mPlaceholderRes != 0) {
                imageView.setImageResource(mPlaceholderRes);
            } else {
                // With no placeholder the view is cleared, so an earlier picture never lingers
                // while the new one loads.
                imageView.setImageDrawable(null);
            }
            // A recycled view shows only the picture it was last asked for.
            imageView.setTag(R.id.image_url, url);
            // The tag is already set, so even an empty address makes any earlier pending load for
            // this view drop its result.
            if (url == null || url.isEmpty()) {
                return;
            }
            LOADER.execute(() -> {
                Bitmap bitmap = null;
                try (InputStream in = url.contains("://") ? new URL(url).openStream() : new FileInputStream(url)) {
                    // Data that is not a picture decodes to null, which leaves the placeholder
                    // like a read error does.
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    Log.w(TAG, "Cannot read " + url + ": " + e.getMessage());
                }
                final Bitmap picture = bitmap;
                if (picture != null) {
                    imageView.post(() -> {
                        if (url.equals(imageView.getTag(R.id.image_url))) {
                            imageView.setImageBitmap(picture);
                        }
                    });
                }
            });
        }
    }
}
