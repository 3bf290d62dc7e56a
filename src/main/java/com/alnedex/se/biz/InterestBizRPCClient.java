/*
 * Builds each InterestBiz request as a class name, a method name and a Bundle, and sends it
 * through RPCClient.sendCall.
 */
package com.alnedex.se.biz;

import android.content.Context;
import android.os.Bundle;

import com.alnedex.se.callback.AsyncCallback;
import com.alnedex.se.rpc.RPCClient;

/**
 * Calls InterestBiz of the app by broadcast (RPCHost, InterestBizRPCHandler); false when the same
 * method is still waiting for its answer.
 */
public class InterestBizRPCClient extends RPCClient {

    /**
     * The handler side matches on this fully qualified name.
     */
    private static final String CLASS_NAME = InterestBiz.class.getName();

    public InterestBizRPCClient(Context context) {
        super(context);
    }

    public boolean saveGender(int gender, AsyncCallback callback) {
        Bundle args = new Bundle();
        // The handler reads this key and falls back to -1 when it is missing.
        args.putInt("gender", gender);
        return sendCall(CLASS_NAME, "saveGender", args, callback);
    }

    public boolean updateInterestCatalog(AsyncCallback callback) {
        // These methods take no arguments, so the Bundle is null.
        return sendCall(CLASS_NAME, "updateInterestCatalog", null, callback);
    }

    public boolean updateCustomInterest(AsyncCallback callback) {
        return sendCall(CLASS_NAME, "updateCustomInterest", null, callback);
    }
}
