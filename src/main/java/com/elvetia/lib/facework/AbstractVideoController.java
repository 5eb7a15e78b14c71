/*
 * Runs one face-capture session at a time. startWorking2 gets a frame source and a face engine
 * from subclass hooks, then a background CaptureThread feeds camera frames to the engine until
 * finishWorking2 or cancel2 ends the loop. Each frame's detection flags go to onFrameResult. At
 * the end the first collected image is handed to onImagesCollected, or an FOSError is reported
 * through onFinished, and onDone follows. A static busy flag rejects a second session across all
 * instances, and engine calls are serialized by locking on the engine object.
 */
package com.elvetia.lib.facework;

import com.elvetia.lib.FOSError;
import com.elvetia.lib.face.FaceEngine;
import com.elvetia.lib.face.FaceEngineAdapter;
import com.elvetia.lib.face.FaceInfo;
import com.elvetia.lib.face.FrameSource;
import com.elvetia.lib.face.Image;
import com.elvetia.lib.ui.view.CameraPreview;
import com.elvetia.lib.util.FOSAWLogger;
import com.elvetia.lib.util.JsonMapHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractVideoController {
    /**
     * Static, so it is shared by all instances; it is reset at each session start and overwritten
     * on every processed frame.
     */
    private static boolean multiFace;
    /**
     * Static map reused for every frame: it is cleared and refilled before each onFrameResult
     * call, so listeners receive the same instance each time and must copy any values they keep.
     */
    private static Map<String, Object> results = new HashMap<String, Object>();
    /**
     * Blocks overlapping sessions across all instances; set in startWorking2 and cleared by the
     * capture thread after cleanup.
     */
    private static boolean working = false;

    protected AbstractVideoController() {
    }

    private FrameSource surface;
    private FaceEngine engine;
    private boolean aliveness;
    /**
     * Number of faces to collect, read from the engine's "faceNum" parameter and passed on to
     * getCollectedImages.
     */
    private int faceRequires;

    private List<Image> images = new ArrayList<Image>();
    private List<byte[]> results2 = new ArrayList<>();
    /**
     * The capture loop reads both flags through synchronized accessors, and either one becoming
     * true ends frame processing.
     */
    private boolean cancelled = false;
    private boolean finished = false;

    private synchronized boolean isFinished() {
        return finished;
    }


    /**
     * The subclass's createEngine must return a FaceEngineAdapter, because its params are read
     * through that cast. Its createCamera must return a CameraPreview, which frame handling and
     * cleanup cast to. A busy controller reports error 1009 through onFinished and onDone and
     * returns at once.
     */
    public void startWorking2() {
        FOSAWLogger.logD(" startWorking() ");
        if (working) {
            FOSAWLogger.logE("AbstractVideoController is busy ");
            error = new FOSError(1009);
            Map<String, Object> results = new HashMap<>();
            results.put("error", error);
            onFinished(results);
            onDone();
            return;
        } else {
            working = true;
        }
        // Per-session state is reset before resources are created so a controller can be reused
        // after an earlier run.
        cancelled = false;
        finished = false;
        error = null;
        multiFace = false;
        surface = createCamera();
        engine = createEngine();
        if (engine != null) {
            Map<String, Object> params = ((FaceEngineAdapter) engine).getParams();

            // 1 and false are passed as the fallback values for the face count and the liveness
            // switch.
            faceRequires = JsonMapHelper.getInt(params, "faceNum", 1);
            aliveness = JsonMapHelper.getBoolean(params, "aliveness", false);
        }

        // If either resource is missing, the busy flag is released and 1009 is reported through
        // onFinished, and no thread is started.
        if (null == surface || null == engine) {
            error = new FOSError(1009);
            Map<String, Object> results = new HashMap<>();
            results.put("error", error);
            onFinished(results);
            working = false;
        } else {
            CaptureThread thread = new CaptureThread();
            thread.start();
        }
    }

    /**
     * Ends the capture loop normally so the collected images are fetched and delivered; the camera
     * is stopped later by the capture thread's cleanup.
     */
    public synchronized void finishWorking2() {
        FOSAWLogger.logD(" finishWorking() ");
        cancelled = false;
        finished = true;
    }

    /**
     * Stops the camera at once as well as ending the loop; a session cancelled before the thread's
     * final check reports error 1010 instead of images.
     */
    public synchronized void cancel2() {
        FOSAWLogger.logD(" cancel() ");
        finished = false;
        cancelled = true;
        if (surface != null) {
            surface.stop();
            ((CameraPreview) surface).stopPreview();
        }
    }

    /**
     * The capture thread calls this right after reporting, so the lists passed to
     * onImagesCollected are emptied once that callback returns; a subclass that keeps them must
     * copy them.
     */
    public synchronized void clearData() {
        FOSAWLogger.logD(" clearData");
        if (images != null) {
            images.clear();
        }
        if (results2 != null) {
            results2.clear();
        }
    }

    private int processedFrames = 0;
    private FOSError error = null;

    /**
     * Owns one session's lifecycle: engine init, the frame loop, result collection, resource
     * release in finally, then the report.
     */
    private class CaptureThread extends Thread {
        @Override
        public void run() {
            FOSAWLogger.logD(" run() start ");

            try {
                engine.init();
                onStart();
                // Liveness mode is on only for the frame loop and is switched off before images
                // are fetched.
                if (aliveness) {
                    engine.setFaceAliveness(1);
                }

                // 处理frame
                while (!isCancelled() && !isFinished()) {
                    processFrame();
                }

                if (aliveness) {
                    engine.setFaceAliveness(0);
                }

                // Only the first collected image and its raw bytes are kept; an empty list becomes
                // error 1008.
                ArrayList<Image> collectedImages = getProcessingImages();
                int collectedImageCount = collectedImages.size();
                FOSAWLogger.logD(" getCollectedImageResult:" + collectedImageCount);
                if (collectedImageCount > 0) {
                    images.add(collectedImages.get(0));
                    results2.add(collectedImages.get(0).getData());
                } else {
                    error = new FOSError(1008);
                }
                FOSAWLogger.logD(" total processed frames: " + processedFrames);
            } catch (Exception exception) {
                exception.printStackTrace();
                FOSAWLogger.logE(exception.getMessage());
                error = new FOSError(2006);
            } finally {
                if (surface != null) {
                    surface.stop();
                    ((CameraPreview) surface).stopPreview();
                }
                if (engine != null) {
                    engine.release();
                }
                onStop();
            }
            // Cleared only after cleanup, so a new session cannot start while this one still holds
            // the camera and engine.
            working = false;

            // Cancellation overrides any error code set earlier.
            if (isCancelled()) {
                error = new FOSError(1010);
            }

            if (error != null) {
                Map<String, Object> results = new HashMap<>();
                results.put("error", error);
                onFinished(results);
            } else {
                onImagesCollected(images, results2);
                onFinished(null);
            }
            clearData();
            onDone();
        }
    }

    /**
     * Empty frames are skipped before the engine lock is taken, and null frames or data inside it,
     * so only frames with data count toward processedFrames.
     */
    private void processFrame() {
        FrameSource.VideoFrame frame = surface.getVideoFrame();
        if (null != frame && frame.empty) {
            return;
        }
        synchronized (engine) {
            if (null == frame || null == frame.data) {
                return;
            }
            processedFrames++;
            FaceInfo faceInfo = new FaceInfo();
            int faceDetResult = engine.imageProcess(frame.height, frame.width, frame.data, frame.rotation, faceInfo);
            FOSAWLogger.logD("faceDetResult:" + faceDetResult);
            // -6: more than one face detected
            multiFace = (faceDetResult == -6);
            // Landmarks 0 and 1 are treated as the face centre and compared with a target point: X
            // is half the scaled frame height, and Y is half the scaled frame width plus 32 dp in
            // pixels. Example: height 480, width 640, scale 1.5 and density 2 give a target of
            // (360, 544.5). Landmarks (300, 330) scale to (450, 495), so the differences are 90
            // and 49.5, both within 200, and is_range is true.
            short[] landMarks = faceInfo.getLand_mark();
            float density = ((CameraPreview) surface).getContext().getResources().getDisplayMetrics().density;
            float previewScale = frame.scale;
            float facialRectRequiredCenterX = ((float) frame.height * previewScale / 2);
            float facialRectRequiredCenterY = (float) (32 * density + 0.5) + (((float) frame.width * previewScale) / 2);
            float facialRectCenterX = (float) landMarks[0] * previewScale;
            float facialRectCenterY = (float) landMarks[1] * previewScale;
            float diffOfX = Math.abs(facialRectRequiredCenterX - facialRectCenterX);
            float diffOfY = Math.abs(facialRectRequiredCenterY - facialRectCenterY);
            boolean isRange = !(diffOfX > 200 || diffOfY > 200);
            int collectedImgCount = faceInfo.getCollected_image_count();
            short faceStatus = faceInfo.getFace_status();
            FOSAWLogger.logD(" faceDetResult:" + faceDetResult + " faceInfo.collectedImg:" + collectedImgCount + " faceStatus:" + faceStatus + "  faceCount:" + faceInfo.collected_image_count);
            // A failed detection hands setRects an all-zero face rectangle.
            if (faceDetResult < 0) {
                faceInfo.setFace_rect(new float[4]);
            }

            // Each flag entry holds the masked bit itself, not a boolean: 8 or 0 for area_large,
            // 64 or 0 for area_small. The "faceStatus" key carries the engine's return code, not
            // faceInfo's status bits.
            results.clear();
            results.put("faceCount", collectedImgCount);
            results.put("faceStatus", faceDetResult);
            results.put("posture", faceStatus & 1);
            results.put("movement", faceStatus & 2);
            results.put("mouth", faceStatus & 4);
            results.put("area_large", faceStatus & 8);
            results.put("area_small", faceStatus & 64);
            results.put("dark", faceStatus & 16);
            results.put("bright", faceStatus & 32);
            results.put("is_range", isRange);
            results.put("is_multi_face", multiFace);
            // A multi-face result still counts as a detected face.
            if (faceDetResult == 0 || faceDetResult == -6) {
                results.put("is_detected_face", true);
            } else {
                results.put("is_detected_face", false);
            }

            float[] rect_offset = { 0, 0, 0, 0 };

            // When the posture bit is clear, offsets of 10 go at indices 0 and 2 of the offset
            // array passed to setRects.
            if ((faceStatus & 1) == 0) {
                rect_offset[0] = 10;
                rect_offset[2] = 10;
            }

            surface.setRects(faceInfo.getFace_rect(), rect_offset, faceInfo.getRight_eye(), new float[4], faceInfo.getLand_mark());

            onFrameResult(results);
        }
    }

    /**
     * Locks the engine like processFrame, so it never overlaps frame processing, and clears the
     * frame buffers before asking for faceRequires images; the string round-trip only widens the
     * int to long.
     */
    public ArrayList<Image> getProcessingImages() {
        FOSAWLogger.logD(" getProcessingImg");

        synchronized (engine) {
            if (surface != null) {
                surface.clearBuffers();
            }
            return engine.getCollectedImages(320, Long.parseLong("" + faceRequires));
        }
    }

    private synchronized boolean isCancelled() {
        return this.cancelled;
    }

    /**
     * Holds only until the next startWorking2, which reassigns surface from createCamera.
     */
    public void setPreview(CameraPreview preview) {
        this.surface = preview;
    }

    /**
     * Called on the caller's thread in startWorking2; returning null aborts the session with error
     * 1009.
     */
    protected abstract FrameSource createCamera();

    protected abstract void onImagesCollected(List<Image> images, List<byte[]> results);

    protected abstract void onFrameResult(Map<String, Object> result);

    protected abstract FaceEngine createEngine();

    /**
     * Receives a map holding the FOSError under "error", or null after a successful collection.
     */
    protected abstract void onFinished(Map<String, Object> error);

    protected abstract void onStart();

    protected abstract void onStop();

    /**
     * Called last: by the capture thread after clearData, and also on the busy path of
     * startWorking2.
     */
    protected abstract void onDone();
}
