package com.elvetia.lib.face;

import android.annotation.SuppressLint;
import android.graphics.RectF;

/**
 * 功能描述: 人脸Rect封装类
 */
@SuppressLint("ParcelCreator") public class FaceRect extends RectF {
}
