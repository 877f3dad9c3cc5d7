/*
 * Overlays annotation views on the map. It keeps a list of Annotation objects, projects their 3D
 * coordinates to screen positions and places each view as a child of this FrameLayout. Additions,
 * size changes and camera changes reproject and then call refreshAnnotations. That method sorts by
 * projected depth, creates default views where needed, hides annotations that are off-screen or
 * above maxZ, and positions the rest with margins. Removals only refresh without reprojecting.
 * onResume registers this layout for camera callbacks from the native API, and onPause removes the
 * registration.
 */
package com.prisaza.dm.android.mapsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prisaza.dm.android.engine.NativeAPIProvider;
import com.prisaza.dm.android.engine.RuntimeCallback;
import com.prisaza.dm.android.mapsdk.types.MapCoordinate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class AnnotationHolderLayout extends FrameLayout implements RuntimeCallback {

    private final static String TAG = "sdk::AnnotationLayout";
    final List<Annotation> annotations;
    /**
     * Float.MAX_VALUE means no annotation is hidden by height unless this package-private field is
     * lowered.
     */
    float maxZ = Float.MAX_VALUE;

    public AnnotationHolderLayout(Context context) {
        super(context);
        this.annotations = new ArrayList<>();
        internalInit();
    }

    public AnnotationHolderLayout(Context context, AttributeSet atts) {
        super(context, atts);
        this.annotations = new ArrayList<>();
        internalInit();
    }

    /**
     * @param context
     * @param atts
     * @param defStyle
     * @brief Init the annotation layout
     */
    public AnnotationHolderLayout(Context context, AttributeSet atts, int defStyle) {
        super(context, atts, defStyle);
        this.annotations = new ArrayList<>();
        internalInit();

    }

    /**
     * Wraps the single annotation so the duplicate check, projection and refresh run on one shared
     * path.
     */
    public void addAnnotation(Annotation annotation) {
        Collection<Annotation> tempSet = new ArrayList<>(1);
        tempSet.add(annotation);
        addAnnotations(tempSet);
    }

    public void addAnnotations(Collection<Annotation> annotations) {
        for(Annotation annotation : annotations) {
            // indexOf relies on Annotation.equals, which is identity, so the same instance is
            // never added twice, but two annotations at the same coordinates both are.
            if(this.annotations.indexOf(annotation)>=0) continue;

            this.annotations.add(annotation);
        }
        // Reprojects the whole list, not just the new entries, before laying the views out.
        updateScreenPosition(this.annotations);
        refreshAnnotations();
    }

    public void removeAnnotation(Annotation annotation) {
        Collection<Annotation> tempSet = new ArrayList<>(1);
        tempSet.add(annotation);
        removeAnnotations(tempSet);
    }

    public void removeAnnotations(Collection<Annotation> annotations) {
        // The views are detached, but each annotation keeps its view, so adding it again reuses
        // the view.
        this.annotations.removeAll(annotations);
        for (Annotation annotation : annotations) {
            removeView(annotation.view);
        }
        this.refreshAnnotations();
    }

    public void removeAllAnnotations() {
        this.annotations.clear();
        // removeAllViews drops every child of this layout, not only annotation views.
        removeAllViews();
        this.refreshAnnotations();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);

        // A new size changes the projection, so all screen positions are recomputed.
        updateScreenPosition(this.annotations);
        refreshAnnotations();
    }

    void internalInit() {
    }

    void onResume() {
        // Without this registration, onCameraChanged is never called and annotations stay where
        // they were last placed.
        NativeAPIProvider.getInstance().addCallback(this);
    }

    void onPause() {
        NativeAPIProvider.getInstance().removeCallback(this);
    }

    private void updateScreenPosition(Collection<Annotation> annotations) {

        // Gather the data from the annotations
        if(annotations.isEmpty()) return;
        // Null entries are skipped in both loops, so index i stays aligned between the gather pass
        // and the write-back pass.
        MapCoordinate[] annoPos = new MapCoordinate[annotations.size()];
        int i = 0;

        for (Annotation annotation : annotations) {
            if (annotation == null) {
                continue;
            }
            annoPos[i] = new MapCoordinate(annotation.x, annotation.y, annotation.z);
            ++i;
        }

        // Project the data to screen positions
        ProjectDisplayUtil.projectPoints(this, annoPos);

        // Put back the data
        i = 0;
        for (Annotation annotation : annotations) {
            if (annotation == null)
                continue;

            // Reads back from the same slot, so the projection result is taken from the array
            // after projectPoints: x and y as screen pixels, z as depth order.
            MapCoordinate screenCoord = annoPos[i];

            annotation.screen_x = screenCoord.getX();
            annotation.screen_y = screenCoord.getY();
            // screen_order drives both the sort and the culling below, where a negative value
            // hides the annotation.
            annotation.screen_order = screenCoord.getZ();

            ++i;
        }
    }

    private void refreshAnnotations() {
        final int width = getWidth();
        final int height = getHeight();

        // compareTo puts higher screen_order first; views are later brought to front in this
        // order, so the lowest screen_order ends up drawn on top.
        Collections.sort(annotations);

        for (final Annotation a : annotations) {
            if (a.view == null) {
                a.view = Annotation.getDefaultAnnotationView(getContext(), a);
                a.view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // A measure spec of 0 is UNSPECIFIED, so the view reports its natural wrap-content
                // size.
                a.view.measure(0, 0);
                // With centering below, this puts the view's bottom edge at the anchor point: a 40
                // px tall view gets new_y = screen_y - 20 - 20 = screen_y - 40.
                a.setAnchor(0, (-a.view.getMeasuredHeight() / 2));
            }

            // The listener is rebuilt on every refresh but reads a.listener at click time, so a
            // later setClickListener takes effect.
            a.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (a.listener != null)
                        a.listener.onAnnotationClick(a);
                }
            });

            // This test uses the world z coordinate, not the projected order.
            if (a.z > maxZ) {
                Log.d(TAG, "refreshAnnotations: " + a.z + " " + maxZ);
                a.view.setVisibility(View.GONE);
                continue;
            }

            // Basic 2D culling
            if (a.screen_order < 0 || a.screen_x < 0 || a.screen_x > width || a.screen_y < 0) {
                a.view.setVisibility(View.GONE);
                continue;
            }

            int a_width = a.view.getMeasuredWidth();
            int a_height = a.view.getMeasuredHeight();
            // A custom view set through setCustomView has not been measured yet, so its size is
            // still 0 and it is measured here.
            if (a_width == 0 || a_height == 0) {
                a.view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                a.view.measure(0, 0);
                a_width = a.view.getMeasuredWidth();
                a_height = a.view.getMeasuredHeight();
            }

            // The bottom test allows one view height of slack: with a height of 800 and a 40 px
            // view, a screen_y up to 840 stays visible.
            if (a.screen_y > height + a_height) {
                a.view.setVisibility(GONE);
                continue;
            }

            a.view.setVisibility(View.VISIBLE);

            // Centers the view on the projected point and then applies the anchor: screen_x 300,
            // width 100, anchor_x 0 gives a left edge of 250.
            final int new_x = (int) (a.screen_x - a_width / 2.0f) + a.anchor_x;
            final int new_y = (int) (a.screen_y - a_height / 2.0f) + a.anchor_y;

            // Copies the view's current params so the wrap-content size is kept while the margins
            // are replaced.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(a.view.getLayoutParams());
            lp.leftMargin = new_x;
            lp.topMargin = new_y;
            // Negative right and bottom margins of the view's own size give back room in
            // FrameLayout's margin-aware measuring, so a view near the right or bottom edge is not
            // squeezed.
            lp.rightMargin = -a_width;
            lp.bottomMargin = -a_height;

            // An attached view only needs new params; bringing it to front keeps the drawing order
            // in line with the sort.
            if (a.view.getParent() != null) {
                a.view.setLayoutParams(lp);
                bringChildToFront(a.view);
            } else {
                // Adds the view without an immediate layout pass, then requests one so the new
                // view is laid out.
                addViewInLayout(a.view, -1, lp, true);
                requestLayout();
            }
        }
        // Redraws once after all views have been placed.
        invalidate();
    }

    @Override
    public void onSingleTap(long[] featureIds, double[] longlat) {

    }

    @Override
    public void onLongPress(long[] featureIds, double[] longlat) {

    }

    @Override
    public void onCameraChanged() {
        // Camera movement changes every projection, so positions are recomputed before the views
        // are laid out.
        updateScreenPosition(this.annotations);
        refreshAnnotations();
    }

}
