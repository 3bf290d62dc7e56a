/*
 * Sends saveGender through InterestBizRPCClient and RPCHost to the handler that uploads to the
 * test server, and checks that the answer comes back to the caller's AsyncCallback. It also checks
 * that the first call's 15 s timer does not hit a later call of the same method. The second test
 * sends a call from an anonymous RPCClient naming a class that does not exist and expects
 * ERROR_CODE_CALL_NOT_FOUND.
 */
package com.alnedex.se.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.alnedex.se.ServerTestBase;
import com.alnedex.se.biz.InterestBizRPCClient;
import com.alnedex.se.callback.AsyncCallback;
import com.alnedex.se.model.MustParam;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RPCTest extends ServerTestBase {

    /**
     * Records which callback fired as a string. Volatile because the test thread polls it through
     * until().
     */
    private static class Answer extends AsyncCallback {
        volatile String result;

        public void onSuccess(Bundle args) {
            result = "success";
        }

        public void onFailed(int errorCode, Bundle args) {
            result = "failed " + errorCode;
        }

        public void onTimeout() {
            result = "timeout";
        }
    }

    @Test
    public void aClientCallReachesTheHandlerThroughRPCHostAndIsAnswered() throws Exception {
        MustParam.newInstance(context).setUid("7");
        InterestBizRPCClient client = new InterestBizRPCClient(context);
        Answer answer = new Answer();

        assertTrue(client.saveGender(1, answer));
        // While the first saveGender is unanswered, a second one is refused with false. After the
        // answer, a call with the same arguments is accepted (517).
        assertFalse(client.saveGender(0, new Answer()));

        until(() -> answer.result != null);
        assertEquals("success", answer.result);
        assertEquals(1, new JSONObject(post("upload_gender", 0).get("info")).getInt("gender"));

        // the first call's timer, due 15 s after it, leaves a later call of the same method alone
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        Answer second = new Answer();
        assertTrue(client.saveGender(0, second));
        // The looper is now 16 s past the first call, beyond its 15 s timer, yet the second call
        // is still answered with success, not timeout.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        until(() -> second.result != null);
        assertEquals("success", second.result);
    }

    @Test
    public void aCallWithoutHandlerClassIsAnsweredNotFound() throws Exception {
        Answer answer = new Answer();
        new RPCClient(context) {
            {
                sendCall("com.alnedex.se.biz.NoSuch", "run", null, answer);
            }
        };

        until(() -> answer.result != null);
        assertEquals("failed " + RPCHost.ERROR_CODE_CALL_NOT_FOUND, answer.result);
    }
}
