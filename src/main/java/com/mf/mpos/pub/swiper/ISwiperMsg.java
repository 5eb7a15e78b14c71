package com.mf.mpos.pub.swiper;

/**
 * Receives the prompts of a card read in progress ("swipe or insert", "reading", ...). Called on
 * the thread that runs the read.
 */
public interface ISwiperMsg {
	void onShowMsg(String message);
}
