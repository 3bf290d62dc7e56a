/*
 * Checks that the singleton duration uploader batches queued reading durations. An update with
 * nothing queued posts nothing. Two adds followed by two updates produce exactly one
 * detail_duration post, whose info array carries both entries in the order they were added. The
 * post is sent off the test thread, so the test polls the stub server and then waits a little
 * longer so that a stray second request would be counted.
 */
package com.alnedex.newpiflow.biz;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import com.alnedex.se.model.DetailDuration;
import com.alnedex.se.ServerTestBase;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateDetailDurationBizTest extends ServerTestBase {

    /**
     * Builds a DetailDuration with only an id and a duration in milliseconds set.
     */
    private static DetailDuration duration(String id, long ms) {
        DetailDuration d = new DetailDuration();
        d.setId(id);
        d.setDuration(ms);
        return d;
    }

    @Test
    public void queuedDurationsGoUpInOneRequestAndAnEmptyQueueSendsNothing() throws Exception {
        UpdateDetailDurationBiz biz = UpdateDetailDurationBiz.getInstance();
        // Called before anything is queued; the final count of one post shows that this call sends
        // nothing.
        biz.update(context);

        biz.add(duration("1001", 5000));
        biz.add(duration("1002", 700));
        biz.update(context);
        // The second update finds the queue already drained, so it must not add a second request.
        biz.update(context);

        List<Map<String, String>> posts = server.posts("detail_duration");
        // Polls up to 100 times at 50 ms, about five seconds, for the first post to arrive.
        for (int i = 0; i < 100 && posts.isEmpty(); i++) {
            Thread.sleep(50);
            posts = server.posts("detail_duration");
        }
        // Extra wait so that a late duplicate post, if one were sent, would show in the size
        // check.
        Thread.sleep(200);
        posts = server.posts("detail_duration");
        assertEquals(1, posts.size());
        JSONArray info = new JSONArray(posts.get(0).get("info"));
        assertEquals(2, info.length());
        assertEquals("1001", info.getJSONObject(0).getString("id"));
        assertEquals(5000, info.getJSONObject(0).getLong("duration"));
        assertEquals("1002", info.getJSONObject(1).getString("id"));
    }
}
