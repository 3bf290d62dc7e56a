/*
 * Checks the lifecycle of the wrapper that binds to ConfigMgrService. init reports through
 * OnReadyListener once the bind attempt settles: false when no service binder is registered, and
 * true when the service returns its binder. setHost then reaches ConfigBiz, unInit unbinds, and
 * the same wrapper can be initialised again. results collects each reported flag in order.
 */
package com.alnedex.newpiflow.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.alnedex.se.NContext;
import com.alnedex.se.biz.ConfigBiz;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ConfigMgrServiceWrapperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StringBuilder results = new StringBuilder();

    /**
     * Idles the main looper so the bind result, delivered there, is reported before the caller
     * checks results.
     */
    private ConfigMgrServiceWrapper bind(ConfigMgrServiceWrapper wrapper) {
        wrapper.init(app, new ConfigMgrServiceWrapper.OnReadyListener() {
            @Override
            public void onReadyListener(ConfigMgrServiceWrapper sdkInitialize, boolean result) {
                results.append(result).append(' ');
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return wrapper;
    }

    @Test
    public void readyOnlyWhenTheServiceGivesItsBinderThenSetHostReachesItUntilUnInit() {
        // No binder is registered yet, so this bind reports false.
        bind(new ConfigMgrServiceWrapper());

        Intent intent = new Intent(app, ConfigMgrService.class);
        // Registers the binder returned by a real service instance so that the next bindService
        // connects.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, ConfigMgrService.class),
                Robolectric.setupService(ConfigMgrService.class).onBind(intent));
        ConfigMgrServiceWrapper wrapper = bind(new ConfigMgrServiceWrapper());

        assertEquals("false true ", results.toString());
        // Releases the shared context first, so the static ConfigBiz checked below must have been
        // set by setHost.
        NContext.release();
        wrapper.setHost("{}", 1L);
        assertNotNull(ReflectionHelpers.getStaticField(ConfigBiz.class, "configBiz"));
        wrapper.unInit(app);
        // unInit unbinds the connection, which the shadow application counts.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        // a second init binds and reports again
        bind(wrapper).unInit(app);
        assertEquals("false true true ", results.toString());
        assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
        // Releases again so the state set by setHost does not carry into other tests.
        NContext.release();
    }
}
