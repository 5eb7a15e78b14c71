package com.lk.qf.pay.beans;

/**
 * A feedback post and its reply; times come as "/Date(ms)/".
 */
public class FeedBackInfo {

	private String postContext;
	private String postTime;
	private String replyContext;
	private String replyTime;

	public String getPostContext() {
		return postContext;
	}

	public String getPostTime() {
		return postTime;
	}

	public String getReplyContext() {
		return replyContext;
	}

	public String getReplyTime() {
		return replyTime;
	}
}
