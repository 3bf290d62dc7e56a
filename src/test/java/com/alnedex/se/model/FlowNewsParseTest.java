/*
 * Checks how FlowNews.parse orders feed items. Items with an image keep their input order. Only
 * the last item without an image is kept, and it is inserted at index 2, or appended when fewer
 * than two image items exist. One image item is then moved to the front as banner: an item sent
 * with banner 1 if there is one, otherwise a wide item with a high score.
 */
package com.alnedex.se.model;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlowNewsParseTest {

    /**
     * Item with score s and banner flag. Image fields are added only when image is true; the
     * picture is wd wide and 300 high.
     */
    private static JSONObject item(String id, double s, int wd, boolean image, int banner) throws Exception {
        JSONObject o = new JSONObject().put("id", id).put("title", "t" + id).put("s", s).put("banner", banner);
        if (image) {
            o.put("imgurl", "http://h/img?id=" + id)
                    .put("imgs", new JSONObject().put("fm", "jpg").put("wd", wd).put("hg", 300).put("url", "u" + id));
        }
        return o;
    }

    private static List<String> ids(FlowNews news) {
        List<String> ids = new ArrayList<String>();
        for (FlowNewsinfo info : news.getNewsinfos()) {
            ids.add(info.getId());
        }
        return ids;
    }

    @Test
    public void wideHighScoreItemBecomesBannerAndLastTextItemGoesToIndexTwo() throws Exception {
        JSONArray data = new JSONArray()
                .put(item("a", 1.0, 800, true, 0))
                .put(item("t1", 0, 0, false, 0))
                .put(item("b", 2.0, 800, true, 0))
                .put(item("narrow", 5.0, 599, true, 0))
                .put(item("t2", 0, 0, false, 0))
                .put(item("c", 1.5, 800, true, 0));
        // The second argument is stored as the feed time and read back through getCtm.
        FlowNews news = FlowNews.parse(new JSONObject().put("data", data), 1000L);

        // text t2 was inserted at 2 of [a,b,narrow,c], then banner b moved to the front
        assertEquals(Arrays.asList("b", "a", "t2", "narrow", "c"), ids(news));
        // t1 is absent from the result: only the last text item, t2, survives. narrow scores 5.0
        // but at 599 wide loses the banner to b (2.0, 800 wide), which gets banner 1.
        assertEquals(1, news.getNewsinfos().get(0).getBanner());
        assertEquals(1000L, news.getCtm());
    }

    @Test
    public void textItemWithFewerThanTwoOthersGoesLast() throws Exception {
        JSONArray data = new JSONArray().put(item("a", 1.0, 800, true, 0)).put(item("t", 0, 0, false, 0));

        // With a single image item the text item cannot go to index 2, so it is appended.
        assertEquals(Arrays.asList("a", "t"), ids(FlowNews.parse(new JSONObject().put("data", data))));
    }

    @Test
    public void forcedBannerWinsOverScoreAndItemsWithoutIdAreDropped() throws Exception {
        // forced has banner 1 and wins over a (3.0) and b (4.0) despite its 0.5 score and 100
        // width. The entry without an id is dropped.
        JSONArray data = new JSONArray()
                .put(item("a", 3.0, 800, true, 0))
                .put(new JSONObject().put("title", "no id"))
                .put(item("forced", 0.5, 100, true, 1))
                .put(item("b", 4.0, 900, true, 0));
        FlowNews news = FlowNews.parse(new JSONObject().put("data", data));

        assertEquals(Arrays.asList("forced", "a", "b"), ids(news));
        // Moving forced to the front leaves a and b in input order, and a's banner stays 0.
        assertEquals(0, news.getNewsinfos().get(1).getBanner());
    }
}
