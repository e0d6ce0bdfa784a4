package com.newland.aidl.printer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

/** Stand-in for the Newland SDK (no device here): only what the project calls. */
public interface AidlPrinter {
    int getStatus() throws RemoteException;

    void addText(Bundle format, String text) throws RemoteException;

    void addPicture(Bundle format, Bitmap bitmap) throws RemoteException;

    void addQrCode(Bundle format, String content) throws RemoteException;

    void startPrinter(AidlPrinterListener listener) throws RemoteException;
}
