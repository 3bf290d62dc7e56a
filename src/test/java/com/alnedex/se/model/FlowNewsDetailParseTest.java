/*
 * Builds a detail reply whose content array mixes plain strings with typed objects (0 images, 4
 * phone, 5 apk, 6 link, 7 banner). It checks that FlowNewsDetail.parse turns each entry into one
 * FlowNewsType in the same order, strips line breaks and HTML from text, counts the ad entries and
 * drops recommends without an id. The second test covers a failed code, a missing url and a broken
 * banner.
 */
package com.alnedex.se.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlowNewsDetailParseTest {

    /**
     * Image object with a fixed 640x480 size, the given url, and surl set to url + "-still".
     */
    private static JSONObject img(String fm, String url) throws Exception {
        return new JSONObject().put("fm", fm).put("wd", 640).put("hg", 480).put("url", url).put("surl", url + "-still");
    }

    @Test
    public void contentTypesAdsAndRecommendsAreRead() throws Exception {
        // Numbers here come back in two forms: vcode 7 stays an int, while the int adid 42 is read
        // as the string "42".
        JSONObject apk = new JSONObject().put("second", 0).put("originUrl", "o").put("param_type", 1)
                .put("action", "a").put("third_url", "t").put("cppackage", "com.x").put("cpclass", "com.x.Main")
                .put("cpapk", "http://h/apk?name=x.apk").put("cpmemo", "memo").put("cpname", "X")
                .put("cpversion", "1.0").put("downCount", "9").put("pbig", "p").put("origin", "or").put("vcode", 7)
                .put("adid", 42);
        // Seven entries in, seven types out, so each index below matches an entry above.
        JSONArray content = new JSONArray()
                .put("first\nline")
                .put(new JSONObject().put("type", 0).put("imgs", new JSONArray().put(img("gif", "g")).put(img("jpg", "j"))))
                .put("<p>third <b>para</b></p>")
                .put(new JSONObject().put("type", 4).put("phone", new JSONObject().put("num", "123").put("adid", 77)))
                .put(new JSONObject().put("type", 5).put("apk", apk))
                .put(new JSONObject().put("type", 6).put("link", new JSONObject().put("url", "http://l").put("word", "w")))
                .put(new JSONObject().put("type", 7).put("banner", new JSONObject().put("action", 1)
                        .put("images", new JSONArray().put(img("jpg", "b"))).put("link", "http://bl").put("adid", 5)));
        JSONArray recommend = new JSONArray()
                .put(new JSONObject().put("id", "r1").put("title", "R").put("action", 1).put("link", "http://r")
                        .put("share", 3).put("favorite", 4).put("imgnum", 2))
                .put(new JSONObject().put("title", "no id"));
        JSONObject reply = new JSONObject().put("code", 200).put("url", "http://a").put("surl", "http://s")
                .put("commnum", 12).put("iscomm", 1).put("content", content).put("recommend", recommend);

        FlowNewsDetail detail = FlowNewsDetail.parse(reply);

        assertEquals("http://a", detail.getUrl());
        assertEquals("http://s", detail.getSurl());
        assertEquals(12, detail.getCommNum());
        List<FlowNewsType> types = detail.getNewsTypeList();
        assertEquals(7, types.size());
        assertEquals(FlowNewsType.NEWS_TYPE_TXT, types.get(0).getType());
        // The newline is removed outright, not turned into a space, so "first\nline" becomes
        // "firstline".
        assertEquals("firstline", types.get(0).getText());
        // Both the gif and the jpg image are kept.
        assertEquals(2, types.get(1).getImages().size());
        // Tags are stripped and the inner text is joined: "<p>third <b>para</b></p>" becomes
        // "third para".
        assertEquals("third para", types.get(2).getText());
        assertEquals("123", types.get(3).getPhone().getNum());
        // The int adid 77 in the phone object is read as the string "77".
        assertEquals("77", types.get(3).getPhone().getAdid());
        assertEquals("com.x", types.get(4).getAvb().getCppackage());
        assertEquals(7, types.get(4).getAvb().getvCode());
        assertEquals("42", types.get(4).getAvb().getAdid());
        // The link object has no adid, and that gives an empty string, not null.
        assertEquals("", types.get(5).getAdLink().getAdid());
        assertEquals(1, types.get(6).getImgAd().getAction());
        // getImges returns a single image: the only one in the banner's images array.
        assertEquals("b", types.get(6).getImgAd().getImges().getUrl());
        assertEquals("5", types.get(6).getImgAd().getAdid());
        // phone, apk, link and banner are ads
        assertEquals(4, detail.getAdCount());
        assertTrue(detail.isManyAd());
        // The second recommend has no id and is dropped, leaving r1 alone.
        assertEquals(1, detail.getRecommendList().size());
        Recommend r = detail.getRecommendList().get(0);
        assertEquals("http://r", r.getLink());
        // Key to getter: share→getShareNum, favorite→getFavNum, imgnum→getDetailImgsNum.
        assertEquals(3, r.getShareNum());
        assertEquals(4, r.getFavNum());
        assertEquals(2, r.getDetailImgsNum());
    }

    @Test
    public void failedCodeGivesEmptyDetailAndMissingUrlGivesNull() throws Exception {
        // With code 500 a detail object is still returned, but its url is not read and its type
        // list is empty.
        FlowNewsDetail failed = FlowNewsDetail.parse(new JSONObject().put("code", 500).put("url", "http://a"));
        assertNull(failed.getUrl());
        assertEquals(0, failed.getNewsTypeList().size());

        // A code of 200 without url makes the whole result null, even when surl is present.
        assertNull(FlowNewsDetail.parse(new JSONObject().put("code", 200).put("surl", "http://s")));

        // a banner without action drops the content, not the rest of the detail
        JSONArray content = new JSONArray().put("text").put(new JSONObject().put("type", 7).put("banner", new JSONObject()));
        FlowNewsDetail noAction = FlowNewsDetail.parse(new JSONObject().put("code", 200).put("url", "http://a")
                .put("surl", "http://s").put("commnum", 3).put("content", content));
        // The url and commnum are still read, even though the banner without an action spoiled the
        // content.
        assertEquals("http://a", noAction.getUrl());
        assertEquals(3, noAction.getCommNum());
    }
}
