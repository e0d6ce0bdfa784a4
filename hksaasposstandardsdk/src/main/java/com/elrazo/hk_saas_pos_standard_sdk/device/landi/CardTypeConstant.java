/*
 * Card type codes as int constants; MAGCARD and ICCARD are distinct single bits.
 */
package com.elrazo.hk_saas_pos_standard_sdk.device.landi;

public class CardTypeConstant {
	/**
	 * 磁条卡
	 */
	public static final int MAGCARD = 1;
	/**
	 * IC卡
	 */
	public static final int ICCARD = 1 << 1;
	/**
	 * NFC
	 */
	public static final int NFCCARD = 3;
}
