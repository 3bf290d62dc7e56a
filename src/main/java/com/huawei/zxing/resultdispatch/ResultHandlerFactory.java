/*
 * Static result parser that throws NoExtAPIException when called; the private constructor throws
 * too, so neither parsing nor creating an instance succeeds.
 */
package com.huawei.zxing.resultdispatch;

import com.huawei.android.util.NoExtAPIException;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

public final class ResultHandlerFactory {
    private ResultHandlerFactory() {
        throw new NoExtAPIException("method not supported.");
    }

    public static ParsedResult parseResult(Result result) {
        throw new NoExtAPIException("method not supported.");
    }
}
