package com.alnedex.newpiflow.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.alnedex.newpiflow.model.Location;
import com.alnedex.newpiflow.tools.UserConfigUtil;
import com.alnedex.newpiflow.widget.PiflowView;
import com.alnedex.se.config.URLS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void broadcastsTheLastKnownFixOnlyWhenThereIsOne() {
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        assertTrue(sent().isEmpty());

        android.location.Location fix = new android.location.Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(116.4);
        fix.setLatitude(39.9);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        Robolectric.buildService(LocationService.class).create().startCommand(0, 2);

        List<Intent> sent = sent();
        assertEquals(1, sent.size());
        Location location = sent.get(0).getParcelableExtra("location");
        assertEquals("116.4", location.getLon());
        assertEquals("39.9", location.getLat());
    }

    @Test
    public void theFeedStartsLocationWhenShownAndStopsItWhenHidden() {
        String host = URLS.getHost();
        UserConfigUtil.disableShowWelcome(app);
        PiflowView feed = new PiflowView(app);
        try {
            feed.setId(-999);
            assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            feed.setId(-888);
            assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        } finally {
            URLS.setHost(host);
        }
    }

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
