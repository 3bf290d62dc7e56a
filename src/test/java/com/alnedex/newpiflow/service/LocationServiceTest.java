/*
 * Checks how LocationService and the feed share a location fix. Started with no known fix, the
 * service broadcasts nothing. With a last known network fix it broadcasts one location_successfull
 * intent carrying a Location, with longitude and latitude as strings. The second test runs
 * MainActivity against the stub server and sets the PiflowView's id to -999 and then to -888.
 * These steps must start the service, carry its fix into the next get_data request as lon and lat,
 * and then stop the service.
 */
package com.alnedex.newpiflow.service;

import static com.alnedex.newpiflow.MainActivityTest.feed;
import static com.alnedex.newpiflow.MainActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.MainActivity;
import com.alnedex.newpiflow.model.Location;
import com.alnedex.newpiflow.tools.UserConfigUtil;
import com.alnedex.newpiflow.widget.PiflowView;
import com.alnedex.se.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest extends ServerTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void broadcastsTheLastKnownFixOnlyWhenThereIsOne() {
        // No provider has a fix yet, so this start must not broadcast.
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        assertTrue(sent().isEmpty());

        knownFix();
        // The broadcast list accumulates across both starts, so a broadcast from the first start
        // would also show up in the count below.
        Robolectric.buildService(LocationService.class).create().startCommand(0, 2);

        List<Intent> sent = sent();
        assertEquals(1, sent.size());
        // The coordinates come back as strings formed from the doubles set in knownFix.
        Location location = sent.get(0).getParcelableExtra("location");
        assertEquals("116.4", location.getLon());
        assertEquals("39.9", location.getLat());
    }

    @Test
    public void theFeedShownStartsLocationAndTheNextPageCarriesTheFixThenHiddenStopsIt() throws Exception {
        // Skips the welcome screen so that setup lands on the feed.
        UserConfigUtil.disableShowWelcome(app);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        // Waits until the feed holds cards, then counts the get_data posts so far so the next one
        // can be found.
        settle(a, () -> feed(a).getWindowSize() > 0);
        int pages = server.posts("get_data").size();
        knownFix();
        // on wifi the shown feed refreshes itself; on a mobile network it offers the tips bar instead
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));

        // The PiflowView is the parent of the view with id piscrollview.
        PiflowView view = (PiflowView) a.findViewById(R.id.piscrollview).getParent();
        view.setId(-999);
        // The shadow only records the start request; the test runs the service itself from that
        // intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
        // Waits for a request beyond those counted before the fix was set; index pages is the
        // first new one.
        settle(a, () -> server.posts("get_data").size() > pages);
        Map<String, String> next = server.posts("get_data").get(pages);
        assertEquals("116.4", next.get("lon"));
        assertEquals("39.9", next.get("lat"));

        view.setId(-888);
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Tears down the activity so its work does not run into the next test.
        controller.pause().stop().destroy();
    }

    private void knownFix() {
        // A network-provider fix timed at the current moment.
        android.location.Location fix = new android.location.Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(116.4);
        fix.setLatitude(39.9);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    /**
     * Filters every broadcast sent during the test down to the service's location_successfull
     * action.
     */
    private List<Intent> sent() {
        List<Intent> sent = new ArrayList<Intent>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("location_successfull".equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent;
    }
}
