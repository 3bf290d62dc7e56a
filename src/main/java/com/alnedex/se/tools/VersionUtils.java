/*
 * Reads single-digit codes from fixed character positions of Const.VERSION on first use and caches
 * them in static fields. -1 means not yet known. An empty version or a non-digit character leaves
 * the cache at -1, so the next call tries again.
 */
package com.alnedex.se.tools;

import com.alnedex.se.model.Const;

public class VersionUtils {
    public static final int        NUMBER_UNKNOWN             = -1;
    public static final int        PRODUCT_TYPE_NUMBER_LAUNCHER = 0;
    public static final int        PRODUCT_TYPE_NUMBER_APK    = 1;
    public static final int        FLAVOR_NUMBER_HUAWEI       = 61;
    public static final int        FLAVOR_NUMBER_TRUNK        = 1;

    /**
     * Stay -1 until a parse succeeds; after that they are never recomputed.
     */
    private static int             mFlavorNumber              = NUMBER_UNKNOWN;
    private static int             mProductTypeNumber         = NUMBER_UNKNOWN;

    public static int getFlavorNumber() {
        if (mFlavorNumber == NUMBER_UNKNOWN) {
            if (StringTools.isEmpty(Const.VERSION)) {
                return mFlavorNumber;
            }
            // Takes the one character at index 6, so VERSION needs at least 7 characters here.
            String s = Const.VERSION.substring(6, 7);
            try {
                mFlavorNumber = Integer.valueOf(s);
            } catch (NumberFormatException e) {
            }
        }
        return mFlavorNumber;
    }

    public static int getProductTypeNumber() {
        if (mProductTypeNumber == NUMBER_UNKNOWN) {
            if (StringTools.isEmpty(Const.VERSION)) {
                return mProductTypeNumber;
            }
            // Takes the one character at index 11, so VERSION needs at least 12 characters here.
            String s = Const.VERSION.substring(11, 12);
            try {
                mProductTypeNumber = Integer.valueOf(s);
            } catch (NumberFormatException e) {
            }
        }
        return mProductTypeNumber;
    }

}
