// Stand-in for the Huawei account SDK's quick-login reply parser (com.huawei.hwid.openapi.quicklogin.request.response.ResponseParser).
package com.huawei.hwid.openapi.quicklogin.request.response;

/**
 * Reader of the reply to one request URL.
 */
public class ResponseParser {

    public final String requestUrl;

    public ResponseParser(String requestUrl) {
        this.requestUrl = requestUrl;
    }
}
