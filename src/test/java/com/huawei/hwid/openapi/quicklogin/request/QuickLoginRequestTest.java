/*
 * setUp fixes the SIM operator and ANDROID_ID. The tests then serialize createEntity bodies and
 * compare the XML, URL and data type. GetUpSmsAccessCodeRequest sends the app id and a client type
 * that depends on it. ResetPwdBySmsRequest sends the account, auth code, operator and device id,
 * never sends the password as given, and builds no body without one.
 */
package com.huawei.hwid.openapi.quicklogin.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.apache.http.util.EntityUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuickLoginRequestTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // This operator value reappears as <plmn> in both request bodies.
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimOperator("46001");
        // Reappears as <deviceID> in the reset-password body.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
    }

    @Test
    public void getUpSmsAccessCodeBody() throws Exception {
        GetUpSmsAccessCodeRequest request = new GetUpSmsAccessCodeRequest(context, "com.example.reader", null, 0);
        String body = EntityUtils.toString(request.createEntity());

        // The body opens with a standalone UTF-8 XML declaration, and the request element follows
        // with no other content between.
        assertTrue(body, body.startsWith("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>"));
        assertTrue(body, body.endsWith("<GetUpSMSAccessCodeReq><version>01.01</version><reqClientType>2090</reqClientType>"
                + "<plmn>46001</plmn><appID>com.example.reader</appID></GetUpSMSAccessCodeReq>"));
        assertEquals("https://setting.hicloud.com/AccountServer/IUserInfoMng/getUpSMSAccessCode", request.getUrl());
        assertEquals(DataType.XMLType, request.getDataType());

        String own = EntityUtils.toString(new GetUpSmsAccessCodeRequest(context, "COM.HUAWEI.HWID", null, 0).createEntity());
        // The upper-case package id passed here switches reqClientType from 2090 to 7.
        assertTrue(own, own.contains("<reqClientType>7</reqClientType>"));
    }

    @Test
    public void resetPwdBySmsBody() throws Exception {
        ResetPwdBySmsRequest request = new ResetPwdBySmsRequest(context, 0);
        request.setUserAccount("13800000000");
        request.setSmsAuthCode("123456");
        request.setNewPassword("secret99");
        String body = EntityUtils.toString(request.createEntity());

        // The element order is fixed. newPassword only has to be non-empty, since its encoded
        // value is not predictable.
        assertTrue(body, body.matches("<\\?xml[^>]*\\?><ResetPwdBySMSReq><version>02\\.01</version><accountType>0</accountType>"
                + "<userAccount>13800000000</userAccount><newPassword>[^<]+</newPassword><smsAuthCode>123456</smsAuthCode>"
                + "<reqClientType>2090</reqClientType><plmn>46001</plmn><reloginFlag>0</reloginFlag>"
                + "<deviceType>0</deviceType><deviceID>a1b2c3</deviceID></ResetPwdBySMSReq>"));
        // The password as set is never present in the body.
        assertFalse(body, body.contains("secret99"));
        assertEquals("https://setting.hicloud.com/AccountServer/IUserPwdMng/resetPwdBySMS", request.getUrl());

        // without a new password no body is built, so no password is set
        ResetPwdBySmsRequest noPassword = new ResetPwdBySmsRequest(context, 0);
        noPassword.setUserAccount("13800000000");
        noPassword.setSmsAuthCode("123456");
        // Without a new password, createEntity returns null.
        assertNull(noPassword.createEntity());
    }
}
