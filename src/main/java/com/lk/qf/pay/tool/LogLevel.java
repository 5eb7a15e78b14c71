/*
 * FULL and NONE are the only values, and neither carries data.
 */
package com.lk.qf.pay.tool;

/**
 * 是否打印输出网络请求结果的log
 */
public enum LogLevel {
    FULL,
    NONE;
}
