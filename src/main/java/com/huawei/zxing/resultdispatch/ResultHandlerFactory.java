package com.huawei.zxing.resultdispatch;

import com.huawei.android.util.NoExtAPIException;
import com.huawei.zxing.Result;
import com.huawei.zxing.client.result.ParsedResult;

/**
 * The constructor and parseResult both always throw NoExtAPIException, so nothing is ever parsed.
 */
public final class ResultHandlerFactory {
    private ResultHandlerFactory() {
        throw new NoExtAPIException("method not supported.");
    }

    public static ParsedResult parseResult(Result result) {
        throw new NoExtAPIException("method not supported.");
    }
}
