/*
 * Default annotation display. Each constructor inflates the hdm_annotation_view layout into this
 * frame and keeps its title and subtitle text views. The Annotation constructor then copies that
 * annotation's title and subtitle into them. The text is copied once, so a later setTitle or
 * setSubtitle on the Annotation leaves an existing view unchanged unless setAnnotation is called
 * again.
 */
package com.prisaza.dm.android.mapsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Default multipurpose view for the Map Annotations.
 */
class AnnotationView extends FrameLayout {
    public TextView _titleText;
    public TextView _subtitleText;

    public AnnotationView(Context context) {
        super(context);
        init();
    }

    public AnnotationView(Context context, Annotation annotation) {
        super(context);
        init();
        setAnnotation(annotation);
    }

    public AnnotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnnotationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AnnotationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Inflating with this frame as root attaches the layout, which is what lets the
        // findViewById calls below find the two text views; every setter depends on init having
        // run.
        inflate(getContext(), R.layout.hdm_annotation_view, this);
        this._titleText = findViewById(R.id.hdm_text_title);
        this._subtitleText = findViewById(R.id.hdm_text_subtitle);
    }

    public void setAnnotation(Annotation annotation) {
        // Copies both strings as they are at this moment; later edits to the Annotation are not
        // tracked.
        this.setText(annotation.title, annotation.subtitle);
    }

    public void setTitleText(final String text) {
        _titleText.setText(text);
    }

    public void setSubtitleText(final String text) {
        _subtitleText.setText(text);
    }

    public void setText(final String title, final String subtitle) {
        _titleText.setText(title);
        _subtitleText.setText(subtitle);
    }
}
