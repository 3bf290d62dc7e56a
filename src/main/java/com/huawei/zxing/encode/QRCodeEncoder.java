/*
 * Encoding entry point whose only method throws NoExtAPIException on every call, so no bitmap is
 * produced.
 */
package com.huawei.zxing.encode;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.huawei.android.util.NoExtAPIException;
import com.google.zxing.BarcodeFormat;

public class QRCodeEncoder {
    public Bitmap encodeQRCodeContents(Bundle bundle, Bitmap logo, String type, BarcodeFormat encodeFormat) {
        throw new NoExtAPIException("method not supported.");
    }
}
