/*
 * Server-side entry point for RPC broadcasts. It accepts only the RPC action, reads the reply
 * action, class name and method name from the extras, and passes the rest to RPCHandlerMgr. If
 * dispatch fails, it broadcasts an onFailed reply with ERROR_CODE_CALL_NOT_FOUND to the caller's
 * reply action.
 */
package com.alnedex.se.rpc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alnedex.se.tools.ContextUtil;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.StringTools;

/**
 * Receives RPC call broadcasts and dispatches them to the matching RPC handler.
 */
public class RPCHost extends BroadcastReceiver {
    public static final int ERROR_CODE_UNKNOWN = -1;
    public static final int ERROR_CODE_CALL_NOT_FOUND = -2;
    
    private static final String TAG = "RPC";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        LogTools.d(TAG, "RPCHost onReceive, action = " + action);
        
        // The constant comes first, so a null action is rejected rather than throwing.
        if (!"ALNEDEX_BROADCAST_ACTION_RPC".equals(action)) {
            LogTools.d(TAG, "Unknown Broadcast");
            return;
        }        

        String receiveActionName = intent.getStringExtra("RECEIVE_ACTION_NAME");
        String className = intent.getStringExtra("CLASS_NAME");
        String methodName = intent.getStringExtra("METHOD_NAME");
        
        // If any routing value is missing, nothing is sent back, so the client's callback ends
        // only through its own timeout.
        if (StringTools.isEmpty(receiveActionName) || StringTools.isEmpty(className) ||
                StringTools.isEmpty(methodName)) {
            LogTools.d(TAG, "arg = null");
        } else {
            // The forwarded bundle holds every extra, including the three routing keys read above.
            Bundle bundle = intent.getExtras();
            if (bundle.size() == 0) bundle = null;
            boolean ret = RPCHandlerMgr.getInstance().call(context, receiveActionName,
                    className, methodName, bundle);
            // call returns false only when the handler class cannot be found or created.
            if (ret == false) {
                sendFailed(context, receiveActionName, className, methodName);
            }
        }
    }
    
    private void sendFailed(Context context, String receiveActionName,
        String className, String methodName) {
        LogTools.e(TAG, "send failed");
        // The reply uses the keys RPCClient reads, METHOD_NAME, CALLBACK_NAME and ERROR_CODE, so
        // the client's onFailed receives -2.
        Intent resultIntent = new Intent(receiveActionName);
        resultIntent.putExtra("CLASS_NAME", className);
        resultIntent.putExtra("METHOD_NAME", methodName);
        resultIntent.putExtra("CALLBACK_NAME", "onFailed");
        resultIntent.putExtra("ERROR_CODE", RPCHost.ERROR_CODE_CALL_NOT_FOUND);
        ContextUtil.sendBroadcast(context, resultIntent);
    }
}
