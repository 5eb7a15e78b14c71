package com.mf.mpos.yj;

/**
 * Callback for a task run through ApiExecutorService: given with the task's arguments, it gets
 * the task's return value on the main thread (null when the task returns nothing or failed).
 */
public interface IApiReturn {
	void OnReturn(Object objparam);
}
