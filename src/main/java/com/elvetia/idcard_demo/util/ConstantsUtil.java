/*
 * Holds shared integer time values and a sound asset file name; TIME_200 serves as a millisecond
 * delay for posted tasks. The private constructor throws, so the class is used only through its
 * static fields.
 */
package com.elvetia.idcard_demo.util;

/**
 * desc：常量
 */

public class ConstantsUtil {

    public static final int TIME_1000 = 1000;

    public static final int TIME_10000 = 10000;

    public static final int TIME_80 = 80;

    public static final String FILE_TIP_STOP = "tip_stop.wav";

    public static final int TIME_200 = 200;

    public static final int TIME_500 = 500;

    public static final int TIME_800 = 800;


    /**
     * 功能：屏蔽类的实例化
     */
    private ConstantsUtil() throws IllegalAccessException {
        throw new IllegalAccessException("");

    }
}
