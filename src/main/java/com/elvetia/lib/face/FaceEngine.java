/*
 * Contract for a face engine: init prepares it, imageProcess analyses one raw frame into a
 * FaceInfo, getCollectedImages returns gathered images, setFaceAliveness passes an action status,
 * and release frees it.
 */
package com.elvetia.lib.face;

import java.util.ArrayList;

public interface FaceEngine {
        /**
         * 功能描述: 人脸识别引擎初始化
         */
        void init() throws Exception;

        int imageProcess(
                int width,
                int height,
                byte[] image_data,
                int format,
                FaceInfo current_working_face_info
        );

        ArrayList<Image> getCollectedImages(int collectedImageCount,
                long mirror_face_landmark_id
        );

        int setFaceAliveness(int action_status);

        void release();

}
