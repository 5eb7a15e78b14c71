package com.symevan.env;

/**
 * Tester for "coolpad"/"yulong" (by manufacturer or model). SwipeHandler.test() falls back to the first entry of each table for these phones. Uses the same signal table as EnvAlpsTester.
 */
public class EnvCoolpadTester extends EnvAlpsTester {
}
