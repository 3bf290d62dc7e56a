package com.alnedex.newpiflow.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigMgrServiceWrapperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StringBuilder results = new StringBuilder();

    private void bind() {
        new ConfigMgrServiceWrapper().init(app, new ConfigMgrServiceWrapper.OnReadyListener() {
            @Override
            public void onReadyListener(ConfigMgrServiceWrapper sdkInitialize, boolean result) {
                results.append(result).append(' ');
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readyOnlyWhenTheServiceGivesItsBinder() {
        bind();

        Intent intent = new Intent(app, ConfigMgrService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, ConfigMgrService.class),
                Robolectric.setupService(ConfigMgrService.class).onBind(intent));
        bind();

        assertEquals("false true ", results.toString());
    }
}
