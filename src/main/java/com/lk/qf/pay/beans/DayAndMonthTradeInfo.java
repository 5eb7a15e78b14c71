package com.lk.qf.pay.beans;

import java.io.Serializable;

/**
 * A day or month trade record of TradeDataListActivity. The screen only keeps a reference to it.
 */
public class DayAndMonthTradeInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}
