/*
 * Two static strings shared app-wide, null until assigned.
 */
package com.lk.qf.pay.activity;

/**
 * 暂存姓名和身份证号码
 */
public class IDHodler {
    public static  String name;
    public static String id_no;
}
