package com.lk.qf.pay.beans;

import java.io.Serializable;

/**
 * Detail info held by MoreActivity. The screen only keeps a reference to it.
 */
public class DetailBean implements Serializable {

	private static final long serialVersionUID = 1L;
}
