/*
 * Describes a spotlight marker at one map coordinate and passes its changes to the native engine
 * under the handle engineSpotlightID. Every style setter stores its field and then calls
 * updateSpotlightAttributes, which resends all fifteen style values in a single native call, so
 * changing one field pushes the full set. Position and accuracy radius have their own native calls
 * instead: setCoordinate converts the API coordinate to display space itself, while
 * updateCoordinate hands the work to a MapView. Each native call is skipped when the provider gave
 * no instance, and then the change lives only in the Java fields.
 */
package com.prisaza.dm.android.mapsdk;

import com.prisaza.dm.android.engine.NativeAPIProvider;
import com.prisaza.dm.android.engine.RuntimeAPI;
import com.prisaza.dm.android.mapsdk.types.MapCoordinate;
import com.prisaza.dm.android.mapsdk.utils.UIColor;

public class Spotlight {
    /**
     * Default look: a blue inner disc, a white outer ring, and a blue accuracy area at 30% alpha.
     */
    UIColor innerColor = UIColor.valueOf(0f,0f,1f);
    UIColor outerColor = UIColor.valueOf(1f,1f,1f);
    UIColor accuracyColor = UIColor.valueOf(0f,0f,1f,0.3f);

    boolean enableXRay = false;
    UIColor innerXRayColor = UIColor.valueOf(0f,0f,0f);
    UIColor outerXRayColor = UIColor.valueOf(0f,0f,0f);
    UIColor accuracyXRayColor = UIColor.valueOf(0f,0f,0f);

    /**
     * An accuracy radius of 0 is the default, so no accuracy area is shown until setAccuracyRadius
     * is called.
     */
    float accuracyRadius = 0.0f;
    float innerRadius = 1.75f;
    float outerRadius = 2.1f;


    /**
     * Engine-side handle that identifies this spotlight in every native update call.
     */
    long engineSpotlightID;

    boolean enableCameraScale = false;
    float cameraMinScale = 0;
    /**
     * Together with cameraMinScale, this forms the camera scale range that applies when
     * enableCameraScale is on; the large maximum leaves the upper end practically open.
     */
    float cameraMaxScale = 9999999f;
    float aboveLevelVisibilityFactor = 1.0f;
    float xRayVisibilityFactor = 1.0f;
    MapCoordinate coordinate;

    /**
     * Obtained once in the constructor; each native call checks it for null first.
     */
    private RuntimeAPI api;

    public Spotlight(MapCoordinate coordinate){
        this.coordinate = coordinate;
        this.api = NativeAPIProvider.getInstance();
    }

    public void setCoordinate(MapCoordinate coordinate, boolean clampToBorder){
        this.coordinate = coordinate;
        // The engine works in display space, so the API coordinate is projected before it is sent,
        // while the field keeps the unprojected API value.
        MapCoordinate projectDisplay = ProjectDisplayUtil.projectApiToDisplayCoordinate(coordinate);
        if( this.api != null){
            this.api.updateSpotlightCoordinate(engineSpotlightID ,
                    projectDisplay.getX() ,
                    projectDisplay.getY() ,
                    projectDisplay.getZ() ,
                    clampToBorder
            );
        }
    }

    /**
     *  adapt the coordinate gl draw context
     * @param coordinate coordinate display
     * @param clampToBorder clampto display border
     * @param mapView map view to access renderer
     */
    public void updateCoordinate(MapCoordinate coordinate, boolean clampToBorder, MapView mapView){
        // The coordinate is stored even when mapView is null, in which case the engine is not
        // updated.
        this.coordinate = coordinate;
        if (mapView == null) return;
        mapView.updateSpotlightCoordinate(this, coordinate,  clampToBorder);
    }

    public void setAccuracyRadius(float accuracyRadius, boolean clampToBorder){
        this.accuracyRadius = accuracyRadius;
        // Only the radius is sent through this dedicated call. The full attribute set also
        // includes accuracyRadius, so a later style setter resends the value stored here.
        if( this.api != null){
            this.api.updateSpotlightAccuracyRadius(engineSpotlightID , accuracyRadius, clampToBorder);
        }
    }

