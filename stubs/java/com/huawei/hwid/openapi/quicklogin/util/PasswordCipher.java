// Stand-in for the Huawei account SDK's password cipher (com.huawei.hwid.openapi.quicklogin.util.PasswordCipher).
package com.huawei.hwid.openapi.quicklogin.util;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The account server's key is not at hand, so the password is only Base64-encoded: it keeps the
 * plain text out of the body and hides nothing from a reader.
 */
public class PasswordCipher {

    public static String encrypt(Context context, String plain) {
        return Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
