/*
 * Static gateway to a native face detector. The shared library is loaded in a static block when
 * the class is first used, and every method is synchronized on the class, so native calls never
 * overlap. The initialized flag makes a repeated initEngine a no-op and lets release run more than
 * once without freeing twice.
 */
package com.elvetia.lib.face;

import com.elvetia.lib.util.FOSAWLogger;

import java.util.ArrayList;
import java.util.Map;

/**
 * 功能描述: 人脸识别引擎
 */
public class FaceNativeEngine {
  private static boolean initialized = false;

  static {
    try {
      System.loadLibrary("elvetia_auth");
    } catch (Throwable t) {
      // Only logged: the class still loads, and the native methods fail when they are first
      // called.
      FOSAWLogger.logD("loadLibrary failed" + t.getMessage());
    }
  }

  public static synchronized void initEngine(Map<String, Object> parameters) throws Exception {
    FOSAWLogger.logD("FaceNativeEngine init" + initialized);
    if (initialized) {
      FOSAWLogger.logD("FaceNativeEngine init, pass");
      return;
    }
    initFaceDetector(""); // 初始化人脸检测器
    FOSAWLogger.logD(" faceDetVersion:" + getVersionNum());

    // Set only after the native init returns normally; if it throws, the flag stays false and the
    // next call tries again.
    initialized = true;
  }

  public static synchronized int setFaceAliveness(int action_status) {
    FOSAWLogger.logD(" setFaceAlivenessStatus:" + action_status);
    return setLivenessStatus(action_status);
  }

  public static synchronized void release() {
    // When not initialized, freeFaceDetector is skipped, so a second release does no native work.
    if (initialized) {
      freeFaceDetector();
      initialized = false;
    }
    FOSAWLogger.logD("FaceNativeEngine release: " + (!initialized));
  }

  public static synchronized native int imageProcess(
      int width,
      int height,
      byte[] image_data,
      int format,
      FaceInfo current_working_face_info);
  private static synchronized native int freeFaceDetector();
  public static synchronized native ArrayList<Image> getCollectedImages(
      int collectedImageCount,
      long current_working_face_landmark_id
  );
  private static synchronized native String getVersionNum();
  private static synchronized native void initFaceDetector(String face_detector_path);
  private static synchronized native int setLivenessStatus(int action_status);


}
