/*
 * Builds absolute paths for each resource of an installed map. Each path joins the map's install
 * folder with a relative name from its resource config. The resulting strings are fixed at
 * construction and can be sent across components as a Parcelable.
 */
package com.prisaza.dm.android.deepmap;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.prisaza.dm.android.mapsdk.MapResourcesConfig;

import java.io.File;

public class DeepMapInfo implements Parcelable {
    private static final String TAG = "sdk::DeepMapInfo";
    public final String atlasFile, cellFolder, fontFile, sdfIconFile, databasePath, settingPath;
    public final String styleFile;
    private final String ruleFile;

    public DeepMapInfo(DeepMap deepMap) {
        // The resource config must load. A null config makes the lines below throw, since each
        // path calls a method on it.
        MapResourcesConfig mapConfig = deepMap.getMapResourceConfig();
        // read deep map paths
        String installedPath = deepMap.getInstalledPath();

        atlasFile = installedPath+ File.separator+mapConfig.getAtlas();
        cellFolder = installedPath+ File.separator+mapConfig.getTiles();
        fontFile = installedPath+ File.separator+mapConfig.getFont();
        sdfIconFile = installedPath+ File.separator+mapConfig.getIcons();
        // settingPath is built from the config's map-config name, the same name that DeepMap
        // resolves against sourcePath.
        settingPath = installedPath+ File.separator+mapConfig.getMapConfig();
        databasePath = installedPath+ File.separator+mapConfig.getDatabase();
        styleFile = installedPath+ File.separator+mapConfig.getMapStyle();
        ruleFile = installedPath+ File.separator+mapConfig.getMapRule();
    }

    /**
     * Logs all eight paths at verbose level, in construction order.
     */
    void logData() {
        Log.v(TAG, atlasFile);
        Log.v(TAG, cellFolder);
        Log.v(TAG, fontFile);
        Log.v(TAG, sdfIconFile);
        Log.v(TAG, settingPath);
        Log.v(TAG, databasePath);
        Log.v(TAG, styleFile);
        Log.v(TAG, ruleFile);
    }

    /**
     * Reads the eight strings in exactly the order writeToParcel writes them. ruleFile is private
     * but still carried.
     */
    protected DeepMapInfo(Parcel in) {
        this.atlasFile = in.readString();
        this.cellFolder = in.readString();
        this.fontFile = in.readString();
        this.sdfIconFile = in.readString();
        this.settingPath = in.readString();
        this.databasePath = in.readString();
        this.styleFile = in.readString();
        this.ruleFile = in.readString();
    }

    public static final Creator<DeepMapInfo> CREATOR = new Creator<DeepMapInfo>() {
        @Override
        public DeepMapInfo createFromParcel(Parcel in) {
            return new DeepMapInfo(in);
        }

        @Override
        public DeepMapInfo[] newArray(int size) {
            return new DeepMapInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.atlasFile);
        dest.writeString(this.cellFolder);
        dest.writeString(this.fontFile);
        dest.writeString(this.sdfIconFile);
        dest.writeString(this.settingPath);
        dest.writeString(this.databasePath);
        dest.writeString(this.styleFile);
        dest.writeString(this.ruleFile);
    }
}
