/*
 * Declares an empty public class with no fields or methods.
 */
package com.lk.qf.pay.tool;

public class NetWorkChangeListener {
}
