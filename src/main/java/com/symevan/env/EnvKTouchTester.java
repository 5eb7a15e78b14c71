package com.symevan.env;

/**
 * Tester for "k-touch" (by manufacturer or model). Rows 2 and 3 drive the left slot, rows 4 and 5 the right. Uses the same signal table as EnvHedyTester.
 */
public class EnvKTouchTester extends EnvHedyTester {
}
