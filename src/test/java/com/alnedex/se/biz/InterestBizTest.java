/*
 * Runs InterestBiz against the test server from ServerTestBase and checks both the local state it
 * keeps and the requests the server recorded. Each call is started with a callback, and the test
 * thread then polls with until() until that callback has stored a code. done() makes a fresh Done
 * and also stores it in last, so await(last) always waits on the callback of the most recent call.
 * Every test first sets uid "7" through MustParam, so all requests go out under that uid.
 */
package com.alnedex.se.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Environment;

import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.ServerTestBase;
import com.alnedex.se.callback.AsyncCallback;
import com.alnedex.se.config.Result;
import com.alnedex.se.model.Interest;
import com.alnedex.se.model.InterestByGender;
import com.alnedex.se.model.MustParam;
import com.alnedex.se.tools.DirUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class InterestBizTest extends ServerTestBase {

    /**
     * Two interest names used as a custom-interest set. Because it is a HashSet, the equality
     * checks against getCustomInterest do not depend on order.
     */
    private static final Set<String> MINE = new HashSet<String>(Arrays.asList("科技", "体育"));

    @Before
    public void uid() {
        // Runs before every test, so each InterestBiz call below is made with the same uid.
        MustParam.newInstance(context).setUid("7");
    }

    /**
     * Polls until onSuccess, onFailed or onTimeout has set code, then returns the same Done so its
     * code can be read inline.
     */
    private Done await(Done done) throws Exception {
        until(() -> done.code != null);
        return done;
    }

    @Test
    public void genderIsKeptAndUploaded() throws Exception {
        InterestBiz interests = new InterestBiz(context);

        // True only means the upload was started; the outcome arrives later through the Done
        // passed in.
        assertTrue(interests.saveGender(1, done()));

        assertEquals(Integer.valueOf(0), await(last).code);
        assertEquals(1, interests.getGender());
        // post("upload_gender", 0) is the first upload_gender request the server received. Its
        // "info" field is itself a JSON string, so it is parsed again to read gender.
        assertEquals(1, new JSONObject(post("upload_gender", 0).get("info")).getInt("gender"));

        // a later change is sent too
        assertTrue(interests.saveGender(2, done()));
        assertEquals(Integer.valueOf(0), await(last).code);
        // Index 1 is the second upload_gender request, so both changes reached the server in
        // order.
        assertEquals(2, new JSONObject(post("upload_gender", 1).get("info")).getInt("gender"));
    }

    @Test
    public void customInterestIsUploadedOnceThenKept() throws Exception {
        InterestBiz interests = new InterestBiz(context);
        Answer<Result> saved = new Answer<Result>();

        assertTrue(interests.saveCustomInterest(MINE, saved));

        // Here the callback carries a Result, and 200 is the server's success code.
        assertEquals(200, await(saved).value.getCode());
        assertEquals(MINE, interests.getCustomInterest());
        // Saving a set equal to the kept one is refused with false, and no request is sent:
        // update_interests still has one post.
        assertFalse(interests.saveCustomInterest(MINE, saved));
        assertEquals(1, server.posts("update_interests").size());
    }

    @Test
    public void customInterestIsFetchedFromTheServer() throws Exception {
        Answer<Result> onServer = new Answer<Result>();
        // Puts MINE on the server through another path first, so the new InterestBiz has nothing
        // local and must fetch the set.
        new PiflowInfoManager(context).updateInterest(MINE, onServer);
        await(onServer);
        InterestBiz interests = new InterestBiz(context);

        assertTrue(interests.updateCustomInterest(done()));

        assertEquals(Integer.valueOf(0), await(last).code);
        assertEquals(MINE, interests.getCustomInterest());
        // A second fetch also reports success, even though the local set now already matches the
        // server's.
        assertTrue(interests.updateCustomInterest(done()));
        assertEquals(Integer.valueOf(0), await(last).code);
    }

    @Test
    public void catalogUpdateDownloadsThePicturesWhereTheGuideReadsThem() throws Exception {
        // Storage must report mounted, or the catalog pictures have nowhere to be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        InterestBiz interests = new InterestBiz(context);

        assertTrue(interests.updateInterestCatalog(done()));

        assertEquals(Integer.valueOf(0), await(last).code);
        InterestByGender catalog = interests.getInterestCatalog();
        // The catalog the test server serves holds 15 interests in its unknown-gender list.
        assertEquals(15, catalog.getUnknownInterests().size());
        for (Interest interest : catalog.getUnknownInterests()) {
            assertEquals(1, interest.getPathType());
            // The file at the path DirUtils derives from each picture URL must exist and be
            // non-empty, which proves the download wrote to that path.
            assertTrue(new File(DirUtils.getIntersetImagePathFromUrl(context, interest.getPath())).length() > 0);
        }

        // a later update, as on a locale change, finds the catalog unchanged
        assertTrue(interests.updateInterestCatalog(done()));
        assertEquals(Integer.valueOf(-1), await(last).code);
        // and one without pictures saves it, as often as it is asked
        assertTrue(interests.updateInterestCatalog(done(), false));
        assertEquals(Integer.valueOf(0), await(last).code);
        assertTrue(interests.updateInterestCatalog(done(), false));
        assertEquals(Integer.valueOf(0), await(last).code);
    }

    @Test
    public void catalogUpdateWithTheServerDownFails() throws Exception {
        // With the server stopped the request cannot be answered, so the callback reports -1
        // rather than timing out with -2.
        server.stop();

        new InterestBiz(context).updateInterestCatalog(done());

        assertEquals(Integer.valueOf(-1), await(last).code);
    }

    /**
     * The Done handed out by the latest done() call, which the tests wait on through await(last).
     */
    private Done last;

    private Done done() {
        return last = new Done();
    }

    /** code 0 on success, else the failure code. */
    public static class Done extends AsyncCallback {
        /**
         * Null until a callback fires. Volatile because a callback thread writes it while the test
         * thread polls it.
         */
        public volatile Integer code;

        @Override
        public void onSuccess(Bundle args) {
            code = 0;
        }

        @Override
        public void onFailed(int errorCode, Bundle args) {
            code = errorCode;
        }

        @Override
        public void onTimeout() {
            // -2 keeps a timeout apart from success (0) and from the failure codes passed to
            // onFailed.
            code = -2;
        }
    }
}