    public UIColor getInnerColor() {
        return innerColor;
    }

    public UIColor getOuterColor() {
        return outerColor;
    }

    public UIColor getAccuracyColor() {
        return accuracyColor;
    }

    public void setInnerColor(UIColor innerColor) {
        this.innerColor = innerColor;
        updateSpotlightAttributes();
    }

    public void setOuterColor(UIColor outerColor) {
        this.outerColor = outerColor;
        updateSpotlightAttributes();
    }

    public void setAccuracyColor(UIColor accuracyColor) {
        this.accuracyColor = accuracyColor;
        updateSpotlightAttributes();
    }

    public void setEnableXRay(boolean enableXRay) {
        this.enableXRay = enableXRay;
        updateSpotlightAttributes();
    }

    public void setInnerXRayColor(UIColor innerXRayColor) {
        this.innerXRayColor = innerXRayColor;
        updateSpotlightAttributes();
    }

    public void setOuterXRayColor(UIColor outerXRayColor) {
        this.outerXRayColor = outerXRayColor;
        updateSpotlightAttributes();
    }

    public void setAccuracyXRayColor(UIColor accuracyXRayColor) {
        this.accuracyXRayColor = accuracyXRayColor;
        updateSpotlightAttributes();
    }

    public void setInnerRadius(float innerRadius) {
        this.innerRadius = innerRadius;
        updateSpotlightAttributes();
    }

    public void setOuterRadius(float outerRadius) {
        this.outerRadius = outerRadius;
        updateSpotlightAttributes();
    }

    public void setEnableCameraScale(boolean enableCameraScale) {
        this.enableCameraScale = enableCameraScale;
        updateSpotlightAttributes();
    }

    public void setCameraMinScale(float cameraMinScale) {
        this.cameraMinScale = cameraMinScale;
        updateSpotlightAttributes();
    }

    public void setCameraMaxScale(float cameraMaxScale) {
        this.cameraMaxScale = cameraMaxScale;
        updateSpotlightAttributes();
    }

    public void setAboveLevelVisibilityFactor(float aboveLevelVisibilityFactor) {
        this.aboveLevelVisibilityFactor = aboveLevelVisibilityFactor;
        updateSpotlightAttributes();
    }

    public void setXRayVisibilityFactor(float xRayVisibilityFactor) {
        this.xRayVisibilityFactor = xRayVisibilityFactor;
        updateSpotlightAttributes();
    }

    public boolean isEnableXRay() {
        return enableXRay;
    }

    public UIColor getInnerXRayColor() {
        return innerXRayColor;
    }

    public UIColor getOuterXRayColor() {
        return outerXRayColor;
    }

    public UIColor getAccuracyXRayColor() {
        return accuracyXRayColor;
    }

    public float getAccuracyRadius() {
        return accuracyRadius;
    }

    public float getInnerRadius() {
        return innerRadius;
    }

    public float getOuterRadius() {
        return outerRadius;
    }

    public boolean isEnableCameraScale() {
        return enableCameraScale;
    }

    public float getCameraMinScale() {
        return cameraMinScale;
    }

    public float getCameraMaxScale() {
        return cameraMaxScale;
    }

    public float getAboveLevelVisibilityFactor() {
        return aboveLevelVisibilityFactor;
    }

    /**
     * Sends the whole current style state at once. Because every setter routes through here, the
     * order of setter calls does not matter to the engine, and the last value of each field wins.
     */
    private void updateSpotlightAttributes(){
        if( this.api != null){
            this.api.updateSpotlightAttributes(engineSpotlightID, innerColor, outerColor, accuracyColor, enableXRay,
                    innerXRayColor, outerXRayColor, accuracyXRayColor, accuracyRadius, innerRadius, outerRadius,
                    enableCameraScale, cameraMinScale, cameraMaxScale, aboveLevelVisibilityFactor, xRayVisibilityFactor);
        }
    }
}
