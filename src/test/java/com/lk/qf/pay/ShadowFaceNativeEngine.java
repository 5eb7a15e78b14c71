package com.lk.qf.pay;

import com.elvetia.lib.face.FaceInfo;
import com.elvetia.lib.face.FaceNativeEngine;
import com.elvetia.lib.face.Image;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

/**
 * The native face engine (libelvetia_auth) cannot be had: this shadow takes the place of
 * FaceNativeEngine's native methods in the tests. It looks at the camera frames the camera shadow
 * delivers and reports the face the test puts in front of the camera (faceInView): held upright in the
 * middle of the frame, neither too near nor too far. The image it collects is the last frame that
 * showed the face.
 */
@Implements(FaceNativeEngine.class)
public class ShadowFaceNativeEngine {

	/** face_status bits: posture right (1), not too large (8), not too small (64) */
	private static final short GOOD_FACE = 1 | 8 | 64;

	private static volatile boolean faceInView;
	private static byte[] lastFaceFrame;
	private static int collected;

	/** whether a face is in front of the camera */
	public static void faceInView(boolean inView) {
		faceInView = inView;
	}

	@Implementation
	protected static synchronized int imageProcess(int width, int height, byte[] image_data, int format,
			FaceInfo info) {
		if (!faceInView || image_data == null) {
			return -1;
		}
		lastFaceFrame = image_data.clone();
		info.face_status = GOOD_FACE;
		info.land_mark[0] = (short) (width / 2);
		info.land_mark[1] = (short) (height / 2);
		info.land_mark_count = 1;
		info.face_rect = new float[] { width / 4f, height / 4f, width / 2f, height / 2f };
		info.collected_image_count = ++collected;
		return 0;
	}

	@Implementation
	protected static synchronized ArrayList<Image> getCollectedImages(int collectedImageCount, long landmarkId) {
		ArrayList<Image> images = new ArrayList<Image>();
		if (lastFaceFrame != null) {
			images.add(new Image(lastFaceFrame));
		}
		return images;
	}

	@Implementation
	protected static synchronized void initFaceDetector(String path) {
		lastFaceFrame = null;
		collected = 0;
	}

	@Implementation
	protected static synchronized int freeFaceDetector() {
		return 0;
	}

	@Implementation
	protected static String getVersionNum() {
		return "shadow";
	}

	@Implementation
	protected static int setLivenessStatus(int status) {
		return 0;
	}
}
