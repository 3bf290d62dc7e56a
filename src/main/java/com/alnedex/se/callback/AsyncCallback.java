/*
 * Reports each outcome as success with data, failure with an error code, or timeout.
 */
package com.alnedex.se.callback;

import android.os.Bundle;

/**
 * Result of an asynchronous operation. Instances are used as map keys, so equality is identity.
 */
public abstract class AsyncCallback {
    public abstract void onSuccess(Bundle args);

    public abstract void onFailed(int errorCode, Bundle args);

    public abstract void onTimeout();
}
