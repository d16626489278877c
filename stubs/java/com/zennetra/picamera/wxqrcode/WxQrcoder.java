// Stand-in for the native WeChat QR decoder (JNI over OpenCV wechat_qrcode and its model files),
// which can't be had: decodes with ZXing.
package com.zennetra.picamera.wxqrcode;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.opencv.core.Mat;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Stands in for the native WeChat QR detector (a JNI library over OpenCV's wechat_qrcode with
 * its CNN model files): finds the QR codes in an RGBA matrix and returns their texts. This one
 * decodes with ZXing and needs no model files, so modelDir is not read.
 */
public class WxQrcoder {

    /**
     * @param matAddr  the matrix's native handle (Mat.getNativeObjAddr())
     * @param modelDir folder of the detector's model files
     * @return the decoded texts, empty when no code is found
     */
    public static String[] decodeMat(long matAddr, String modelDir) {
        Mat mat = Mat.fromHandle(matAddr);
        if (mat == null || mat.cols() <= 0 || mat.rows() <= 0) {
            return new String[0];
        }
        RGBLuminanceSource source = new RGBLuminanceSource(mat.cols(), mat.rows(), mat.getPixels());
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(com.google.zxing.BarcodeFormat.QR_CODE));
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return new String[]{result.getText()};
        } catch (NotFoundException e) {
            return new String[0];
        }
    }
}
