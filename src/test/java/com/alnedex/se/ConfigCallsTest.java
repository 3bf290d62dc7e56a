/*
 * Tests PiflowInfoManager's configuration calls against NewsServer. These cover the interest
 * catalog from getConfig and the new-version flag that depends on it, setting and reading back
 * custom interests, interests by gender, version data, and feedback. Every test gets a new manager
 * with uid "7" and a new server, so the manager starts with no catalog loaded. Results arrive
 * through Answer callbacks that await waits on.
 */
package com.alnedex.se;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alnedex.se.config.Result;
import com.alnedex.se.model.Interest;
import com.alnedex.se.model.InterestByGender;
import com.alnedex.se.model.MustParam;
import com.alnedex.se.model.VersionData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigCallsTest extends ServerTestBase {

    private PiflowInfoManager manager;

    @Before
    public void manager() {
        MustParam.newInstance(context).setUid("7");
        manager = new PiflowInfoManager(context);
    }

    @Test
    public void hasNewVersionFailsUntilGetConfigThenAnswersTheServersFlag() throws Exception {
        // Before getConfig the new-version check has nothing to go on, so it fails and the catalog
        // hash on server reads -1. After getConfig the flag answers TRUE and the hash is no longer
        // -1.
        assertNotNull(await(hasNewVersion()).failure);
        assertEquals(-1, manager.getInterestCatalogHashCodeOnServer());

        Answer<List<Interest>> config = new Answer<List<Interest>>();
        manager.getConfig(config);

        List<Interest> types = await(config).value;
        // The catalog holds 15 interests, with 财经 first.
        assertEquals(15, types.size());
        assertEquals("财经", types.get(0).getName());
        assertEquals(Boolean.TRUE, await(hasNewVersion()).value);
        assertNotEquals(-1, manager.getInterestCatalogHashCodeOnServer());
    }

    /**
     * Returns the Answer unawaited so the caller chooses when to wait; await returns at once if
     * the call has already answered.
     */
    private Answer<Boolean> hasNewVersion() {
        Answer<Boolean> answer = new Answer<Boolean>();
        manager.hasNewVersion(answer);
        return answer;
    }

    @Test
    public void updatedInterestsAreListedAgain() throws Exception {
        Answer<Result> update = new Answer<Result>();
        // Sends two interests and compares the listed ones as sets, so the order the server
        // returns them in is not checked.
        manager.updateInterest(new HashSet<String>(Arrays.asList("科技", "体育")), update);
        assertEquals(200, await(update).value.getCode());

        Answer<List<String>> mine = new Answer<List<String>>();
        manager.getSprcailInterest(mine);

        assertEquals(new HashSet<String>(Arrays.asList("科技", "体育")), new HashSet<String>(await(mine).value));
    }

    @Test
    public void interestsByGenderCarryPicturesAndColours() throws Exception {
        Answer<InterestByGender> answer = new Answer<InterestByGender>();

        manager.getInterestByUser(0, answer);

        InterestByGender byGender = await(answer).value;
        // The unknown-gender list has all 15 catalog interests and the men's list has 8. The
        // women's list starts with 健康, whose picture path is under the server's img endpoint.
        assertEquals(15, byGender.getUnknownInterests().size());
        assertEquals(8, byGender.getManInterests().size());
        Interest first = byGender.getWomenInterests().get(0);
        assertEquals("健康", first.getName());
        assertTrue(first.getPath().startsWith(server.base() + "img?"));
    }

    @Test
    public void serverDownFailsTheCustomInterestList() throws Exception {
        // With the server stopped, the call ends through onFailure rather than throwing.
        server.stop();
        Answer<List<String>> mine = new Answer<List<String>>();

        manager.getSprcailInterest(mine);

        assertNotNull(await(mine).failure);
    }

    @Test
    public void versionCheckNamesTheNewApk() throws Exception {
        Answer<VersionData> answer = new Answer<VersionData>();

        manager.checkNewVersionData(answer);

        VersionData version = await(answer).value;
        assertEquals("2.1.0", version.getVersion());
        assertTrue(version.getContent().length() > 0);
        // The apk URL is built on server.base(), the same value MoreSettingPopupWindowTest expects
        // in the update intent.
        assertEquals(server.base() + "apk?name=newsflow-2.1.0.apk", version.getApkurl());
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        Answer<String> answer = new Answer<String>();

        manager.updateUserFeedback("字太小了", "13800000000", answer);

        // A successful feedback call answers with an empty string. The text and contact are
        // recorded on the server as finfo and cinfo.
        assertEquals("", await(answer).value);
        assertEquals("字太小了", post("user_feedback", 0).get("finfo"));
        assertEquals("13800000000", post("user_feedback", 0).get("cinfo"));
    }
}
