package com.prisaza.dm.android.mapsdk;

import com.prisaza.dm.android.engine.NativeAPIProvider;
import com.prisaza.dm.android.mapsdk.types.Feature;

import java.util.ArrayList;
import java.util.List;

/**
 * Thin wrapper in which every call goes to the native API singleton.
 */
public class Locator {

    /**
     * Gets the current feature id associated with the original serial.
     *
     * @param originalSerial the original serial
     * @return the feature id if it is possible to resolve
     */
    public long getFeatureIdByOriginalSerial(String originalSerial) {
        return NativeAPIProvider.getInstance().getFeatureIdFromOriginalSerial(originalSerial);
    }

    /**
     * Gets all feature ids which are selected with the sql string
     *
     * @param where contains the sql string which will be processed, for example: ` f_serial = 3 AND f_floor = 100`
     * @return a list of the selected feature ids
     */
    public List<Long> getFeatureIdsWithSql(String where) {
        // Copies the native array into a boxed list. An empty array yields an empty list.
        long[] res = NativeAPIProvider.getInstance().getFeatureIdsWithSql(where);

        List<Long> list = new ArrayList<Long>();
        for(long i :res)
            list.add(i);

        return list;
    }


    public int getMaximumLevel(){
        return NativeAPIProvider.getInstance().getMaximumLevel();
    }

    public int getMinimumLevel(){
        return NativeAPIProvider.getInstance().getMinimumLevel();
    }

    public Feature getFeatureById(long featId){
        return NativeAPIProvider.getInstance().getFeatureWithId(featId);
    }

   public String getLocalizedFloorName(float floorLevel, String language){
        return NativeAPIProvider.getInstance().getLocalizedFloorName(floorLevel, language);
    }

}
