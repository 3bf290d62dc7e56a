/*
 * Turns an incoming method name into a call on a new InterestBiz and passes the caller's callback
 * straight to it, so InterestBiz reports the outcome.
 */
package com.alnedex.se.biz;

import android.content.Context;
import android.os.Bundle;

import com.alnedex.se.callback.AsyncCallback;
import com.alnedex.se.rpc.RPCHandler;
import com.alnedex.se.rpc.RPCHost;

/**
 * Runs the InterestBiz calls that RPCHost receives for class name "com.alnedex.se.biz.InterestBiz";
 * the answer goes back through the callback RPCHandlerMgr gives.
 */
public class InterestBizRPCHandler extends RPCHandler {

    @Override
    public void call(Context context, String receiveActionName, String methodName, Bundle args,
            AsyncCallback callback) {
        // The base class handling runs before the dispatch.
        super.call(context, receiveActionName, methodName, args, callback);
        // Each call gets a new InterestBiz built on the given context.
        InterestBiz interestBiz = new InterestBiz(context);
        if ("saveGender".equals(methodName)) {
            // A null Bundle or a missing "gender" key gives -1.
            interestBiz.saveGender(args == null ? -1 : args.getInt("gender", -1), callback);
        } else if ("updateInterestCatalog".equals(methodName)) {
            interestBiz.updateInterestCatalog(callback);
        } else if ("updateCustomInterest".equals(methodName)) {
            interestBiz.updateCustomInterest(callback);
        } else {
            // Any other method name is answered with ERROR_CODE_CALL_NOT_FOUND.
            callback.onFailed(RPCHost.ERROR_CODE_CALL_NOT_FOUND, null);
        }
    }
}
