package com.elrazo.hk_saas_pos_standard_sdk.device.landi;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 描述：打印位图处理
 */
public class PrinterImpl {

    /**
     * 打印纸宽度（点）
     */
    public static int getPrinterWidth() {
        return 384;
    }

    /**
     * 旋转 degrees 度后缩放为 width x height
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int degrees, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return Bitmap.createScaledBitmap(rotated, width, height, true);
    }
}
