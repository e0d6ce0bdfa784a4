/*
 * Callback that device code uses to show status text and short messages.
 */
package com.elrazo.hk_saas_pos_standard_sdk.device.landi;

public interface IDeviceView {
	void displayInfo(String info);
	void toast(String msg);
}
