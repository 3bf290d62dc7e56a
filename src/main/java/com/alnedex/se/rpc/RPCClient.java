/*
 * Client side of an RPC that runs over broadcasts. sendCall stores the callback under its method
 * name, broadcasts the request that RPCHost receives, and starts a 15-second timer. A reply
 * broadcast on an action named after the concrete subclass is sent to the stored callback as
 * onSuccess, onFailed or onTimeout. The receiver is registered when the first call is pending and
 * unregistered when none are left. The timer and the receiver both remove entries from the same
 * map, so whichever comes first decides the result.
 */
package com.alnedex.se.rpc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.alnedex.se.callback.AsyncCallback;
import com.alnedex.se.tools.ContextUtil;
import com.alnedex.se.tools.LogTools;

import java.util.HashMap;
import java.util.Map;

public abstract class RPCClient {
    private static final String TAG = "RPC";
    /**
     * 15 * 1000 = 15000 milliseconds, the delay used with postDelayed.
     */
    private static final int TIMEOUT = 15 * 1000; // 15 seconds
    
    private Context mContext;
    
    private Map<String, AsyncCallback> mCallbackMap;
    
    private String mReceiveActionName;
    
    public RPCClient(Context context) {
        mContext = context;
        mCallbackMap = new HashMap<String, AsyncCallback>();
        // The runtime class name of the subclass serves as the reply action, so each client
        // subclass receives only replies addressed to it.
        mReceiveActionName = this.getClass().getName();
    }
    
    protected boolean sendCall(String className, String methodName,
            Bundle args, AsyncCallback callback) {
        Log.d(TAG, "ready to send rpc call, menthodName = " + methodName);
        // Only one call per method name can be pending: a second sendCall for the same name
        // returns false until the first one gets a reply or times out.
        if (mCallbackMap.containsKey(methodName) == true) {
            Log.e(TAG, "callback exist, wait for previous finish， method name = " + methodName);            
            return false;
        } else {
            // The receiver is registered only when the map goes from empty to one entry, so it is
            // never registered twice.
            if (mCallbackMap.size() == 0) {
                registerBroadcastReceiver();
            }
            mCallbackMap.put(methodName, callback);
        
            Intent rpc = new Intent("ALNEDEX_BROADCAST_ACTION_RPC");
            // Lets the broadcast reach receivers in packages that are in the stopped state.
            rpc.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            rpc.putExtra("RECEIVE_ACTION_NAME", mReceiveActionName);
            rpc.putExtra("CLASS_NAME", className);
            rpc.putExtra("METHOD_NAME", methodName);
            if (args != null) {
                // Extras in args are added after the routing extras, so an args key such as
                // METHOD_NAME would replace the routing value.
                rpc.putExtras(args);
            }
            mContext.sendBroadcast(rpc);
            // new Handler() binds to the calling thread's Looper, so sendCall must run on a thread
            // that has one; the timeout then runs on that thread.
            Handler handler = new Handler();
            TimerRunnable tr = new TimerRunnable();
            tr.mMethodName = methodName;
            tr.mCallback = callback;
            handler.postDelayed(tr, TIMEOUT);
            return true;
        }
    }
    
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String receiveActionName = intent.getAction();
            
            Log.d(TAG, "receive action, name = " + receiveActionName);

            if (mReceiveActionName.equals(receiveActionName) == false) {
                Log.e(TAG, "unknown action");
            } else {    
                AsyncCallback cb;
                String methodName = intent.getStringExtra("METHOD_NAME");
                String callbackName = intent.getStringExtra("CALLBACK_NAME");
                // args is the whole extras bundle, so the callback also sees routing keys such as
                // METHOD_NAME and CALLBACK_NAME.
                Bundle args = intent.getExtras();
        
                Log.d(TAG, "receive action, methodName = " + methodName + 
                        ", callback name = " + callbackName);
                
                // A reply for a method with no pending entry, for example one that has already
                // timed out, reaches no callback.
                if (mCallbackMap.containsKey(methodName) == true) {
                    cb = mCallbackMap.remove(methodName);
                    if (cb != null) {
                        if  (callbackName.equals("onSuccess") == true) {
                            cb.onSuccess(args);
                        } else if (callbackName.equals("onFailed") == true) {
                            int errorCode = intent.getIntExtra("ERROR_CODE", -1);
                            cb.onFailed(errorCode, args);
                        } else if (callbackName.equals("onTimeout") == true) {
                            cb.onTimeout();
                        } else {
                            Log.e(TAG, "unknown callback name: " + callbackName);
                        }
                    }
                }
            
                // Once the last pending call is answered, the receiver is unregistered until the
                // next sendCall.
                if (mCallbackMap.size() == 0) {
                    removeBroadcastReceiver();
                }
            }
        }
    };
    
    private void registerBroadcastReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(mReceiveActionName); 
        ContextUtil.registerReceiver(mContext, mReceiver, mFilter);
    }
    
    private void removeBroadcastReceiver() {
        if (mCallbackMap.size() == 0) {
            mContext.unregisterReceiver(mReceiver);
        }
    }
    
    class TimerRunnable implements Runnable {
        public String mMethodName;
        public AsyncCallback mCallback;
        
        public void run() {
            // Only the call that set this timer times out; a later call of the method has its own.
            if (mCallbackMap.containsKey(mMethodName) && mCallbackMap.get(mMethodName) == mCallback) {
                AsyncCallback cb = mCallbackMap.remove(mMethodName);
                if (cb != null) {
                    LogTools.e(TAG, "RPCClient timeout, class name = " + RPCClient.this.getClass().getName()
                            + ", method name = " + mMethodName);
                    cb.onTimeout();
                }
                // Unregisters the receiver when this timeout removed the last pending call.
                removeBroadcastReceiver();
            }
        }
    }
}
