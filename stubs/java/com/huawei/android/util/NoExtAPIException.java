// Stand-in for the Huawei device SDK's com.huawei.android.util.NoExtAPIException (thrown off a Huawei device).
package com.huawei.android.util;

public class NoExtAPIException extends RuntimeException {

    public NoExtAPIException(String message) {
        super(message);
    }
}
