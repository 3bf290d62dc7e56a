/*
 * Checks how XFooterView shows each footer state and how hide and show change its measured height.
 * Each test gets a new footer built from the Robolectric application context. One helper sets a
 * state and then reads back the hint text, the visibility of the arrow, progress bar and error
 * icon, and getmState.
 */
package com.alnedex.newpiflow.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alnedex.hwread.dep.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XFooterViewTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final XFooterView footer = new XFooterView(context);

    /**
     * Calls setState, then compares the hint with the given string resource and each of the three
     * views with the expected View constant. The last check confirms the footer keeps the state it
     * was given.
     */
    private void assertShows(int state, int text, int arrow, int progress, int error) {
        footer.setState(state);
        assertEquals(context.getString(text), ((TextView) footer.findViewById(R.id.footer_hint_text)).getText().toString());
        assertEquals(arrow, footer.findViewById(R.id.footer_jiantou).getVisibility());
        assertEquals(progress, footer.findViewById(R.id.footer_progressbar).getVisibility());
        assertEquals(error, footer.findViewById(R.id.bottom_net_tips_icon_error).getVisibility());
        assertEquals(state, footer.getmState());
    }

    @Test
    public void eachStateShowsItsHint() {
        assertShows(1, R.string.load_data_up, View.VISIBLE, View.GONE, View.GONE);
        assertShows(2, R.string.foot_loding_more, View.GONE, View.VISIBLE, View.GONE);
        assertShows(3, R.string.load_error, View.GONE, View.GONE, View.VISIBLE);
        assertShows(4, R.string.load_no_network, View.GONE, View.GONE, View.VISIBLE);
        // State 0 runs last, right after state 4. This proves that going back to 0 shows the arrow
        // again and hides the error icon left by the previous state.
        assertShows(0, R.string.piscrollview_load_more, View.VISIBLE, View.GONE, View.GONE);
    }

    @Test
    public void hiddenFooterTakesNoHeightUntilShown() {
        // After hide the footer must ask for no height at all. After show it must ask for some
        // again.
        footer.hide();
        assertEquals(0, measuredHeight());
        footer.show();
        assertTrue(measuredHeight() > 0);
    }

    private int measuredHeight() {
        // Measures at a fixed 480-pixel width with an unspecified height, so the result is the
        // height the footer asks for itself.
        footer.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        return footer.getMeasuredHeight();
    }
}
