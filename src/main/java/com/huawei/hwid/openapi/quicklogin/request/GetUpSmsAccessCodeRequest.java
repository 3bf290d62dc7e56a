/*
 * Builds the XML request that asks the account server for a getUpSMSAccessCode access code. The
 * constructor fixes a client-type code and reads the network operator code (PLMN) for the given
 * SIM slot. createEntity then serializes these, with the app id, into a GetUpSMSAccessCodeReq
 * document. getUrl, getDataType and getResponseParser tell the shared request code where to send
 * the body, that it is XML, and which parser reads the reply.
 */
package com.huawei.hwid.openapi.quicklogin.request;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hwid.openapi.quicklogin.util.DeviceInfo;
import com.huawei.hwid.openapi.quicklogin.util.XmlUtil;
import com.huawei.hwid.openapi.quicklogin.util.log.LogSanitizer;
import com.huawei.hwid.openapi.quicklogin.util.log.Logger;
import com.huawei.hwid.openapi.quicklogin.request.response.ResponseParser;
import com.huawei.hwid.openapi.quicklogin.request.parser.ResponseParserFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.xmlpull.v1.XmlSerializer;

public class GetUpSmsAccessCodeRequest extends BaseRequest {

    private String url = "https://setting.hicloud.com/AccountServer/IUserInfoMng/getUpSMSAccessCode";

    private String appId;

    private String plmn;

    public GetUpSmsAccessCodeRequest(Context context, String packageName,Bundle bundle, int slot){
        // The package name is compared ignoring case: any name other than the one literal gets
        // client type "2090", and a match gets "7". A null packageName throws NullPointerException
        // here.
        if (!packageName.equalsIgnoreCase("com.huawei.hwid")) {
            this.reqClientType = "2090";
        } else {
            this.reqClientType = "7";
        }
        // The app id sent to the server is the caller's package name itself, not a separate
        // identifier.
        setAppId(packageName);
        setPlmn(DeviceInfo.getPlmn(context, slot));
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
            serializer.startTag(null, "GetUpSMSAccessCodeReq");
            XmlUtil.addElement(serializer, "version", "01.01");
            XmlUtil.addElement(serializer, "reqClientType", reqClientType);
            XmlUtil.addElement(serializer, "plmn", plmn);
            XmlUtil.addElement(serializer, "appID", appId);
            serializer.endTag(null, "GetUpSMSAccessCodeReq");
            serializer.endDocument();
            // The buffered bytes are decoded with the same UTF-8 charset named in the XML
            // declaration, so the text matches its declaration.
            xmlString = out.toString("UTF-8");
            entity = new StringEntity(xmlString, "UTF-8");
        } catch (Exception e) {
            // A failure is only logged, with its message passed through the sanitizer, so the
            // caller gets null instead of an exception.
            Logger.debug("HwID_OpenSDK_LOG_quicklogin[300102/300102]", LogSanitizer.sanitize(e.getMessage()));
        } finally {
            try {
                out.close();
            } catch (IOException e2) {
                Logger.error("HwID_OpenSDK_LOG_quicklogin[300102/300102]", e2.toString(), e2);
            }
        }
        return entity;
    }

    public void setPlmn(String plmn) {
        this.plmn = plmn;
    }

    public void setAppId(String appId){
        this.appId = appId;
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
        return ResponseParserFactory.getUpSmsParser(requestUrl);
    }
}
