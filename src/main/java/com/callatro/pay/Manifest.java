package com.callatro.pay;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Custom permission name declared by the app, used to guard starting it.
   */
  public static final class permission {
    public static final String start = "com.callatro.pay.start";
  }
}
