/*
 * Four priority levels; declaration order fixes their ordinals, from LOW up to Immediately.
 */
package com.android.topwise.mposusdk.priority;

public enum Priority {

    LOW,

    DEFAULT,

    HIGH,

    Immediately;
}
