/*
 * Sorts the active network from ConnectivityManager into netType and derives a yes/no and a 0/1/2
 * code from that. Every method starts from activeInfo.
 */
package com.alnedex.se.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {

    /**
     * wifi, mobile data by its APN (CMNET for "cmnet", else CMWAP), or no network.
     */
    public enum netType {
        wifi, CMNET, CMWAP, noneNet
    }

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no active network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static netType getAPNType(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) {
            return netType.noneNet;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // getExtraInfo may be null, which equalsIgnoreCase treats as no match, so mobile data
            // with an unknown APN counts as CMWAP.
            return "cmnet".equalsIgnoreCase(info.getExtraInfo()) ? netType.CMNET : netType.CMWAP;
        }
        // Every connected type other than mobile, Ethernet included, is reported as wifi.
        return netType.wifi;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 0 no network, 1 wifi, 2 mobile data.
     */
    public static int getNetWorkType(Context context) {
        switch (getAPNType(context)) {
            case wifi:
                return 1;
            case noneNet:
                return 0;
            default:
                return 2;
        }
    }
}
