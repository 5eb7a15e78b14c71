/*
 * Implements FaceEngine by passing every call straight to the static methods of FaceNativeEngine,
 * so all adapters share one native engine and its state. The only per-instance data is the
 * parameter map from the constructor, which is handed to initEngine.
 */
package com.elvetia.lib.face;

import java.util.ArrayList;
import java.util.Map;

public class FaceEngineAdapter implements FaceEngine {
    private Map<String, Object> params;//传入的初始化参数

    public Map<String, Object> getParams() {
        return params;
    }

    public FaceEngineAdapter(Map<String, Object> params) {
        this.params = params;
    }


    @Override public void init() throws Exception {
        // Once FaceNativeEngine is initialized, this does nothing, even from another adapter,
        // because its flag is static.
        FaceNativeEngine.initEngine(params);
    }

    @Override public int imageProcess(
            int width,
            int height,
            byte[] image_data,
            int format,
            FaceInfo current_working_face_info) {
        return FaceNativeEngine.imageProcess(width, height, image_data, format,
                current_working_face_info);
    }

    @Override public ArrayList<Image> getCollectedImages(int collectedImageCount,
            long mirror_face_landmark_id
    ) {
        return FaceNativeEngine.getCollectedImages(collectedImageCount,
                mirror_face_landmark_id
        );
    }

    @Override public int setFaceAliveness(int action_status) {
        return FaceNativeEngine.setFaceAliveness(action_status);
    }

    @Override public void release() {
        // Frees the shared native detector for every adapter, not only this one.
        FaceNativeEngine.release();
    }
}
