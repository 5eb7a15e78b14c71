/*
 * Holds an error code and its text. The one-argument constructor looks up a stock description,
 * while the two-argument constructor keeps the caller's text as given.
 */
package com.elvetia.lib;

import java.util.Locale;

/**
 * 该类封装了人脸识别流程中的错误信息
 */
public final class FOSError {
    //网络错误
    public static final int ERROR_NETWORK = 2002;

    public static final int FOS_ERROR_BAD_JSON = 1007;
    public static final int FOS_ERROR_NO_DATA_SENT = 1008;
    public static final int FOS_ERROR_BUSY = 1009;
    public static final int FOS_ERROR_CANCELED = 1010;
    public static final int FOS_ERROR_UNKNOWN = 1011;

    public static final int FOS_ERROR_VIDEO = 2006;


    /**
     * These fields are public and can be changed; toString prints them as description(code).
     */
    public int errorCode;

    public String errorDescription;

    public FOSError(int code) {
        errorCode = code;
        errorDescription = errorDescription(code);
    }

    public FOSError(int code, String description) {
        errorCode = code;
        errorDescription = description;
    }

    /**
     * Maps each known code to a Chinese message. FOS_ERROR_UNKNOWN and any code not listed fall
     * through to the default text.
     */
    public static String errorDescription(int code) {
        String description;
        switch (code) {
            case FOS_ERROR_BAD_JSON:
                description = "服务器响应无法解析（无效JSON）.";
                break;
            case FOS_ERROR_NO_DATA_SENT:
                description = "未采集到有效图片,请重新尝试";
                break;
            case FOS_ERROR_BUSY:
                description = "引擎忙.";
                break;
            case FOS_ERROR_CANCELED:
                description = "已取消.";
                break;
            case FOS_ERROR_VIDEO:
                description = "摄像机错误.";
                break;
            case ERROR_NETWORK:
                description = "网络不给力,请重新尝试";
                break;
            default:
                description = "未知错误.";
                break;
        }
        return description;
    }

    @Override
    public String toString() {
        // Formats the number with the default locale; for example, code 1010 gives 已取消.(1010).
        return String.format(Locale.getDefault(), "%s(%d)", errorDescription, errorCode);
    }
}
