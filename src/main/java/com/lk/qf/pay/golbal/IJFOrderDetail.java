package com.lk.qf.pay.golbal;

import java.io.Serializable;

/**
 * 缴费详情
 */
public class IJFOrderDetail implements Serializable{

}
