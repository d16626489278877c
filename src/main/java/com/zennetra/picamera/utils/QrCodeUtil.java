/*
 * Converts between QR codes and Android bitmaps. generateQrCode encodes text into a square
 * black-and-white matrix and writes it as a JPEG file. recognizeQrCode decodes a bitmap with
 * ZXing's QR reader. bitmapToYuv turns a bitmap into NV21 bytes through convertArgbToYuv, keeping
 * its output in a static buffer that later calls reuse.
 */
package com.zennetra.picamera.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.EncodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import com.sky.clientcommon.AppLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class QrCodeUtil {
    private static final String TAG = "QrCodeUtil";
    /**
     * Shared by every bitmapToYuv call and returned directly, so a caller's array is overwritten
     * by the next call; it only ever grows.
     */
    private static byte[] cachedBuffer;

    /**
     * width is used for both sides; content is encoded as UTF-8 and written to the file path
     * outPuth, and the method returns false on encoding or IO errors.
     */
    public static boolean generateQrCode(int width, String content, String outPuth) {
        if (width == 0) {
            return false;
        }

        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        // The lowest error-correction level and a one-module quiet zone keep the module count and
        // border small, so each module is as large as the given size allows.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);

        BitMatrix bitMatrix;
        try {
            bitMatrix = new MultiFormatWriter().encode(
                    content, BarcodeFormat.QR_CODE, width, width, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return false;
        }

        // Dimensions are read back because the writer can return a matrix larger than requested
        // when the content needs more modules than width allows.
        int qrWidth  = bitMatrix.getWidth();
        int qrHeight = bitMatrix.getHeight();

        int[] pixels = new int[qrWidth * qrHeight];
        // Here y walks columns and x walks rows, since BitMatrix.get takes (column, row); the
        // index x * qrWidth + y is therefore row-major, and both loop bounds are equal for this
        // square matrix.
        for (int y = 0; y < qrWidth; y++) {
            for (int x = 0; x < qrHeight; x++) {
                if (bitMatrix.get(y, x)) {
                    // Set modules become opaque black; all others become opaque white.
                    pixels[x * qrWidth + y] = 0xff000000;
                } else {
                    pixels[x * qrWidth + y] = 0xffffffff;
                }
            }
        }

        FileOutputStream output = null;
        try {
            output = new FileOutputStream(outPuth);

            Bitmap bitmap = Bitmap.createBitmap(
                    pixels, qrWidth, qrHeight, Bitmap.Config.ARGB_8888);

            // Writes a quality-100 JPEG; the boolean from compress becomes the method's result.
            boolean complete = bitmap.compress(
                    Bitmap.CompressFormat.JPEG, 100, output);

            output.close();

            return complete;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes an NV21 frame: width*height luma bytes, then interleaved V and U bytes. The
     * coefficients are the formula below scaled by 256; for example, white (255,255,255) gives
     * Y=((220*255+128)>>8)+16=235 and U=V=128.
     */
    private static void convertArgbToYuv(byte[] yuv, int[] argb, int width, int height) {
        final int frameSize = width * height;

        int Y  = 0;
        // Chroma starts right after the full luma plane.
        int UV = frameSize;
        int index = 0;

        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {

                //simplest conversion using foumula:
                //  Y =  0.257 * R + 0.504 * G + 0.098 * B + 16
                //  V =  0.439 * R - 0.368 * G - 0.071 * B + 128
                //  U = -0.148 * R - 0.291 * G + 0.439 * B + 128
                int R = (argb[index] & 0xff0000) >> 16;
                int G = (argb[index] & 0xff00) >> 8;
                int B = (argb[index] & 0xff);
                index++;

                int y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                int u = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                int v = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

                // Clamping keeps each value within a byte before the narrowing cast.
                y = Math.max(0, Math.min(y, 255));
                u = Math.max(0, Math.min(u, 255));
                v = Math.max(0, Math.min(v, 255));

                // NV21: Y plane, then interleaved V/U
                yuv[Y++] = (byte) y;

                // One V/U pair is written per 2x2 block, sampled from its top-left pixel; a 4x2
                // image gives 8 Y bytes and 2 pairs, 12 bytes in all.
                if (j % 2 == 0 && i % 2 == 0) {
                    yuv[UV++] = (byte) v;
                    yuv[UV++] = (byte) u;
                }
            }
        }
    }

    //从bitmap创建nv21数据
    public static byte[] bitmapToYuv(int width, int height, Bitmap bitmap) {
        // The bitmap must be at least width by height, since getPixels reads that region.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        // Odd sides are rounded up so the buffer has room for the extra chroma row and column an
        // odd size produces; 640x480 needs 640*480*3/2 = 460800 bytes, while 3x3 is sized as 4x4,
        // giving 24.
        int evenWidth = width;
        if (evenWidth % 2 != 0) {
            evenWidth++;
        }

        int evenHeight = height;
        if (evenHeight % 2 != 0) {
            evenHeight++;
        }

        int dataSize = evenWidth * evenHeight * 3 / 2;

        if (null == cachedBuffer || cachedBuffer.length < dataSize) {
            cachedBuffer = new byte[dataSize];
        } else {
            // A reused buffer may be longer than dataSize and still hold an earlier frame, so it
            // is cleared; the returned array can be longer than the frame.
            Arrays.fill(cachedBuffer, (byte) 0);
        }

        convertArgbToYuv(cachedBuffer, pixels, width, height);
        return cachedBuffer;
    }

    /**
     * Synchronized on the class, so decodes run one at a time. Returns the decoded text, or null
     * for a null bitmap or when no readable QR code is found.
     */
    public static synchronized String recognizeQrCode(Bitmap bitmap, boolean vertical) {
        if (bitmap == null) {
            AppLog.error(TAG, "startRecognize get bitmap return null.");
            return null;
        }

        int width  = bitmap.getWidth();
        int height = bitmap.getHeight();

        int pixelsNum = width * height;
        int[] pixels = new int[pixelsNum];

        AppLog.debug(TAG, "recognizeQrCode: " +  pixelsNum);

        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The ARGB pixels are reduced to luminance, and HybridBinarizer thresholds them region by
        // region before decoding.
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        BinaryBitmap binaryBitmap   = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader qrCodeReader   = new QRCodeReader();

        try {
            Result result = qrCodeReader.decode(binaryBitmap);
            AppLog.debug(TAG, "accept: " + result.getText());
            return result.getText();
        } catch (NotFoundException e) {
            AppLog.debug(TAG, "accept: NotFoundException");
        } catch (FormatException e) {
            AppLog.debug(TAG, "accept: FormatException");
        } catch (ChecksumException e) {
            AppLog.debug(TAG, "accept: ChecksumException");
        }

        return null;
    }
}
