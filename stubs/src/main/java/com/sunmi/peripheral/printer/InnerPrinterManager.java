package com.sunmi.peripheral.printer;

import android.content.Context;
import android.graphics.Bitmap;

import pos.standin.Pos;

/**
 * Stand-in for the Sunmi printer service (no device here): binding hands over a printer that
 * writes each receipt to pos.printer.out and then reports the result (code 1 when out of paper).
 */
public class InnerPrinterManager {

    private static final InnerPrinterManager INSTANCE = new InnerPrinterManager();

    public static InnerPrinterManager getInstance() {
        return INSTANCE;
    }

    public boolean bindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        if (context == null) {
            throw new InnerPrinterException("no context");
        }
        Pos.post(() -> callback.onConnected(new Printer()));
        return true;
    }

    private static class Printer implements SunmiPrinterService {
        private final StringBuilder buffer = new StringBuilder();
        private boolean buffering;

        private void out(String text) {
            buffer.append(text);
            if (!buffering) {
                Pos.print(buffer);
                buffer.setLength(0);
            }
        }

        @Override
        public void enterPrinterBuffer(boolean clean) {
            if (clean) {
                buffer.setLength(0);
            }
            buffering = true;
        }

        @Override
        public void setAlignment(int alignment, InnerResultCallback callback) {
        }

        @Override
        public void printBitmap(Bitmap bitmap, InnerResultCallback callback) {
            out("[image " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]\n");
        }

        @Override
        public void printTextWithFont(String text, String typeface, float fontSize, InnerResultCallback callback) {
            out(text);
        }

        @Override
        public void printQRCode(String data, int moduleSize, int errorLevel, InnerResultCallback callback) {
            out("[qr " + data + "]\n");
        }

        @Override
        public void lineWrap(int n, InnerResultCallback callback) {
            out("\n".repeat(n));
        }

        @Override
        public void exitPrinterBufferWithCallback(boolean commit, InnerResultCallback callback) {
            buffering = false;
            boolean printed = !commit || Pos.print(buffer);
            buffer.setLength(0);
            Pos.post(() -> callback.onPrintResult(printed ? 0 : 1, printed ? "printed" : "out of paper"));
        }
    }
}
