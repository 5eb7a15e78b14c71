/*
 * Public-field menu entry with an int image id, a label, a function id and a fixed flag.
 */
package com.lk.qf.pay.beans;

public class MenuItem {
	public int imageId;
	public String name;
	public String functionId;
	public boolean isFixed;
}
