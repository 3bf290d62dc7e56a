/*
 * Feeds hand-built replies to Result.parse and ConfigPiflow.parse. Result falls back to code -1
 * when the code key or the whole object is missing. ConfigPiflow maps each JSON key to a getter,
 * returns null for a non-200 code and throws when tm is absent.
 */
package com.alnedex.se.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alnedex.se.config.Result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigPiflowTest {

    @Test
    public void resultReadsCodeAndDefaultsToFailure() throws Exception {
        assertEquals(200, Result.parse(new JSONObject().put("code", 200)).getCode());
        // Without a "code" key the result is -1, and a null object gives -1 too, not an exception.
        assertEquals(-1, Result.parse(new JSONObject().put("msg", "x")).getCode());
        assertEquals(-1, Result.parse(null).getCode());
    }

    @Test
    public void configReadsRequiredAndOptionalKeys() throws Exception {
        // Key to getter: typelist entries give name and on→getSelected, tm→getInterval, nver
        // 1→HAS_NEW_VERSION, ihash→getiHash, ip entries→host, fun entries→type.
        JSONObject reply = new JSONObject().put("code", 200)
                .put("typelist", new JSONArray().put(new JSONObject().put("name", "Sports").put("on", 1)))
                .put("tm", 60000).put("hash", "h1").put("nver", 1).put("ihash", 99)
                .put("ip", new JSONArray().put(new JSONObject().put("op", "cmcc").put("host", "h")))
                .put("fun", new JSONArray().put(new JSONObject().put("on", 1).put("type", 3)));

        ConfigPiflow config = ConfigPiflow.parse(reply);

        assertEquals("Sports", config.getTypeList().get(0).getName());
        assertEquals(1, config.getTypeList().get(0).getSelected());
        assertEquals(60000, config.getInterval());
        assertEquals(ConfigPiflow.HAS_NEW_VERSION, config.getHasNewVer());
        assertEquals(99, config.getiHash());
        assertEquals("h", config.getIps().get(0).host);
        assertEquals(3, config.getFuns().get(0).type);

        // A code other than 200 yields null rather than an exception.
        assertNull(ConfigPiflow.parse(new JSONObject().put("code", 403)));
    }

    @Test(expected = JSONException.class)
    public void configWithoutIntervalThrows() throws Exception {
        // The reply has code, typelist, hash and nver but no tm, and parsing must throw
        // JSONException rather than return a config.
        ConfigPiflow.parse(new JSONObject().put("code", 200).put("typelist", new JSONArray())
                .put("hash", "h").put("nver", 0));
    }
}
