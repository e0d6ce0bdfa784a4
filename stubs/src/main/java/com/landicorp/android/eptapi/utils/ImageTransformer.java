package com.landicorp.android.eptapi.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the Landi SDK (no device here): converts an image to the 1-bit BMP that the
 * printer takes, dark pixels black.
 */
public class ImageTransformer {

    public static ByteArrayOutputStream convert1BitBmp(byte[] image) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowSize = (width + 31) / 32 * 4;
        int size = 62 + rowSize * height;
        ByteArrayOutputStream out = new ByteArrayOutputStream(size);
        int[] header = {'B', 'M', size, size >> 8, size >> 16, size >> 24, 0, 0, 0, 0, 62, 0, 0, 0,
                40, 0, 0, 0, width, width >> 8, width >> 16, width >> 24, height, height >> 8, height >> 16, height >> 24,
                1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 2, 0, 0, 0,
                0xFF, 0xFF, 0xFF, 0, 0, 0, 0, 0};
        for (int b : header) {
            out.write(b);
        }
        for (int y = height - 1; y >= 0; y--) {
            byte[] row = new byte[rowSize];
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                boolean light = Color.alpha(pixel) < 128
                        || (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000 >= 128;
                if (!light) {
                    row[x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
            out.write(row, 0, rowSize);
        }
        return out;
    }
}
