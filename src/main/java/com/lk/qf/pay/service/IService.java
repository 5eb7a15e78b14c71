/*
 * Declares two no-argument hooks, one to restart and one to stop.
 */
package com.lk.qf.pay.service;

public interface IService {
	public void restart();

	public void myStop();

}
