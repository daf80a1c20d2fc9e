/*
 * Stand-in for the ZXing flavour of the bga-qrcode scanner view (bga-zxing), which is not served.
 * The camera, preview and scan box come from the real bga-qrcodecore QRCodeView; this class only
 * decodes each preview frame (NV21: its first width*height bytes are the luminance) with zxing core.
 */
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

public class ZXingView extends QRCodeView {
    public ZXingView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Returns the text of the code found in the frame, or null when there is none.
     */
    @Override
    public String processData(byte[] data, int width, int height, boolean isRetry) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException | IllegalArgumentException e) {
            return null;
        }
    }
}
