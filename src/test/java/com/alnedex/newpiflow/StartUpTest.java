/*
 * Starts the app against a local NewsServer stub and checks its startup: a launch that can still
 * show the welcome must not ask for the host, while a launch after the welcome asks exactly once.
 * InitLogic.init must post its events in order, fetch the config and the interest images, and post
 * LOAD_DATA_FAILED when the server is gone. setUp points URLS at the stub, rebuilds NContext and
 * registers one observer per event name, and these observers fill posted. waitForPost then polls
 * that list while draining the main looper.
 */
package com.alnedex.newpiflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alnedex.newpiflow.tools.UserConfigUtil;
import com.alnedex.newpiflow.uiLogic.InitLogic;
import com.alnedex.se.tools.DirUtils;
import java.io.File;
import com.alnedex.se.NContext;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.callback.SimpleDownloadCallback;
import com.alnedex.se.config.URLS;
import com.alnedex.stub.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

@RunWith(RobolectricTestRunner.class)
@Config(application = PiFlowAplication.class)
public class StartUpTest {

    /**
     * The order matters: waitForPost treats EVENTS[0] as an intermediate event and keeps waiting
     * while it is the last one posted.
     */
    private static final String[] EVENTS = {"INIT_ESSENTIAL_TASK_SUCCESS", "INIT_ASYNC_TASK_FINISH", "LOAD_DATA_FAILED"};

    private final PiFlowAplication app = (PiFlowAplication) RuntimeEnvironment.getApplication();
    private final List<String> posted = new ArrayList<String>();
    private NewsServer server;

    @Before
    public void setUp() throws Exception {
        server = NewsServer.start(0);
        URLS.setHost(server.base());
        URLS.setHostExpires(0);
        // NContext is released before the observers are added, so getInstance below builds a fresh
        // context and the observers attach to its notification center rather than to one left by
        // an earlier test.
        NContext.release();
        for (final String event : EVENTS) {
            NContext.getInstance().getNotificationCenter().addObserver(event, new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                    // Each observer captures its own event name and ignores the payload, so posted
                    // lists event names in the order they arrived.
                    posted.add(event);
                }
            });
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void appStartChecksTheHostOnlyOnceTheWelcomeIsOver() throws Exception {
        assertTrue(UserConfigUtil.canShowWelcome(app));
        app.onCreate();
        // This is a negative check, so a fixed 300 ms wait stands in for polling; a get_host
        // request sent later than that would go unnoticed.
        Thread.sleep(300);
        assertTrue(server.posts("get_host").isEmpty());

        UserConfigUtil.disableShowWelcome(app);
        assertFalse(UserConfigUtil.canShowWelcome(app));
        app.onCreate();
        // Polls up to 100 × 50 ms = 5 s and stops as soon as the first get_host arrives; the
        // assertion then also rules out a second request sent within that window.
        for (int i = 0; i < 100 && server.posts("get_host").isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(1, server.posts("get_host").size());
    }

    @Test
    public void initChecksHostAndConfigThenLetsTheFeedStart() throws Exception {
        new InitLogic(app).init();
        waitForPost();
        assertEquals("[INIT_ESSENTIAL_TASK_SUCCESS, INIT_ASYNC_TASK_FINISH]", posted.toString());
        assertEquals(1, server.posts("config").size());
        // The async task brought the interest catalog with its pictures.
        assertEquals(1, server.posts("get_interest_by_user").size());
        assertTrue(new File(DirUtils.getInterestImageDir(app)).list().length > 0);

        // The config has been read, so the version check can answer: the server has 2.1.0.
        final List<Object> answer = new ArrayList<Object>();
        // The assertion right after this call only passes if the callback ran before hasNewVersion
        // returned, using the config that init had already read.
        new PiflowInfoManager(app).hasNewVersion(new SimpleDownloadCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean hasNew) {
                answer.add(hasNew);
            }

            @Override
            public void onFailure(String msg) {
                answer.add(msg);
            }
        });
        assertEquals("[true]", answer.toString());
    }

    @Test
    public void unreachableServerMakesInitPostLoadDataFailed() throws Exception {
        // Starting and stopping a stub yields a base URL where nothing listens any more.
        NewsServer gone = NewsServer.start(0);
        URLS.setHost(gone.base());
        gone.stop();
        new InitLogic(app).init();
        waitForPost();
        assertEquals("[LOAD_DATA_FAILED]", posted.toString());
    }

    private void waitForPost() throws InterruptedException {
        // Waits up to 200 × 50 ms = 10 s while nothing has been posted or the last event is still
        // INIT_ESSENTIAL_TASK_SUCCESS, so [INIT_ESSENTIAL_TASK_SUCCESS] keeps it waiting and a
        // following INIT_ASYNC_TASK_FINISH ends it; idling the main looper each round delivers
        // work posted to the main thread.
        for (int i = 0; i < 200 && (posted.isEmpty() || posted.get(posted.size() - 1).equals(EVENTS[0])); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
