// Stand-in for the Huawei account SDK's quick-login body type (com.huawei.hwid.openapi.quicklogin.request.DataType).
package com.huawei.hwid.openapi.quicklogin.request;

public enum DataType {
    XMLType
}
