/*
 * Decides whether map data is meant for this SDK build by matching the data's targetSDKVersion
 * against the fixed sdkVersion. A target is either a bare version, which must match exactly, or an
 * operator and a version separated by one space, where the operator is one of >, <, >=, <= or ~>.
 * compareSemvers compares up to three dot-separated numeric parts and pads missing parts with 0. A
 * part that cannot be parsed makes the check return false rather than throw.
 */
package com.prisaza.dm.android.mapsdk;

import android.text.TextUtils;
import android.util.Log;

import com.prisaza.dm.android.deepmap.DeepMap;
import com.prisaza.dm.android.utils.Lists;

import java.util.ArrayList;
import java.util.Arrays;

public class Version {
    public final static String TAG = "sdk::Version";

    public final static String sdkVersion = "3.1.7";

    public static boolean isSDKCompatible(DeepMap deepMap) {

        // A missing or empty target counts as incompatible.
        if(TextUtils.isEmpty(deepMap.targetSDKVersion)) {
            return false;
        }

        // Splits on single spaces, so a string such as ">= 3.1 beta", which yields three tokens,
        // is rejected as invalid.
        String[] comparisonStrings = deepMap.targetSDKVersion.split(" ");
        ArrayList<String> comparisonList = new ArrayList<>(Arrays.asList(comparisonStrings));

        if(comparisonList.size() > 2 || comparisonList.size() == 0) {
            Log.d(TAG, "Invalid map data target SDK " + deepMap.targetSDKVersion);
            return false;
        }

        int comparison;
        try {
            // The version is always the last token. The result is from the SDK's side: -1 means
            // the SDK is newer than the target, and 1 means it is older.
            comparison = compareSemvers(sdkVersion, Lists.getLast(comparisonList));
        } catch(NumberFormatException e) {
            return false;
        }

        // A bare version requires equality over three parts: "3.1.7" passes, but "3.1" fails
        // because 7 is greater than the padded 0.
        if(comparisonList.size() == 1) {
            return comparison == 0;
        }

         // otherwise there are two tokens

        String comparator = Lists.getFirst(comparisonList);

        // "~> 3.1" is rewritten as "< 3.MAX_VALUE", so any 3.x from 3.1 on qualifies; "~> 3.1.2"
        // becomes "< 3.1.MAX_VALUE". The lower bound, the version itself, is checked first.
        if("~>".equals(comparator)) {
            // The SDK is older than the stated version, so it fails the lower bound.
            if(comparison == 1) {
                return false;
            }
            String[] fromVersionTokens = Lists.getLast(comparisonList).split("\\.");
            StringBuilder lastVersion = new StringBuilder("");

            int i = 0;
            // This copies every part except the last one. For "3.1", it builds "3." and then
            // "3.2147483647"; comparing 3.1.7 with that gives 1 (older), so the rewritten "<"
            // accepts the SDK.
            while(i < fromVersionTokens.length - 1) {
                lastVersion.append(fromVersionTokens[i]);
                lastVersion.append(".");

                i++;
            }

            lastVersion.append(Integer.MAX_VALUE);

            comparator = "<";

            comparisonList.remove(comparisonList.size()-1);
            comparisonList.add(lastVersion.toString());

            try {
                comparison = compareSemvers(sdkVersion, Lists.getLast(comparisonList));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return false;
            }
        }

        // For example, "> 3.1.6" compares 3.1.7 with 3.1.6, gets -1 (the SDK is newer) and returns
        // true.
        if(">".equals(comparator)) {
            return comparison == -1;
        } else if("<".equals(comparator)) {
            return comparison == 1;
        } else if(">=".equals(comparator)) {
            return comparison == -1 || comparison == 0;
        } else if("<=".equals(comparator)) {
            return comparison == 1 || comparison == 0;
        } else {
            // An unknown operator, such as "=", makes the map data incompatible.
            return false;
        }
    }

    /**
     * Compare semantic versions
     *
     * @param left one semantic version
     * @param right another semantic version
     * @return 0 if left and right are identical, -1 if right is older than left, 1 if left is older than right
     */
    private static int compareSemvers(String left, String right) throws NumberFormatException {
        String[] leftTokens = left.split("\\.");
        String[] rightTokens = right.split("\\.");

        for(int i = 0; i < 3; ++i) {
            int leftToken = 0;
            if(leftTokens.length > i) {
                leftToken = Integer.valueOf(leftTokens[i]);
            }

            int rightToken = 0;
            if(rightTokens.length > i) {
                rightToken = Integer.valueOf(rightTokens[i]);
            }

            if(leftToken > rightToken) {
                return -1;
            } else if( leftToken < rightToken) {
                return 1;
            }
            // otherwise go ahead
        }

        return 0;
    }
}
