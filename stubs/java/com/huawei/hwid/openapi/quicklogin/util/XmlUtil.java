// Stand-in for the Huawei account SDK's XML helper (com.huawei.hwid.openapi.quicklogin.util.XmlUtil).
package com.huawei.hwid.openapi.quicklogin.util;

import android.util.Xml;

import java.io.IOException;
import java.io.OutputStream;

import org.xmlpull.v1.XmlSerializer;

public class XmlUtil {

    public static XmlSerializer newSerializer(OutputStream out) throws IOException {
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(out, "UTF-8");
        return serializer;
    }

    /**
     * Writes <tag>text</tag>; a null text gives an empty element.
     */
    public static void addElement(XmlSerializer serializer, String tag, String text) throws IOException {
        serializer.startTag(null, tag);
        if (text != null) {
            serializer.text(text);
        }
        serializer.endTag(null, tag);
    }
}
