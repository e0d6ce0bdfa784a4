/*
 * Each Progress.start builds a fresh Printer on the main thread, so text never carries over
 * between runs. Alignment, format, truncation and QR size leave no mark, and images appear only as
 * their decoded size.
 */
package com.landicorp.android.eptapi.device;

import android.graphics.BitmapFactory;

import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.utils.QrCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import pos.standin.Pos;

/**
 * Stand-in for the Landi SDK (no device here): the printer of a simulated terminal. A Progress
 * runs doPrint on the main thread, writes the receipt to pos.printer.out, then reports onFinish(0),
 * onFinish(240) when out of paper, or onCrash() when doPrint throws.
 */
public class Printer {

    private final StringBuilder receipt = new StringBuilder();

    public enum Alignment {
        LEFT, CENTER, RIGHT
    }

    public static class Format {
        public static final HzSize HZ_DOT16x16 = HzSize.DOT16x16;
        public static final HzSize HZ_DOT24x24 = HzSize.DOT24x24;

        public enum HzSize {
            DOT16x16, DOT24x24
        }

        public enum HzScale {
            SC1x1, SC2x2
        }

        public enum AscScale {
            SC1x1, SC2x2
        }

        public enum AscSize {
            DOT24x12, DOT16x8
        }

        private HzScale hzScale;
        private HzSize hzSize;
        private AscScale ascScale;
        private AscSize ascSize;

        public void setHzScale(HzScale hzScale) {
            this.hzScale = hzScale;
        }

        public void setHzSize(HzSize hzSize) {
            this.hzSize = hzSize;
        }

        public void setAscScale(AscScale ascScale) {
            this.ascScale = ascScale;
        }

        public void setAscSize(AscSize ascSize) {
            this.ascSize = ascSize;
        }
    }

    public abstract static class Progress {
        public abstract void doPrint(Printer printer) throws Exception;

        public abstract void onFinish(int status);

        public abstract void onCrash();

        public void start() throws RequestException {
            Pos.post(() -> {
                Printer printer = new Printer();
                try {
                    doPrint(printer);
                } catch (Exception e) {
                    e.printStackTrace();
                    onCrash();
                    return;
                }
                onFinish(Pos.print(printer.receipt) ? 0 : 240);
            });
        }
    }

    /**
     * Always reports 0, whatever the paper state; only Progress sees a failed print.
     */
    public int getStatus() throws RequestException {
        return 0;
    }

    public void setAutoTrunc(boolean autoTrunc) {
    }

    public void setFormat(Format format) {
    }

    public void printText(String text) {
        receipt.append(text);
    }

    public void printText(Alignment alignment, String text) {
        receipt.append(text).append('\n');
    }

    public void println(String text) {
        receipt.append(text == null ? "" : text).append('\n');
    }

    public void printImage(Alignment alignment, InputStream image) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = image.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size(), options);
        receipt.append("[image ").append(options.outWidth).append('x').append(options.outHeight).append("]\n");
    }

    public void printQrCode(Alignment alignment, QrCode qrCode, int size) {
        receipt.append("[qr ").append(qrCode).append("]\n");
    }

    public void feedLine(int lines) {
        receipt.append("\n".repeat(lines));
    }
}
