/*
 * Returns a fixed SDK version string and logs each call.
 */
package com.elvetia.lib;

import com.elvetia.lib.util.FOSAWLogger;

/**
 * 该类提供了一个全局的接口，用于获取本SDK版本信息等
 */
public final class FOSElvetia {

    public static synchronized String getSDKVersion() {
        FOSAWLogger.logD("getSDKVersion()");
        return "1.0.5";
    }
}
