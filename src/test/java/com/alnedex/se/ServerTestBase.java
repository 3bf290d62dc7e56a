/*
 * Shared base for the tests: a NewsServer and application context set up for each test, the wait
 * helpers, and the Answer callback. Tests hand Answer objects to SDK calls, then block in await or
 * post, which sleep and idle the main looper until the condition holds or 10 s pass.
 */
package com.alnedex.se;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.config.URLS;
import com.alnedex.stub.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Starts stubs/server on a free port for each test and points URLS at it; the SDK's singletons are
 * dropped afterwards the way the app drops them (NContext.release).
 */
public abstract class ServerTestBase {

    protected NewsServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        // Port 0 makes the server choose a free port. base() is set both as the piflow.host
        // property and as the URLS host.
        server = NewsServer.start(0);
        System.setProperty("piflow.host", server.base());
        URLS.setHost(server.base());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        // The singletons are released after every test, so the next test builds managers again
        // with its own uid and host.
        NContext.release();
        server.stop();
    }

    /** Idles the main looper until the condition holds (Volley delivers there), at most 10 s. */
    protected static void until(Callable<Boolean> condition) throws Exception {
        // Checks the condition, then sleeps 10 ms and idles the looper between checks. It fails
        // with "timed out" once 10 s have passed without the condition holding.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected <T> Answer<T> await(Answer<T> answer) throws Exception {
        until(() -> answer.done);
        return answer;
    }

    /** The params of the nth request that reached the endpoint, once it has come. */
    protected Map<String, String> post(String endpoint, int nth) throws Exception {
        // Waits until more than nth requests have arrived, so nth counts from 0.
        until(() -> server.posts(endpoint).size() > nth);
        List<Map<String, String>> posts = server.posts(endpoint);
        return posts.get(nth);
    }

    /** Records how a call ended. */
    public static class Answer<T> implements DownloadCallback<T> {
        /**
         * Volatile so the polling loop in until sees the write from the callback.
         */
        public volatile boolean done;
        public T value;
        public String failure;

        @Override
        public void onStart() {
        }

        @Override
        public void onLoading(String speed, long size, int percent) {
        }

        @Override
        public void onSuccess(T t) {
            // value may be null on success; done, not value, marks that the call has answered.
            value = t;
            done = true;
        }

        @Override
        public void onFailure(String msg) {
            // A null message is stored as "", so failure is non-null after any onFailure, which is
            // what the tests check.
            failure = msg == null ? "" : msg;
            done = true;
        }
    }
}
