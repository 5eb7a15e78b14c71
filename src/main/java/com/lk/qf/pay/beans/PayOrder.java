/*
 * Payment order that adds city, province, car number, frame, text totals and a list of PayInfo
 * lines to the inherited detail.
 */
package com.lk.qf.pay.beans;

import com.lk.qf.pay.golbal.IJFOrderDetail;

import java.util.List;

public class PayOrder extends IJFOrderDetail {


    public String city;
    public String provice;
    public String carNum;
    public String frame;
    public String totalCounterfee;
    public String totalLatefee;
    public String totalMoney;


    /**
     * Null until assigned.
     */
    public List<PayInfo> orderList;

}
