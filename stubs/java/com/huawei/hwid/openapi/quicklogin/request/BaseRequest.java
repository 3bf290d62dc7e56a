// Stand-in for the Huawei account SDK's quick-login request base (com.huawei.hwid.openapi.quicklogin.request.BaseRequest).
package com.huawei.hwid.openapi.quicklogin.request;

import com.huawei.hwid.openapi.quicklogin.request.response.ResponseParser;

import org.apache.http.HttpEntity;

/**
 * A quick-login request: the body createEntity builds goes to getUrl as getDataType, and the
 * reply is read by getResponseParser.
 */
public abstract class BaseRequest {

    protected String reqClientType;

    public abstract HttpEntity createEntity();

    public abstract String getUrl();

    public abstract DataType getDataType();

    public abstract ResponseParser getResponseParser(String requestUrl);
}
