package com.lk.qf.pay.beans;

import java.io.Serializable;

/**
 * A notice row of the info detail screens, which only keep lists of it.
 */
public class NoticeBean implements Serializable {

	private static final long serialVersionUID = 1L;
}
