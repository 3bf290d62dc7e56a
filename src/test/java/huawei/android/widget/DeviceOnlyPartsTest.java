/*
 * Checks that three device-only entry points (constructing DownLoadWidget,
 * QRCodeEncoder.encodeQRCodeContents and ResultHandlerFactory.parseResult) throw NoExtAPIException
 * under Robolectric instead of returning. The arguments are null or minimal because only the
 * exception type is checked.
 */
package huawei.android.widget;

import static org.junit.Assert.assertThrows;

import com.google.zxing.BarcodeFormat;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.zxing.encode.QRCodeEncoder;
import com.huawei.zxing.resultdispatch.ResultHandlerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceOnlyPartsTest {

    @Test
    public void huaweiDevicePartsThrowOffTheDevice() {
        assertThrows(NoExtAPIException.class, () -> new DownLoadWidget(RuntimeEnvironment.getApplication()));
        assertThrows(NoExtAPIException.class,
                () -> new QRCodeEncoder().encodeQRCodeContents(null, null, "TEXT_TYPE", BarcodeFormat.QR_CODE));
        assertThrows(NoExtAPIException.class, () -> ResultHandlerFactory.parseResult(null));
    }
}
