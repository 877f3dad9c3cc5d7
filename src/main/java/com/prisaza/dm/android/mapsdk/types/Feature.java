package com.prisaza.dm.android.mapsdk.types;

import java.util.HashMap;
import java.util.Map;

/**
 * Class representing basic DeepMap feature object.
 */
public class Feature {

    private long _featureId;
    private HashMap<String, String> _attributes;
    private String _featureType;
    protected MapCoordinate center;

    /**
     * Instantiates a new Feature.
     *
     * @param x           the x
     * @param y           the y
     * @param z           the z
     * @param featureId   the feature id
     * @param featureType the feature type
     * @param attributes  the attributes
     */
    protected Feature(double x, double y, double z, long featureId, String featureType, HashMap<String, String> attributes) {
        // All constructors end up in the one below, which sets every field.
        this(new MapCoordinate(x, y, z), featureId, featureType, attributes);
    }

    /**
     * Instantiates a new Feature.
     *
     * @param center      the center
     * @param featureId   the feature id
     * @param featureType the feature type
     * @param attributes  the attributes
     */
    public Feature(MapCoordinate center, long featureId, String featureType, HashMap<String, String> attributes) {
        this.center = center;
        this._featureId = featureId;
        // The map is kept as given, not copied, so outside changes to it show through the feature.
        this._attributes = attributes;
        this._featureType = featureType;
    }

    /**
     * Instantiates a new Feature.
     *
     * @param featureId the feature id
     */
    // Create a null feature
    public Feature(long featureId) {
        // The "Null" type with a zero center and empty attributes marks a placeholder feature.
        this(new MapCoordinate(0, 0, 0), featureId, "Null", new HashMap<>());
    }

    /**
     * Gets center.
     *
     * @return the center
     */
    public MapCoordinate getCenter() {
        return center;
    }

    /**
     * Gets the feature id.
     *
     * @return the feature id
     */
    public long getFeatureId() {
        return _featureId;
    }

    /**
     * Sets the feature id.
     *
     * @param featureId the feature id
     */
    public void setFeatureId(long featureId) {
        _featureId = featureId;
    }

    /**
     * Obtain default display name for the feature, taken from its "name" attribute.
     *
     * @return the default display name
     */
    public String defaultDisplayName() {
        // Returns null when no "name" attribute is present.
        return _attributes.get("name");
    }

    /**
     * Default display name for a given give locale code as ISO 639-1 two-letter language code. Falls back to the default display name if the code is not two letters long.
     *
     * @param localeCode the locale code
     * @return the default display name for the given locale.
     */
    public String defaultDisplayNameWithLocale(String localeCode) {
        // A two-letter code looks up "name:<code>", e.g. "name:de", and gives null if that key is
        // absent, without falling back to the plain name.
        if (localeCode != null && localeCode.length() == 2)
            return _attributes.get("name" + ":" + localeCode);
        else return defaultDisplayName();
    }

    /**
     * Gets original serial number of the feature from the source data set.
     *
     * @return the original serial
     */
    public String getOriginalSerial() {
        return _attributes.get("original_serial");
    }

    /**
     * Gets feature type.
     *
     * @return the feature type
     */
    public String getFeatureType() {
        return _featureType;
    }

    /**
     * Gets attributes.
     *
     * @return the attributes
     */
    public Map<String, String> getAttributes() {
        return _attributes;
    }
}
