/*
 * Mutable holder for a text, a numeric code and a label, plus a dismissed flag that starts false
 * in every new instance.
 */
package com.lanbedex.subscription.passcode;

public final class PurchaseRecord {
	public String   text;
	public int      code;
	public String   label;
	public boolean  dismissed;

	public PurchaseRecord(String text, int code, String label) {
		this.text      = text;
		this.code      = code;
		this.label     = label;
		this.dismissed = false;
	}
}
