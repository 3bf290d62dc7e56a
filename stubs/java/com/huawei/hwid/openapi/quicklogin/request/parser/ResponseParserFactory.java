// Stand-in for the Huawei account SDK's quick-login parser factory (com.huawei.hwid.openapi.quicklogin.request.parser.ResponseParserFactory).
package com.huawei.hwid.openapi.quicklogin.request.parser;

import com.huawei.hwid.openapi.quicklogin.request.response.ResponseParser;

public class ResponseParserFactory {

    public static ResponseParser getUpSmsParser(String url) {
        return new ResponseParser(url);
    }

    public static ResponseParser resetPwdParser(String url) {
        return new ResponseParser(url);
    }
}
