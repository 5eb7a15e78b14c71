package com.symevan.emv;

/**
 * One candidate application as the kernel lists it (a JSON string), ordered for display by its
 * application priority indicator: prioritised applications first, 1 highest, then those without
 * a priority in the order the card gave them.
 */
public class AppBean implements Comparable<AppBean> {

	/** 1 when the card gave an application priority indicator (tag 87), else 0 */
	public int priorityExistFlg;

	/** Application priority indicator; bits 4-1 are the priority, bit 8 asks for confirmation */
	public int priority;

	/** The JSON string the bean was read from */
	public String content;

	private int rank() {
		int value = this.priority & 0x0F;
		if (this.priorityExistFlg == 0 || value == 0) {
			return 16;
		}
		return value;
	}

	@Override
	public int compareTo(AppBean other) {
		return this.rank() - other.rank();
	}
}
