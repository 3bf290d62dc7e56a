/*
 * Builds the XML body for resetting an account password with an SMS verification code. The
 * constructor keeps the Context, sets the client-type code from the running app's package name and
 * reads the PLMN for the given SIM slot. The caller then fills in the account, new password and
 * SMS code through setters before createEntity runs. createEntity writes a ResetPwdBySMSReq
 * document with the password encrypted and the device id added. The other overrides give the
 * endpoint, the XML data type and the reply parser.
 */
package com.huawei.hwid.openapi.quicklogin.request;

import android.content.Context;

import com.huawei.hwid.openapi.quicklogin.util.DeviceInfo;
import com.huawei.hwid.openapi.quicklogin.util.PasswordCipher;
import com.huawei.hwid.openapi.quicklogin.util.XmlUtil;
import com.huawei.hwid.openapi.quicklogin.util.log.Logger;
import com.huawei.hwid.openapi.quicklogin.request.response.ResponseParser;
import com.huawei.hwid.openapi.quicklogin.request.parser.ResponseParserFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.xmlpull.v1.XmlSerializer;

public class ResetPwdBySmsRequest extends BaseRequest {

    private String url = "https://setting.hicloud.com/AccountServer/IUserPwdMng/resetPwdBySMS";

    private String smsAuthCode;

    private String userAccount;

    /**
     * Starts as "7" but is always overwritten in the constructor.
     */
    private String reqClientType = "7";

    /**
     * Sent as the version element; like accountType "0" and reloginFlag "0", it has no setter, so
     * every request carries the same value.
     */
    private String apiVersion = "02.01";

    private String accountType = "0";

    private String newPassword;

    private String plmn;

    /**
     * Kept for the life of the request because createEntity needs it again, both to encrypt the
     * password and to read the device id.
     */
    private Context context;

    private String reloginFlag = "0";

    public ResetPwdBySmsRequest(Context context, int slot){
        this.context = context;
        // The package name comes from the Context itself rather than from a parameter, so the
        // client type follows the running app: "2090" unless the name matches the literal ignoring
        // case, then "7".
        if (!context.getPackageName().equalsIgnoreCase("com.huawei.hwid")) {
            this.reqClientType = "2090";
        } else {
            this.reqClientType = "7";
        }
        setPlmn(DeviceInfo.getPlmn(context, slot));
    }

    public void setPlmn(String plmn) {
        this.plmn = plmn;
    }

    /**
     * Call this, setUserAccount and setNewPassword before createEntity, or null is passed for these
     * elements; without a new password no body is built.
     */
    public void setSmsAuthCode(String smsAuthCode) {
        this.smsAuthCode = smsAuthCode;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    /**
     * Builds the XML request body; returns null if serialization fails.
     */
    @Override
    public HttpEntity createEntity() {
        String xmlString;
        StringEntity entity = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            XmlSerializer serializer = XmlUtil.newSerializer(out);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "ResetPwdBySMSReq");
            XmlUtil.addElement(serializer, "version", apiVersion);
            XmlUtil.addElement(serializer, "accountType", accountType);
            XmlUtil.addElement(serializer, "userAccount", userAccount);
            // The password is encrypted with the stored Context before it is written. An exception
            // from the cipher jumps to the catch below, so no entity is returned.
            XmlUtil.addElement(serializer, "newPassword", PasswordCipher.encrypt(context, newPassword));
            XmlUtil.addElement(serializer, "smsAuthCode", smsAuthCode);
            XmlUtil.addElement(serializer, "reqClientType", reqClientType);
            XmlUtil.addElement(serializer, "plmn", plmn);
            // reloginFlag and deviceType are always "0".
            XmlUtil.addElement(serializer, "reloginFlag", reloginFlag);
            XmlUtil.addElement(serializer, "deviceType", "0");
            // The device id is read when the body is serialized, not in the constructor, so each
            // createEntity call asks for it again.
            XmlUtil.addElement(serializer, "deviceID", DeviceInfo.getDeviceId(context));
            serializer.endTag(null, "ResetPwdBySMSReq");
            serializer.endDocument();
            xmlString = out.toString("UTF-8");
            entity = new StringEntity(xmlString, "UTF-8");
        } catch (Exception e) {
            // The full exception is logged at error level, and the method still returns null
            // rather than rethrowing.
            Logger.error("HwID_OpenSDK_LOG_quicklogin[300102/300102]", e.toString(), e);
        } finally {
            try {
                out.close();
            } catch (IOException e2) {
                Logger.error("HwID_OpenSDK_LOG_quicklogin[300102/300102]", e2.toString(), e2);
            }
        }
        return entity;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public DataType getDataType() {
        return DataType.XMLType;
    }

    @Override
    public ResponseParser getResponseParser(String requestUrl) {
        return ResponseParserFactory.resetPwdParser(requestUrl);
    }
}
