/*
 * Keeps one process-wide login flag; login refuses a null context, and a second login until
 * logout.
 */
package com.landicorp.android.eptapi;

import android.content.Context;

import com.landicorp.android.eptapi.exception.ReloginException;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.exception.ServiceOccupiedException;
import com.landicorp.android.eptapi.exception.UnsupportMultiProcess;

/** Stand-in for the Landi SDK (no device here): only what the project calls. */
public class DeviceService {

    private static boolean login;

    public static synchronized boolean isLogin() {
        return login;
    }

    public static synchronized void login(Context context)
            throws ServiceOccupiedException, ReloginException, UnsupportMultiProcess, RequestException {
        if (context == null) {
            throw new RequestException("no context");
        }
        if (login) {
            throw new ReloginException("already logged in");
        }
        login = true;
    }

    public static synchronized void logout() {
        login = false;
    }
}
