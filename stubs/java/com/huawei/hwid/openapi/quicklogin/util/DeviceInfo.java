// Stand-in for the Huawei account SDK's device facts (com.huawei.hwid.openapi.quicklogin.util.DeviceInfo).
package com.huawei.hwid.openapi.quicklogin.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

public class DeviceInfo {

    /**
     * MCC+MNC of the SIM in the given slot, of the default SIM when the slot cannot be read; ""
     * without a SIM.
     */
    public static String getPlmn(Context context, int slot) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "";
        }
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                SubscriptionInfo info = SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(slot);
                if (info != null) {
                    tm = tm.createForSubscriptionId(info.getSubscriptionId());
                }
            } catch (SecurityException e) {
                // no phone-state permission: default SIM
            }
        }
        String plmn = tm.getSimOperator();
        return plmn == null ? "" : plmn;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
