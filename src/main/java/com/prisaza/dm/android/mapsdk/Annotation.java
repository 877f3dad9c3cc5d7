package com.prisaza.dm.android.mapsdk;

import android.content.Context;
import android.view.View;

import com.prisaza.dm.android.mapsdk.types.Feature;
import com.prisaza.dm.android.mapsdk.types.MapCoordinate;

/**
 * @brief Annotations are a type of markers that are displayed above a 3D point, and always rendered as a 2D screen
 * oriented decoration.
 * <p>
 * The default view of an annotation displays only the title and subtitle as text, but annotations display can be
 * customized with the annotation's `setCustomView()` method by passing in a `View` instance.
 */
public class Annotation implements Comparable<Annotation> {

	/**
	 * Callback given to the Annotation to know when an annotation is touched
	 */
	public interface OnAnnotationClickListener {

		/**
		 * @brief Invoked by the SDK when the user clicks on the annotation.
		 *
		 * @param annotation The Annotation that has been clicked.
		 */
		void onAnnotationClick(Annotation annotation);
	}

	// Geometry
	double x;
	double y;
	double z;
	int anchor_x = 0;
	int anchor_y = 0;

	// Text Data
	String title;
	String subtitle;

	// View
	View view;

	/**
	 * screen_x and screen_y are projected pixel coordinates. screen_order is the projected depth,
	 * which drives sorting and culling.
	 */
	OnAnnotationClickListener listener;
	double screen_x = 0;
	double screen_y = 0;
	double screen_order = 0;

	/**
	 * Titles default to empty strings rather than null, so the default view always has text to
	 * show.
	 */
	private Annotation(String title, String subtitle, double x, double y, double z) {
		this.title = title;
		this.subtitle = subtitle;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Annotation(double x, double y, double z) {
		this("", "", x, y, z);
	}

	public Annotation(String title, double x, double y, double z) {
		this(title, "", x, y, z);
	}

	public Annotation(Feature feature) {
		// Places the annotation at the feature's centre; later changes to the feature do not move
		// it.
		this("", "", feature.getCenter().getX(), feature.getCenter().getY(), feature.getCenter().getZ());
	}

	public Annotation(String title, Feature feature) {
		this(title, "", feature.getCenter().getX(), feature.getCenter().getY(), feature.getCenter().getZ());
	}

	public Annotation(String title, String subtitle, Feature feature) {
		this(title, subtitle, feature.getCenter().getX(), feature.getCenter().getY(), feature.getCenter().getZ());
	}

	/**
	 * @brief Updates the Annotation's location.
	 *
	 * @param x       New x coordinate
	 * @param y       New y coordinate
	 * @param groundZ New z coordinate
	 */
	public void updateCoordinate(double x, double y, double groundZ) {
		// Only stores the coordinate. The screen position updates the next time the layout
		// projects its annotations.
		this.x = x;
		this.y = y;
		this.z = groundZ;
	}

	public void updateCoordinate(MapCoordinate mapCoordinate) {
		this.x = mapCoordinate.getX();
		this.y = mapCoordinate.getY();
		this.z = mapCoordinate.getZ();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * @param listener
	 * @brief Sets a callback to be invoked when the annotation is touched
	 */
	public void setClickListener(OnAnnotationClickListener listener) {
		this.listener = listener;
	}

	/**
	 * @brief Gives a custom view as the display of the Annotation.
	 *
	 * @param view The view to display as the annotation.
	 */
	public void setCustomView(View view) {
		this.view = view;
	}

	public static View getDefaultAnnotationView(Context context, Annotation annotation) {
		return new AnnotationView(context, annotation);
	}

	/**
	 * @brief Sets anchor point for this Annotation
	 */
	public void setAnchor(int anchor_x, int anchor_y) {
		// Pixel offset added to the centred screen position, for example -20 on y moves the view
		// up 20 px.
		this.anchor_x = anchor_x;
		this.anchor_y = anchor_y;
	}

	@Override
	public int compareTo(Annotation annotation) {
		// Sorts by descending screen_order, so the annotation with the larger value comes first
		// and is brought to the front earlier.
		if (screen_order > annotation.screen_order) return -1;
		if (screen_order < annotation.screen_order) return 1;
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		Annotation that = (Annotation) obj;
		// Equality is identity only, so list lookups and removal use the same instance.
		return this == that;
	}

	@Override
	public String toString() {
		return "{ " + x + ", " + y + ", " + z + " }";
	}
}
