/*
 * Names the map resource files (config, texture atlas, style, rules, font, icons, tiles folder,
 * query database) as relative paths read from map_resources.json in a resource directory. Gson
 * keeps each field's initializer value when its key is missing from the JSON. A config file that
 * cannot be opened yields an instance holding only these defaults.
 */
package com.prisaza.dm.android.mapsdk;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;

import io.sentry.instrumentation.file.SentryFileInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MapResourcesConfig {

    public static final String MAP_RESOURCES_CONFIG = "map_resources.json";

    private static final String MAP_CONFIG   = "mapconfig";
    private static final String ATLAS   = "atlas";

    private static final String MAPSTYLE   = "mapcss";
    private static final String MAPRULE   = "mapRule";
    private static final String FONT   = "font";
    private static final String ICONS   = "icons";
    private static final String TILES   = "tilesfolder";
    private static final String DATABASE   = "database";


    @SerializedName(MAP_CONFIG)
    private String mapconfig = "map-config.json";
    @SerializedName(ATLAS)
    private String atlas = "mapdata/textures/textures.bin";

    @SerializedName(MAPSTYLE)
    private String mapStyle = "hdm_osm.mapcss";

    @SerializedName(MAPRULE)
    private String mapRule = "";

    @SerializedName(FONT)
    private String font = "DejaVuSans.ttf";
    @SerializedName(ICONS)
    private String icons = "mapdata/textures/icons.bin";
    @SerializedName(TILES)
    private String tiles = "mapdata/tiles";
    @SerializedName(DATABASE)
    private String database = "mapdata/query_db.sqlite3";


    public String getMapconfig() {
        return mapconfig;
    }

    public String getAtlas() {
        return atlas;
    }

    public String getFont() {
        return font;
    }

    public String getIcons() {
        return icons;
    }

    public String getMapStyle() {
        return mapStyle;
    }

    public String getMapRule() {return mapRule;}

    /**
     * Returns the same field as getMapconfig.
     */
    public String getMapConfig() {
        return mapconfig;
    }

    public String getDatabase(){
        return database;
    }

    public String getTiles() {
        return tiles;
    }

    /**
     * If opening the file throws an IOException, such as a missing file, this returns a default
     * instance. The stream is wrapped by Sentry's file instrumentation factory before parsing. A
     * null result from readJsonStream is passed straight through.
     */
    public static MapResourcesConfig createInstalledConfig(String hdmMapsResourcePath) {
        File jsonFile = new File(hdmMapsResourcePath, MAP_RESOURCES_CONFIG);

        try {
            return readJsonStream(SentryFileInputStream.Factory.create(new FileInputStream(jsonFile) , jsonFile));
        } catch (IOException e) {
            return new MapResourcesConfig();
        }
    }

    /**
     * The reader is closed by try-with-resources, which also closes the given stream. An
     * IOException while reading is printed and the method returns null instead of throwing.
     */
    public static MapResourcesConfig readJsonStream(InputStream in) throws IOException {
        Gson gson = new Gson();

        // The bytes are decoded explicitly as UTF-8, not with the platform default charset.
        try (JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"))) {
            return gson.fromJson(reader, MapResourcesConfig.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
