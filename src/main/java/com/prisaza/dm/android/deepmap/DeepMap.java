/*
 * Metadata for one map package, read from a map.json file in a folder. Gson parses the file into
 * SerializableDeepMap, and its values are copied into public fields. The "updated" string is also
 * parsed into a UTC millisecond timestamp. From these fields the class derives a remote path and
 * an install folder under the SDK maps root, and it loads the resource config from that folder
 * lazily. It also tests coordinates against the map bounds and carries itself through a Parcel.
 * Equality uses the project, customer, timestamp and live flag. The no-argument constructor reads
 * from a new numbered cache subfolder.
 */
package com.prisaza.dm.android.deepmap;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.prisaza.dm.android.MapSDK;
import com.prisaza.dm.android.mapsdk.MapConfig;
import com.prisaza.dm.android.mapsdk.MapResourcesConfig;
import com.prisaza.dm.android.mapsdk.types.MapCoordinate;
import com.prisaza.dm.android.utils.MapSDKUtil;

import io.sentry.android.core.SentryLogcatAdapter;
import io.sentry.instrumentation.file.SentryFileInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

public class DeepMap implements Parcelable {
    private static final String TAG = "DeepMap";
    /**
     * This is the folder that map.json was read from. getMapConfig also resolves its config file
     * against this folder.
     */
    public String sourcePath = "";

    public String customerName = "";
    public String projectName = "";
    public String targetSDKVersion = "";
    /**
     * The value is milliseconds since the epoch in UTC, and it is 0 when "updated" is missing or
     * cannot be parsed.
     */
    public long creationDate = 0; // compute and store parsed timestamp
    @SerializedName("map_size")
    public long size;
    @SerializedName("map_file")
    public String fileName = "DeepMap.zip";
    @SerializedName("map_comment")
    public String mapComment;
    public boolean isLive;
    @SerializedName("map_updated")
    public String updated;

    private MapResourcesConfig mapResourcesConfig = null;
    private MapConfig mapConfig = null;
    /**
     * Holds customer, then "live" or "testing", then the file name. It is set only by
     * initWithPackageInfo on success, by init, or from a Parcel.
     */
    private String remotePath = "";
    /**
     * These stay 0 unless the JSON gives all four bounds. With all-zero bounds, isInsideMap
     * accepts only the point (0,0).
     */
    private double minx=0, miny=0, maxx=0, maxy=0;

    private static void ld(String s) { Log.d(TAG, s); }
    private static void li(String s) { Log.i(TAG, s); }
    private static void lw(String s) { SentryLogcatAdapter.w(TAG, s); }
    private static void le(String s) { SentryLogcatAdapter.e(TAG, s); }

    /**
     * A process-wide counter shared by all instances. incrementAndGet hands out 1, 2, 3 and so on
     * without duplicates across threads, but it starts again at 0 when the class is loaded anew.
     */
    static AtomicInteger uniqueDir = new AtomicInteger(0);

    public  static int getUniqueDirectoryID() {
        return uniqueDir.incrementAndGet();
    }

    /**
     * Reads a seconds-resolution timestamp with no zone field, taking it as UTC. It returns
     * milliseconds, not seconds, despite the local variable's name. Empty or null input and a
     * ParseException both give 0. DateFormat.parse(String) ignores text after the seconds field,
     * such as a trailing zone letter.
     */
    private static long parseTime(String s) {
        if (TextUtils.isEmpty(s)) {
            return 0;
        }
        long secs = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            secs = format.parse(s).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return secs;
    }

    public DeepMap() {
        String tmpSportPath = MapSDK.getPaths().getMapCachePath() + File.separator + getUniqueDirectoryID();
        this.initWithPackageInfo(tmpSportPath);
    }

