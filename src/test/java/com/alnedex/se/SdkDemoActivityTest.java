/*
 * Launches MainActivity and taps the first child of its root FrameLayout. The test checks that the
 * tap posts get_interest_by_user with type "0" and that a line starting "t.size:[" is logged under
 * tag piflowB.
 */
package com.alnedex.se;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alnedex.se.tools.LogTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkDemoActivityTest extends ServerTestBase {

    @Test
    public void touchMeAsksTheInterestsOfUnknownGenderAndLogsThem() throws Exception {
        MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        FrameLayout layout = (FrameLayout) ((ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0);
        // Logging is turned on only around the tap and turned off in finally, so it stays off for
        // later tests even when an assert fails.
        LogTools.setOPENLOG(true);
        try {
            layout.getChildAt(0).performClick();
            assertEquals("0", post("get_interest_by_user", 0).get("type"));
            // until idles the main looper for up to 10 s until such a log line appears.
            until(() -> ShadowLog.getLogsForTag("piflowB").stream().anyMatch(l -> l.msg.startsWith("t.size:[")));
        } finally {
            LogTools.setOPENLOG(false);
        }
    }
}
