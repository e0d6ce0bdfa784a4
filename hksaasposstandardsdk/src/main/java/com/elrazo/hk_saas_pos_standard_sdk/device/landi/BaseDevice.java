/*
 * Base for device helpers: forwards info and toast messages to an optional IDeviceView and drops
 * them while no view is set. It also posts runnables to a handler bound to the main thread's
 * looper.
 */
package com.elrazo.hk_saas_pos_standard_sdk.device.landi;

import android.os.Handler;
import android.os.Looper;

public class BaseDevice {
	protected IDeviceView view;
	protected Handler uiHandler = new Handler(Looper.getMainLooper());

	protected void onDeviceServiceCrash() {
		if (view == null) return;
		view.displayInfo("device service crash");
	}

	protected void displayInfo(String info) {
		if (view == null) return;
		view.displayInfo(info);
	}

	protected void toast(String msg) {
		if (view == null) return;
		view.toast(msg);
	}

	protected void runOnUi(Runnable runnable) {
		uiHandler.post(runnable);
	}
}
