/*
 * Server-side dispatcher, kept as a lazily created singleton. call finds the handler class by
 * name, creates it, pairs it with a new ACallback and invokes it. When the handler fires that
 * callback, sendCallback takes the pairing out of the map and broadcasts the result on the
 * client's reply action. The singleton is dropped once no pairings are left.
 */
package com.alnedex.se.rpc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.alnedex.se.callback.AsyncCallback;
import com.alnedex.se.tools.ContextUtil;
import com.alnedex.se.tools.LogTools;

import java.util.HashMap;
import java.util.Map;

public class RPCHandlerMgr {
    private static final String TAG = "RPC";
    
    private static RPCHandlerMgr mSelf;
    
    private Context mContext;
    
    private static final int CALLBACK_SUCCESS = 0;
    private static final int CALLBACK_FAILED = 1;
    private static final int CALLBACK_TIMEOUT = 2;
    
    private Handler handler  = new Handler();  
    
    private Map<AsyncCallback, RPCHandler> mCallbackToHandlerMap;
    
    private RPCHandlerMgr() {
        mCallbackToHandlerMap = new HashMap<AsyncCallback, RPCHandler>();
    }
    
    public static RPCHandlerMgr getInstance() {
        // Lazily created; sendCallback sets mSelf back to null, so a later call builds a fresh
        // manager.
        if (mSelf == null) {
            mSelf = new RPCHandlerMgr();
        }
        return mSelf;
    }
    
    public boolean call(Context context, String receiveActionName,
            String className, String methodName, Bundle args) {
        RPCHandler handler = null;
        Class<?> clazz = null;
        
        try {
            // The suffix is appended to the given name, so "com.x.Foo" loads
            // "com.x.FooRPCHandler". The class needs an accessible no-argument constructor.
            clazz = Class.forName(className + "RPCHandler");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.getMessage());
            return false;
        }
        
        try {
            handler = (RPCHandler)clazz.newInstance();
        } catch (InstantiationException e) {
            Log.e(TAG, e.getMessage());
            return false;
        } catch (IllegalAccessException e) {
            Log.e(TAG, e.getMessage());
            return false;
        }
        
        // Only the latest context is kept, and every reply broadcast uses it.
        mContext = context;
        // A new callback object for each call serves as the map key, so two calls to the same
        // method stay separate.
        AsyncCallback cb = new ACallback();
        mCallbackToHandlerMap.put(cb, handler);

        handler.call(context, receiveActionName, methodName, args, cb);
        
        return true;
    }
    
    
    private void sendCallback(AsyncCallback callback, int type, 
            int errorCode, Bundle args) {
        // getHandler removes the entry, so each call is answered at most once; a second firing of
        // the same callback finds no handler and only logs.
        RPCHandler handler = this.getHandler(callback);
        if (handler == null) {
            LogTools.e(TAG, "RPCHandlerMgr sendCallback, getHandler = null");
        } else {
            String receiveActionName = handler.getCallbackActionName();
            String methodName = handler.getMethodName();
            
            // Both values are set by RPCHandler.call; a handler that never set them gets no reply
            // sent.
            if (receiveActionName == null || methodName == null) {
                Log.e(TAG, "RPCHandlerMgr sendOnSuccess, can not find action name or method name");
            } else {
                Intent rpcResult = new Intent(receiveActionName);
                rpcResult.putExtra("METHOD_NAME", methodName);
                if (args != null) {
                    rpcResult.putExtras(args);
                }
                if (type == RPCHandlerMgr.CALLBACK_SUCCESS) {
                    rpcResult.putExtra("CALLBACK_NAME", "onSuccess");
                } else if (type == RPCHandlerMgr.CALLBACK_FAILED) {
                    rpcResult.putExtra("CALLBACK_NAME", "onFailed");
                    rpcResult.putExtra("ERROR_CODE", errorCode);
                } else if (type == RPCHandlerMgr.CALLBACK_TIMEOUT) {
                    rpcResult.putExtra("CALLBACK_NAME", "onTimeout");
                }
                ContextUtil.sendBroadcast(mContext, rpcResult);
                // clear
                if (mCallbackToHandlerMap.size() == 0) {
                    LogTools.e(TAG, "RPCHandlerMgr clear rpc handler mgr");
                    mSelf = null;
                }
            }
        }
    }
    
    private RPCHandler getHandler(AsyncCallback callback) {
        if (mCallbackToHandlerMap.containsKey(callback) == true) {
            RPCHandler handler = mCallbackToHandlerMap.remove(callback);
            return handler;
        } else {
            return null;
        }
    }
    
    private String getActionName(AsyncCallback callback) {
        String actionName = null;
        if (mCallbackToHandlerMap.containsKey(callback) == true) {
            RPCHandler handler = mCallbackToHandlerMap.remove(callback);
            actionName = handler.getCallbackActionName();
        }
        return actionName;
    }    
    
    /**
     * Turns each of the three callback kinds into a type code for sendCallback; onTimeout carries
     * no args.
     */
    class ACallback extends AsyncCallback {
        public void onSuccess(Bundle args) {
            Log.d(TAG, "RPCHandlerMgr AsyncCallback, onSuccess");
            sendCallback(this, RPCHandlerMgr.CALLBACK_SUCCESS, 0, args);
        }

        public void onFailed(int errorCode, Bundle args) {
            Log.d(TAG, "RPCHandlerMgr AsyncCallback, onFailed");
            sendCallback(this, RPCHandlerMgr.CALLBACK_FAILED, errorCode, args);
        }
        
        public void onTimeout() {
            Log.d(TAG, "RPCHandlerMgr AsyncCallback, onTimeout");
            sendCallback(this, RPCHandlerMgr.CALLBACK_TIMEOUT, 0, null);
        }
    }
}
