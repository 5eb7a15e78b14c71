/*
 * A two-state flag that marks idle or working.
 */
package com.elvetia.idcard_demo.util;

public enum WorkingStatus {
    Idle, Working,
}
