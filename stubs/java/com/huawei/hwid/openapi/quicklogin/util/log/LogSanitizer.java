// Stand-in for the Huawei account SDK's log sanitizer (com.huawei.hwid.openapi.quicklogin.util.log.LogSanitizer).
package com.huawei.hwid.openapi.quicklogin.util.log;

public class LogSanitizer {

    /**
     * Masks runs of four or more digits (phone numbers, codes, ids); null gives "".
     */
    public static String sanitize(String msg) {
        return msg == null ? "" : msg.replaceAll("\\d{4,}", "****");
    }
}
