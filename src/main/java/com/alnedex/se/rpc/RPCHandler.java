/*
 * Base class for server-side RPC handlers. call only records the reply action and method name,
 * which RPCHandlerMgr reads back when the paired callback fires. The args and callback are not
 * used here.
 */
package com.alnedex.se.rpc;

import android.content.Context;
import android.os.Bundle;

import com.alnedex.se.callback.AsyncCallback;

public class RPCHandler {
    private String mReceiveActionName;
    private String mMethodName;
    
    public String getCallbackActionName() {
        return mReceiveActionName;
    }
    
    public String getMethodName() {
        return mMethodName;
    }
    
    public void call(Context context, String receiveActionName, 
            String methodName, Bundle args, AsyncCallback callback) {
        mReceiveActionName = receiveActionName;
        mMethodName = methodName;
    }
}
