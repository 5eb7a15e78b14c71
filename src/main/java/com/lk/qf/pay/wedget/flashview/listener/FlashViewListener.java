package com.lk.qf.pay.wedget.flashview.listener;

/**
 * FlashView click event
 */
public interface FlashViewListener {
	/**
	 * OnClick callback
	 * 
	 * @param position
	 *            The current page
	 */
	public void onClick(int position);
}
