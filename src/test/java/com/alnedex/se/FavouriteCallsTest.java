/*
 * Covers PiflowInfoManager's two favourite paths. The server path saves and deletes
 * CollectionSaveInfo and DeleteInfo lists, reads back through getAllFav(10, 1, answer), and
 * answers through Answer callbacks. The local path takes FlowNewsinfo items and returns its
 * results directly, so it needs no waiting.
 */
package com.alnedex.se;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alnedex.se.config.Result;
import com.alnedex.se.model.FlowNews;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.model.MustParam;
import com.alnedex.se.model.account.CollectionSaveInfo;
import com.alnedex.se.model.account.DeleteInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
public class FavouriteCallsTest extends ServerTestBase {

    private PiflowInfoManager manager;

    @Before
    public void manager() {
        MustParam.newInstance(context).setUid("7");
        manager = new PiflowInfoManager(context);
    }

    /**
     * Reads the first page of up to 10 favourites and keeps only the titles, in the server's
     * order.
     */
    private List<String> titles() throws Exception {
        Answer<FlowNews> answer = new Answer<FlowNews>();
        manager.getAllFav(10, 1, answer);
        List<String> titles = new ArrayList<String>();
        for (FlowNewsinfo info : await(answer).value.getNewsinfos()) {
            titles.add(info.getTitle());
        }
        return titles;
    }

    @Test
    public void favouriteIsSavedListedAndDeleted() throws Exception {
        List<CollectionSaveInfo> save = new ArrayList<CollectionSaveInfo>();
        for (String id : new String[]{"1003", "1005"}) {
            CollectionSaveInfo info = new CollectionSaveInfo();
            info.setId(id);
            save.add(info);
        }
        Answer<Result> saved = new Answer<Result>();
        manager.saveFav(save, saved);
        assertEquals(200, await(saved).value.getCode());

        // After 1005 is deleted only the second title is left, so the first title belongs to 1005:
        // the later id in the save list is listed first.
        assertEquals(Arrays.asList("新一代家用机器人亮相 能整理房间也能陪聊", "一季度居民消费稳步回升 服务消费增长较快"), titles());

        DeleteInfo delete = new DeleteInfo();
        delete.setId("1005");
        Answer<Result> deleted = new Answer<Result>();
        manager.deleteFav(Collections.singletonList(delete), deleted);
        assertEquals(200, await(deleted).value.getCode());
        assertEquals(Collections.singletonList("一季度居民消费稳步回升 服务消费增长较快"), titles());
    }

    @Test
    public void nonNumericIdFailsAndAnEmptyDeleteThrows() throws Exception {
        CollectionSaveInfo info = new CollectionSaveInfo();
        info.setId("abc");
        Answer<Result> saved = new Answer<Result>();

        manager.saveFav(Collections.singletonList(info), saved);

        // failure is read without await, so saving a non-numeric id "abc" must already have failed
        // by the time saveFav returns.
        assertNotNull(saved.failure);
        try {
            // An empty delete list throws. update_collect_data is checked right away, not waited
            // for, and shows no request was sent.
            manager.deleteFav(new ArrayList<DeleteInfo>(), new Answer<Result>());
            throw new AssertionError("no exception");
        } catch (RuntimeException expected) {
            assertTrue(server.posts("update_collect_data").isEmpty());
        }
    }

    @Test
    public void localFavouritesAreListedNewestFirstAndDeleted() throws Exception {
        FlowNewsinfo older = new FlowNewsinfo();
        older.setId("1002");
        // The 5 ms pause separates the creation of the two items; the asserts below expect the
        // later one, 1006, listed first.
        Thread.sleep(5);
        FlowNewsinfo newer = new FlowNewsinfo();
        newer.setId("1006");

        // The local save returns true on success and has no callback.
        assertTrue(manager.saveFav(Arrays.asList(older, newer)));
        assertEquals("1006", manager.getAllFav().get(0).getId());
        assertEquals(2, manager.getAllFav().size());

        manager.deleteFav(Collections.singletonList(newer));
        assertEquals("1002", manager.getAllFav().get(0).getId());
        assertEquals(1, manager.getAllFav().size());

        // After deleteAllFav the local list is empty, not null.
        manager.deleteAllFav();
        assertEquals(0, manager.getAllFav().size());
    }
}