    /**
     * Same as equals but compares the updated string instead of creationDate.
     */
    public boolean compareSame (DeepMap b) {
        // like equals, but compares the updated string instead of creationDate
        if (b == null) return false;
        // The exact class check means a subclass instance never matches.
        if (getClass() != b.getClass()) return false;
        // projectName and customerName must be non-null on this object. updated may be null on
        // either side, because TextUtils.equals handles null.
        if (projectName.equals(b.projectName) && customerName.equals(b.customerName) &&
                isLive == b.isLive && TextUtils.equals(updated, b.updated)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        // sourcePath, fileName, size, comment and bounds are not compared. The same map read from
        // two folders therefore counts as equal.
        if (getClass() != obj.getClass()) return false;

        DeepMap b = (DeepMap) obj;
        // creationDate stands for updated here, since both come from the same timestamp.
        if (projectName.equals(b.projectName) && customerName.equals(b.customerName) &&
                creationDate == b.creationDate && isLive == b.isLive) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal maps hash alike. compareSame's use of
        // "updated" is not reflected here.
        return Objects.hash(projectName, customerName, creationDate, isLive);
    }

    public DeepMapInfo getDeepMapInfo() {
        return new DeepMapInfo(this);
    }

    public String toString() {
        return fileName + "  comment:" + mapComment + " " + customerName + " pj:" + projectName + " test:" + (isLive ? "live" : "testing") + " time:" + updated;
    }

    /**
     * Returns false on a missing file, bad encoding, malformed or empty JSON; in the empty-JSON case
     * fields are reset through init first.
     */
    public boolean initWithPackageInfo(String path) {
        /* initialize the deepMap from the map.json in the given folder */
        sourcePath = path;

        // The file is always named map.json inside the given folder.
        final File mapConfigFile = new File(path, "map.json");
        // The reader decodes UTF-8 and is closed by try-with-resources on every path. The Sentry
        // factory wraps the stream so the file read is instrumented.
        try(final JsonReader jsonReader = new JsonReader(
                new InputStreamReader(SentryFileInputStream.Factory.create(new FileInputStream(mapConfigFile), mapConfigFile), "UTF-8"))) {

            // Gson returns null for an empty document, which leads into the branch below.
            SerializableDeepMap serializedObjects = new Gson().fromJson(jsonReader, SerializableDeepMap.class);

            if (serializedObjects == null) {
                SentryLogcatAdapter.e(TAG, "initWithPackageInfo: currentDeepMap is null, reading from Json failed. Default initializing DeepMap. ");
                // init recomputes creationDate from the existing "updated" field, which this path
                // leaves unchanged.
                init("","", false,"", 0L);
                return false;
            }

            this.projectName = serializedObjects.project_name;
            this.targetSDKVersion = serializedObjects.target_sdk_version;
            this.customerName = serializedObjects.customer_name;
            // Any instance value other than exactly "live", including null or a different case,
            // counts as testing.
            this.isLive = "live".equals(serializedObjects.instance) ? true : false;
            this.mapComment = serializedObjects.current_map_comment;
            this.size = serializedObjects.current_map_size;
            this.updated = serializedObjects.current_map_updated;
            // creationDate and "updated" come from the same JSON value here.
            this.creationDate = parseTime(serializedObjects.current_map_updated);
            this.fileName = serializedObjects.current_map_file;

            // All four keys are needed. A bounds object missing any key resets all four values to
            // 0.
            if (serializedObjects.bounds != null && serializedObjects.bounds.containsKey("minx")
                    && serializedObjects.bounds.containsKey("miny")
                    && serializedObjects.bounds.containsKey("maxx")
                    && serializedObjects.bounds.containsKey("maxy")) {
                this.minx = serializedObjects.bounds.get("minx");
                this.miny = serializedObjects.bounds.get("miny");
                this.maxx = serializedObjects.bounds.get("maxx");
                this.maxy = serializedObjects.bounds.get("maxy");
            } else {
                this.minx = this.miny = this.maxx = this.maxy = 0;
            }

        } catch (UnsupportedEncodingException | FileNotFoundException | JsonSyntaxException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // Built only after a successful read. For customer "c1", live, and "DeepMap.zip", the
        // result on Android is "c1/live/DeepMap.zip".
        this.remotePath = this.customerName + File.separator
                + ( this.isLive ? "live" : "testing" ) + File.separator + this.fileName;

        return true;
    }

    /**
     * Resets the fields from the arguments and clears targetSDKVersion. fileName and "updated" are
     * left as they are, so remotePath uses the current fileName and creationDate is parsed from
     * the current "updated".
     */
    public void init(String customer, String project, boolean live, String commect, long size) {
        this.projectName = project;
        this.targetSDKVersion = "";
        this.customerName = customer;
        this.isLive = live;
        this.mapComment = commect;
        this.size = size;
        this.creationDate = parseTime(this.updated);
        this.remotePath = this.customerName + "/" + (this.isLive ? "live" : "testing") + "/" + this.fileName;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected DeepMap(Parcel in) {
        this.customerName = in.readString();
        this.projectName = in.readString();
        this.targetSDKVersion = in.readString();
        this.remotePath = in.readString();
        this.creationDate = in.readLong();
        this.isLive = in.readByte() != 0;
        this.mapComment = in.readString();
        this.fileName = in.readString();
        this.updated = in.readString();
        this.size = in.readLong();
        this.sourcePath = in.readString();
        this.minx = in.readDouble();
        this.miny = in.readDouble();
        this.maxx = in.readDouble();
        this.maxy = in.readDouble();
    }

    /**
     * The write order must match DeepMap(Parcel) field for field. The two config caches are not
     * written, so a copy made from a Parcel reloads them lazily.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.customerName);
        dest.writeString(this.projectName);
        dest.writeString(this.targetSDKVersion);
        dest.writeString(this.remotePath);
        dest.writeLong(this.creationDate);
        dest.writeByte((byte) (this.isLive ? 1 : 0));
        dest.writeString(this.mapComment);
        dest.writeString(this.fileName);
        dest.writeString(this.updated);
        dest.writeLong(this.size);
        dest.writeString(this.sourcePath);
        dest.writeDouble(this.minx);
        dest.writeDouble(this.miny);
        dest.writeDouble(this.maxx);
        dest.writeDouble(this.maxy);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild instances. This path bypasses the
     * no-argument constructor and so consumes no counter value.
     */
    public static final Creator<DeepMap> CREATOR = new Creator<DeepMap>() {
        @Override
        public DeepMap createFromParcel(Parcel source) {
            return new DeepMap(source);
        }

        @Override
        public DeepMap[] newArray(int size) {
            return new DeepMap[size];
        }
    };

    /**
     * creationDate is 0 when "updated" was missing or unparsable, which makes the map invalid.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(projectName) &&
                !TextUtils.isEmpty(customerName) &&
                creationDate != 0 &&
                !TextUtils.isEmpty(fileName);
    }

    public String getRemotePath() {
        return this.remotePath;
    }

    public boolean isInstalled(final Context context) {
        // A linear scan that uses equals. A newer update of the same project has a different
        // timestamp and is not reported as installed.
        for (final DeepMap deepMap : MapSDKUtil.getInstalledMaps(context)) {
            if (equals(deepMap)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The path is root/customer/project/live-or-testing. Unlike remotePath, it includes the
     * project name and not the file name.
     */
    public String getInstalledPath() {
        return MapSDK.getPaths().getMapsRootFolder() +
                File.separator + customerName +
                File.separator + projectName +
                File.separator + (isLive ? "live" : "testing");
    }

    public boolean existsMapConfig() {
        final String installedPath = getInstalledPath();
        if (!TextUtils.isEmpty(installedPath)) {
            // The map counts as present when map_resources.json exists in its install folder.
            return new File(installedPath, "map_resources.json").exists();
        } else {
            return false;
        }
    }
    public boolean isExist() {
        return existsMapConfig();
    }

    public MapResourcesConfig getMapResourceConfig() {
        // A non-null config is cached on first load. A null result is not cached, so later calls
        // try again.
        if (mapResourcesConfig != null) {
            return mapResourcesConfig;
        } else {
            /* read the map_resources.json */
            return mapResourcesConfig = MapResourcesConfig.createInstalledConfig(getInstalledPath());
        }
    }

    /**
     * The config file name comes from the resource config, but the file is resolved against
     * sourcePath rather than the install folder. A missing file returns null through the
     * fallthrough. A null resource config or config name raises a NullPointerException, which is
     * caught and also returns null.
     */
    private MapConfig getMapConfig () {
        if (mapConfig != null) return mapConfig;

        if (this.mapResourcesConfig == null) {
            this.mapResourcesConfig = getMapResourceConfig();
        }
        mapConfig = null;
        try {
            File config = new File(this.sourcePath, mapResourcesConfig.getMapConfig());
            try (JsonReader jsonReader = new JsonReader(
                    new InputStreamReader(SentryFileInputStream.Factory.create(new FileInputStream(config), config)))){
                mapConfig = new Gson().fromJson(jsonReader, MapConfig.class);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (JsonIOException e) {
            e.printStackTrace();
            return null;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return mapConfig;
    }

    /**
     * Both bounds are inclusive. With minx 0 and maxx 10, x values of 0 and 10 are both inside.
     */
    public boolean isInsideMap(MapCoordinate coord) {
        return coord.getX() >= this.minx && coord.getX() <= this.maxx
                && coord.getY() >= this.miny && coord.getY() <= this.maxy;
    }
}
