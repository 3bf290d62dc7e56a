/*
 * Checks the layout that PiData computes for a page of feed cards at a width of 480 px. Pages are
 * built as JSON through page and item, parsed by FlowNews.parse, and laid out by the PiData
 * constructor. The constructor gives each PiDataItem a position, a size, a left-column flag, and
 * wrapped title and snippet lines. The tests check that the banner spans the width, that cards
 * never overlap or leave the padded area, that the page height is the lowest card bottom, and that
 * blocks of three balance their columns. assertLinesFit checks the wrapped text against each card.
 */
package com.alnedex.newpiflow.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;

import com.alnedex.newpiflow.widget.FlowResource;
import com.alnedex.newpiflow.widget.aligendText.AlignedFont;
import com.alnedex.se.model.FlowNews;
import com.alnedex.se.model.FlowNewsinfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PiDataTest {

    private static final int WIDTH = 480;
    /**
     * Long enough that no card can fit the title in two lines, which forces the ellipsis path.
     */
    private static final String LONG_TITLE = repeat("城市地铁新线今日开通沿线居民出行更便捷", 50);
    /**
     * A snippet long enough to need wrapping in every text-only card.
     */
    private static final String LONG_SNIPPET = repeat("新线全长二十八公里，设站十九座。", 30);

    private final Context context = RuntimeEnvironment.getApplication();
    private final Paint paint = new Paint();
    /**
     * The gap around and between cards, read from FlowResource after init.
     */
    private int pad;

    @Before
    public void setUp() {
        // FlowResource must be initialised before any layout so that the padding and text sizes
        // are set.
        FlowResource.init(context);
        pad = FlowResource.paddingWhite;
    }

    @Test
    public void pageLaysEveryCardOutInTwoEvenColumnsUnderTheBanner() throws Exception {
        // Item 1 is the banner and item 4 has no image; the others mix landscape and portrait
        // image sizes with short and long titles.
        FlowNews news = FlowNews.parse(page(
                item("1", 1, 720, 400, LONG_TITLE), item("2", 0, 480, 320, "短标题"),
                item("3", 0, 400, 560, LONG_TITLE), item("4", 0, 0, 0, LONG_TITLE),
                item("5", 0, 500, 500, "国产手机新品发布"), item("6", 0, 640, 360, LONG_TITLE),
                item("7", 0, 600, 300, "周末天气晴好")));
        PiData data = new PiData(news, WIDTH, 800, 0, 0, paint, context);

        // Every parsed item gets exactly one laid-out card, in the same order.
        assertEquals(news.getNewsinfos().size(), data.items.size());
        for (int i = 0; i < data.items.size(); i++) {
            assertEquals(news.getNewsinfos().get(i), data.items.get(i).getNewsinfo());
        }
        PiDataItem banner = data.items.get(0);
        assertEquals(1, banner.getBanner());
        // The banner sits at the top left inside the padding and spans the width less both
        // paddings, that is 480 - 2 * pad.
        assertEquals(new Rect(pad, pad, WIDTH - pad, pad + banner.height), rect(banner));

        int bottom = 0;
        for (PiDataItem item : data.items) {
            Rect r = rect(item);
            assertTrue(r.left >= pad && r.right <= WIDTH - pad && r.top >= pad);
            // left is true exactly for cards whose left edge is at the page padding, that is, the
            // left column.
            assertEquals(r.left == pad, item.left);
            for (PiDataItem other : data.items) {
                // Every pair of distinct cards is checked for overlap, so a layout error anywhere
                // on the page shows up here.
                assertTrue(item == other || !Rect.intersects(r, rect(other)));
            }
            bottom = Math.max(bottom, r.bottom);
            assertLinesFit(item);
        }
        // The page height is the lowest card bottom, with no trailing padding added.
        assertEquals(bottom, data.getHeight());
        // A title too long for two lines ends in an ellipsis.
        assertEquals(2, banner.mStringVector.size());
        assertTrue(banner.mStringVector.get(1).getFontStr().endsWith("…"));

        // First block under the banner: the tallest card on the left, two stacked on the right,
        // both columns ending on the same line.
        int top = banner.y + banner.height + pad;
        // Cards are looked up by exact coordinates; at throws if no card starts there.
        PiDataItem tall = at(data, pad, top);
        PiDataItem upper = at(data, 2 * pad + tall.width, top);
        PiDataItem lower = at(data, upper.x, upper.y + upper.height + pad);
        // Column balance: with pad 10, for example, a tall card of 250 matches two stacked cards
        // of 120 each (120 + 10 + 120).
        assertEquals(upper.height + pad + lower.height, tall.height);
        assertEquals(tall.width, upper.width);
    }

    @Test
    public void tooFewCardsForABlockGoInARowOrAloneAtFullWidth() throws Exception {
        // Two cards are too few for a block of three, so they share one row.
        PiData row = new PiData(FlowNews.parse(page(item("1", 0, 480, 320, "短标题"),
                item("2", 0, 400, 560, LONG_TITLE))), WIDTH, 800, 0, 0, paint, context);
        PiDataItem first = row.items.get(0);
        PiDataItem second = row.items.get(1);
        assertEquals(first.y, second.y);
        assertEquals(first.height, second.height);
        // The gap lies strictly between the two cards.
        assertTrue(first.x + first.width < second.x);
        // The row is the whole page, so the page height is the card height plus the top padding.
        assertEquals(first.height, row.getHeight() - pad);

        // Builds a page holding one text-only card directly from a parsed item, without a page
        // wrapper.
        FlowNews one = new FlowNews();
        one.setNewsinfo(FlowNewsinfo.parse(item("1", 0, 0, 0, LONG_TITLE), 0));
        PiData alone = new PiData(one, WIDTH, 800, 0, 0, paint, context);
        // A lone card spans the full width less both paddings: 480 - 2 * pad.
        assertEquals(WIDTH - 2 * pad, alone.items.get(0).width);
        assertLinesFit(alone.items.get(0));
    }

    /**
     * Each line lies inside its card where ItemView draws it: below the image for image cards,
     * snippet lines 160 px below their stored y and under the separator.
     */
    private void assertLinesFit(PiDataItem item) {
        // Both title and snippet widths are measured at the title text size.
        paint.setTextSize(FlowResource.TITLE_TEXT_SIZE);
        // viewType 1 cards draw their text below an image of height ivHeight; other cards start
        // their text at the card top.
        int top = item.viewType == 1 ? item.ivHeight : 0;
        assertFalse(item.mStringVector.isEmpty());
        float lastTitle = 0;
        for (AlignedFont font : item.mStringVector) {
            lastTitle = font.getPosy() + top;
            assertTrue(font.getPosx() >= 0 && font.getPosx() + paint.measureText(font.getFontStr()) <= item.width);
            // Each title baseline lies below the text top and above the card bottom.
            assertTrue(lastTitle > top && lastTitle < item.height);
        }
        // The source line, drawn TITLE_SRC_PADDING below the last title, must still fit inside the
        // card.
        assertTrue(lastTitle + FlowResource.TITLE_SRC_PADDING < item.height);
        // Only text-only cards (viewType 0) carry snippet lines, and they always carry some.
        assertEquals(item.viewType == 0, !item.mStringVectorDesc.isEmpty());
        for (AlignedFont font : item.mStringVectorDesc) {
            float y = font.getPosy() + 160;
            // Snippet baselines must sit at least 30 px below the source line and stay inside the
            // card.
            assertTrue(y > lastTitle + FlowResource.TITLE_SRC_PADDING + 30 && y < item.height);
            assertTrue(font.getPosx() + paint.measureText(font.getFontStr()) <= item.width);
        }
    }

    private static String repeat(String s, int times) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < times; i++) {
            b.append(s);
        }
        return b.toString();
    }

    private static Rect rect(PiDataItem item) {
        return new Rect(item.x, item.y, item.x + item.width, item.y + item.height);
    }

    /**
     * Finds the card that starts exactly at (x, y); if none does, the test fails and reports the
     * point.
     */
    private static PiDataItem at(PiData data, int x, int y) {
        for (PiDataItem item : data.items) {
            if (item.x == x && item.y == y) {
                return item;
            }
        }
        throw new AssertionError("no card at " + x + "," + y);
    }

    /**
     * Wraps the items the way a feed response looks: code 200 and a data array.
     */
    private static JSONObject page(JSONObject... items) throws Exception {
        JSONArray array = new JSONArray();
        for (JSONObject item : items) {
            array.put(item);
        }
        return new JSONObject().put("code", 200).put("data", array);
    }

    /**
     * wd 0: a text item without image.
     */
    private static JSONObject item(String id, int banner, int wd, int hg, String title) throws Exception {
        // Every item shares the same source name, a time one minute ago and the long snippet; only
        // the images differ.
        JSONObject item = new JSONObject().put("id", id).put("title", title).put("src", "晨光日报")
                .put("tm", System.currentTimeMillis() - 60000).put("banner", banner)
                .put("snippet", LONG_SNIPPET);
        // Image fields are added only for a positive width, so wd 0 gives a card with no image.
        if (wd > 0) {
            String url = "http://news.test/img?id=" + id;
            item.put("imgurl", url).put("imgs", new JSONObject().put("wd", wd).put("hg", hg).put("url", url));
        }
        return item;
    }
}
