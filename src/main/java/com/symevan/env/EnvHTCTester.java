package com.symevan.env;

/**
 * Tester for "htc". Rows 2 and 3 drive the right slot, rows 4 and 5 the left. Uses the same signal table as EnvAlpsTester.
 */
public class EnvHTCTester extends EnvAlpsTester {
}
