package com.lk.qf.pay.beans;

import java.io.Serializable;

/**
 * A card shown in a list: id, title (description), optional image (drawable), summary (info) and
 * time. Card adds sub-cards on top of it.
 */
@SuppressWarnings("serial")
public class BaseCard implements Serializable {

	protected int id;
	protected String mDescription;
	protected String mDrawable;
	protected String minfo;
	protected String mtime;

	public BaseCard(int id, String mDescription, String mDrawable, String minfo,
			String mtime) {
		this.id = id;
		this.mDescription = mDescription;
		this.mDrawable = mDrawable;
		this.minfo = minfo;
		this.mtime = mtime;
	}

	public BaseCard(int id, String mDescription, String mtime) {
		this(id, mDescription, null, null, mtime);
	}

	public int getId() {
		return id;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getDrawable() {
		return mDrawable;
	}

	public String getMinfo() {
		return minfo;
	}

	public String getMtime() {
		return mtime;
	}
}
