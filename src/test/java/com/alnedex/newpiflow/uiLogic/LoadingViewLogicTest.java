/*
 * Checks the loading overlay inflated by LoadingViewLogic and by its CollectionLoadingViewLogic
 * subclass. The overlay must move between the loading, failure and hidden states, and a tap on
 * reload must post the event set with setEventWhenStartLoad. Observers on both event names record
 * which event fired, so the final list shows each overlay posting only its own event, in order.
 */
package com.alnedex.newpiflow.uiLogic;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.alnedex.hwread.dep.R;
import com.alnedex.se.NContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

@RunWith(RobolectricTestRunner.class)
public class LoadingViewLogicTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void failureViewRetryPostsTheGivenEvent() {
        final List<String> posted = new ArrayList<String>();
        NContext.getInstance().getNotificationCenter().addObserver("START_RELOADING_DATA", new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                posted.add("feed");
            }
        });
        NContext.getInstance().getNotificationCenter().addObserver("COLLECTION_FIRST_START_LOAD_DATA", new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                posted.add("favourites");
            }
        });
        // Each overlay uses its own layout and event name, and both go through the same retry
        // steps.
        retry(new LoadingViewLogic(context, R.layout.loading_view), "START_RELOADING_DATA");
        retry(new CollectionLoadingViewLogic(context, R.layout.collection_loading_view), "COLLECTION_FIRST_START_LOAD_DATA");
        assertEquals("[feed, favourites]", posted.toString());
    }

    /**
     * Takes the base type so the collection variant runs the same checks.
     */
    private void retry(LoadingViewLogic logic, String event) {
        FrameLayout parent = new FrameLayout(context);
        // The event is set before inflation and before the click.
        logic.setEventWhenStartLoad(event);
        logic.inflateView(parent);
        // inflateView adds the overlay as the parent's first child.
        View overlay = parent.getChildAt(0);
        logic.showLoading();
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.wel_loading_ly).getVisibility());
        assertEquals(View.GONE, overlay.findViewById(R.id.wel_loading_failure_ly).getVisibility());
        // The failure state hides the loading layout.
        logic.showLoadingFailureFull();
        assertEquals(View.GONE, overlay.findViewById(R.id.wel_loading_ly).getVisibility());
        // The click must post the event set above; since nothing is idled before the final list
        // check, delivery has to happen within this call.
        overlay.findViewById(R.id.wel_click_monitor_reload).performClick();
        logic.hideLoading();
        // hideLoading hides the whole overlay, not just its inner layouts.
        assertEquals(View.GONE, overlay.getVisibility());
    }
}
