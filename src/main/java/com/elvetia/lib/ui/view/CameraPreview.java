/*
 * Shows a camera preview in a SurfaceView and works as a FrameSource. start opens a camera off the
 * UI thread. Configuration needs both the open camera and a nonzero surface size, so it runs when
 * the later of the two arrives, from openCamera or from surfaceChanged. It picks a preview size,
 * sets the display orientation, sizes the view to cover the surface at the preview's aspect ratio,
 * and registers the frame callback. onPreviewFrame queues at most two frames in the shared frames
 * list, which getVideoFrame drains from the front. An optional FaceOverlayView above the preview
 * redraws every 100 ms and shows the rectangles given to setRects, scaled by the static scale.
 */
package com.elvetia.lib.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.elvetia.lib.face.FaceRect;
import com.elvetia.lib.face.FrameSource;
import com.elvetia.lib.util.FOSAWLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraPreview extends SurfaceView
        implements Camera.PreviewCallback, SurfaceHolder.Callback, FrameSource {

    /**
     * Orders sizes by width only, ascending; equal widths compare as 0 whatever their heights.
     */
    public class CameraSizeComparator implements Comparator<android.hardware.Camera.Size> {
        @Override
        public int compare(android.hardware.Camera.Size x, android.hardware.Camera.Size y) {
            return x.width == y.width ? 0 : (x.width > y.width ? 1 : -1);
        }
    }

    /**
     * View layered on the same FrameLayout parent as the preview. It repaints itself every 100 ms
     * through its own Handler loop, which the constructor starts and only removeCallbacks in
     * showFaceObjects stops.
     */
    private static class FaceOverlayView extends View implements Runnable {

        public FaceOverlayView(Context context) {
            super(context);

            this.context = context;

            density = context.getResources().getDisplayMetrics().density;
            // Converts dp to pixels with rounding. At density 3.0 the stroke is (int) 6.5 = 6 px
            // and the corner length is (int) 90.5 = 90 px.
            strokeWidth = (int) (density * 2.0f + 0.5);
            cornerLength = (int) (density * 30.0f + 0.5);

            // Starts the repaint loop; run re-posts itself, so this first post is the only one
            // needed.
            handler.postDelayed(this, 100);
        }

        /**
         * Guards the four rectangles so onDraw never reads a half-updated set while setRects2
         * replaces them.
         */
        private final byte[] lock = new byte[0];
        private FaceRect faceRect, leftEyeRect, rightEyeRect, mouthRect;
        private Paint paint = new Paint();
        private boolean showFace = false, showEyes = false;
        private int faceColor = 0xFFFF3234, eyeColor = 0xAF2599FA;
        private Handler handler = new Handler();
        private Context context;

        private float density = 1;
        private int strokeWidth = 2;
        private int cornerLength = 110;

        /**
         * Swaps the references under the lock; a null rectangle hides that shape on the next draw.
         */
        public void setRects2(FaceRect faceRect, FaceRect leftEyeRect, FaceRect rightEyeRect,
                              FaceRect mouthRect, FaceRect noseRect) {
            synchronized (lock) {
                this.faceRect = faceRect;
                this.leftEyeRect = leftEyeRect;
                this.rightEyeRect = rightEyeRect;
                this.mouthRect = mouthRect;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            synchronized (lock) {
                // The face is drawn as four L-shaped corner brackets, cornerLength px long, not as
                // a full box. One stroke at each corner is stretched by density px so the two
                // strokes of that corner overlap.
                if (showFace && faceRect != null) {
                    paint.setColor(faceColor);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(strokeWidth);

                    float left = faceRect.left;
                    float top = faceRect.top;
                    float right = faceRect.right;
                    float bottom = faceRect.bottom;

                    canvas.drawLine(left, top - density, left, top + cornerLength, paint);
                    canvas.drawLine(left, top, left + cornerLength, top, paint);

                    canvas.drawLine(right + density, top, right - cornerLength, top, paint);
                    canvas.drawLine(right, top, right, top + cornerLength, paint);

                    canvas.drawLine(left, bottom, left, bottom - cornerLength, paint);
                    canvas.drawLine(left - density, bottom, left + cornerLength, bottom, paint);

                    canvas.drawLine(right, bottom, right - cornerLength, bottom, paint);
                    canvas.drawLine(right, bottom + density, right, bottom - cornerLength, paint);
                }

                // Eye and mouth boxes all use eyeColor, are drawn only when showEyes is set, and
                // any null rectangle is skipped.
                if (showEyes) {
                    if (leftEyeRect != null) {
                        paint.setColor(eyeColor);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(strokeWidth);
                        canvas.drawRect(leftEyeRect.left, leftEyeRect.top, leftEyeRect.right,
                                leftEyeRect.bottom, paint);
                    }
                    if (rightEyeRect != null) {
                        paint.setColor(eyeColor);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(strokeWidth);
                        canvas.drawRect(rightEyeRect.left, rightEyeRect.top, rightEyeRect.right,
                                rightEyeRect.bottom, paint);
                    }
                    if (mouthRect != null) {
                        paint.setColor(eyeColor);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(strokeWidth);
                        canvas.drawRect(mouthRect.left, mouthRect.top, mouthRect.right,
                                mouthRect.bottom, paint);
                    }
                }
            }
        }

        /**
         * Invalidates on the thread whose Looper created handler and queues itself again, giving
         * about ten redraws a second until removed.
         */
        @Override
        public void run() {
            invalidate();
            handler.postDelayed(this, 100);
        }
    }

    /**
     * Index of the opened camera among Camera.getNumberOfCameras(); it stays -1 until an open
     * succeeds, and configureCamera reads this camera's CameraInfo.
     */
    private int cameraId = -1;

    /**
     * Rotation in degrees worked out in configureCamera and copied into each queued VideoFrame; -1
     * before the first configuration.
     */
    private int orientation = -1;
    private int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Set once parameters and layout are applied; start clears it so the next configuration
     * applies them again.
     */
    private boolean configured = false;
    /**
     * running, finished and stopped all gate onPreviewFrame. stopped also makes getVideoFrame
     * return empty markers, and finished does so once the queue is empty.
     */
    private boolean running = false;
    private boolean finished = false;
    private boolean stopped = false;
    private CameraSizeComparator sizeComparator = new CameraSizeComparator();

    /**
     * Queue of pending frames, locked on itself: the camera callback appends and getVideoFrame
     * removes index 0.
     */
    private final ArrayList<VideoFrame> frames;
    private Context context;
    private Camera camera;
    private SurfaceHolder holder;
    private FaceOverlayView overlay;

    /**
     * Static, so every CameraPreview instance shares the last configured preview size, scale and
     * surface size.
     */
    private static int previewWidth, previewHeight;
    /**
     * View pixels per preview pixel. toRect multiplies detector coordinates by it, and it stays 0
     * until the first configuration, so rectangles before then collapse to the origin.
     */
    private static float scale = 0.0f;
    private static int surfaceWidth = 0, surfaceHeight = 0;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        holder = getHolder();
        // surfaceChanged on this callback supplies the surface size that configureCamera waits
        // for.
        holder.addCallback(this);
        frames = new ArrayList<>();
    }

    /**
     * Opens the camera on an AsyncTask worker thread, then stores it and tries configuration on
     * the UI thread. If a camera is already held, the worker returns null.
     */
    @SuppressLint("StaticFieldLeak")
    private void openCamera() {
        FOSAWLogger.logD(" init Camera");
        new AsyncTask<Void, Void, Camera>() {

            @Override
            protected void onPreExecute() {
            }

            protected Camera openCameraInBackground(Void... params) {
                Camera c = null;

                if (camera == null) {
                    android.hardware.Camera.CameraInfo cameraInfo =
                            new android.hardware.Camera.CameraInfo();
                    int cc = android.hardware.Camera.getNumberOfCameras();
                    int cid = -1;

                    // The first choice is the first camera facing the requested side, then the
                    // first back camera. If neither exists, null is returned and nothing is
                    // opened.
                    for (int i = 0; i < cc; i++) {
                        android.hardware.Camera.getCameraInfo(i, cameraInfo);
                        if (cameraInfo.facing == facing) {
                            cid = i;
                            break;
                        }
                    }
                    if (cid == -1) {
                        for (int i = 0; i < cc; i++) {
                            android.hardware.Camera.getCameraInfo(i, cameraInfo);
                            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                                cid = i;
                                break;
                            }
                        }
                    }
                    if (cid == -1) {
                        FOSAWLogger.logD("无摄像头");
                        return c;
                    }

                    FOSAWLogger.logD(" Trying to open camera with new open(" + cid + ") ");
                    try {
                        // Camera.open throws RuntimeException when opening fails; that is logged,
                        // null is returned and cameraId keeps its old value.
                        c = Camera.open(cid);
                        // Recorded only on success, so configureCamera looks up the info of the
                        // camera actually opened.
                        cameraId = cid;
                    } catch (RuntimeException e) {
                        FOSAWLogger.logE(" Camera #" + cid + "failed to open: " + e.getLocalizedMessage());
                    }
                }
                return c;
            }

            protected void onCameraOpened(Camera camera) {
                // 打开期间已停止预览时释放刚打开的摄像头
                if (stopped && camera != null) {
                    // Detaches the surface callbacks and frame callback the same way stopPreview
                    // does.
                    holder.removeCallback(CameraPreview.this);

                    camera.setPreviewCallback(null);
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }

                // A null result leaves any camera already held in place.
                if (camera != null)
                    CameraPreview.this.camera = camera;

                // configureCamera checks its own preconditions and returns without change while
                // the camera or surface size is missing.
                configureCamera();
            }

            @Override
            protected Camera doInBackground(Void... params) {
                // Runs on a worker thread; onPostExecute then passes the result to onCameraOpened
                // on the UI thread.
                return openCameraInBackground(params);
            }

            @Override
            protected void onPostExecute(Camera camera) {
                onCameraOpened(camera);
            }
        }.execute();
    }

    /**
     * Works once per start: it needs an open camera, a nonzero surface and configured still false.
     * openCamera and surfaceChanged both call it, so whichever comes second does the work.
     */
    private void configureCamera() {
        FOSAWLogger.logD(" configureCamera ");
        if (!configured && camera != null && surfaceWidth != 0 && surfaceHeight != 0) {
            Camera.Parameters parameters = camera.getParameters();

            List<android.hardware.Camera.Size> sizes = parameters.getSupportedPreviewSizes();

            List<String> FocusModes = parameters.getSupportedFocusModes();
            // Autofocus is set only when the camera lists it; otherwise the default focus mode
            // stays.
            if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

            Camera.CameraInfo info = new Camera.CameraInfo();

            int rotation =
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                            .getRotation();
            int degrees = 0;
            boolean swappedDimensions = false;
            // Turns display rotation into degrees and decides the argument order for size
            // matching. At ROTATION_0 and ROTATION_180 the surface height is passed as the width,
            // so a 1080x1920 surface is matched against sizes as 1920x1080.
            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    swappedDimensions = true;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    swappedDimensions = false;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    swappedDimensions = true;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    swappedDimensions = false;
                    break;
            }

            android.hardware.Camera.Size size;
            if (swappedDimensions) {
                size = getOptimalPreviewSize2(sizes, surfaceHeight, surfaceWidth);
            } else {
                size = getOptimalPreviewSize2(sizes, surfaceWidth, surfaceHeight);
            }//获取合适预览尺寸

            parameters.setPreviewSize(size.width, size.height);

            android.hardware.Camera.getCameraInfo(cameraId, info);

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // 前置摄像头预览为镜像，显示方向取反
                orientation = (info.orientation + degrees) % 360;
                // For example, a sensor orientation of 270 with the display at 0 gives orientation
                // 270 and display degrees (360 - 270) % 360 = 90.
                degrees = (360 - orientation) % 360;
            } else {
                // Back camera example: a sensor at 90 with the display at 90 gives (90 - 90 + 360)
                // % 360 = 0, and the display turns by that same amount.
                orientation = (info.orientation - degrees + 360) % 360;
                degrees = orientation;
            }

            // This only rotates what is shown. Preview byte arrays keep the sensor's layout, which
            // is why orientation travels with each frame.
            camera.setDisplayOrientation(degrees);
            camera.setParameters(parameters);
            try {
                // A failure here is only logged; configuration still finishes and startPreview is
                // still called.
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
                FOSAWLogger.logE(" Exception: " + e.getMessage());
            }

            // Read back after setParameters, giving the dimensions of the frames onPreviewFrame
            // will deliver.
            previewWidth = parameters.getPreviewSize().width;
            previewHeight = parameters.getPreviewSize().height;

            // Compares the surface aspect with the preview's rotated aspect, height over width,
            // and scales the view to cover the surface. Example: a 1080x2160 surface (0.5) against
            // a 1920x1080 preview (0.5625) takes the else branch. scale = 2160 / 1920 = 1.125, and
            // the view becomes 1215x2160, centred horizontally and wider than the surface.
            if ((float) surfaceWidth / surfaceHeight >= (float) previewHeight / previewWidth) {
                FOSAWLogger.logD("  充满屏幕1");
                // A relatively wider surface: the width fits exactly and the height grows to
                // previewWidth * scale, centred vertically.
                scale = (float) surfaceWidth / previewHeight;
                FrameLayout.LayoutParams lp =
                        new FrameLayout.LayoutParams(surfaceWidth, (int) (previewWidth * scale),
                                Gravity.CENTER_VERTICAL);
                setLayoutParams(lp);
                // The overlay gets the same bounds, so rectangles multiplied by scale line up with
                // the preview image.
                if (overlay != null)
                    overlay.setLayoutParams(lp);
            } else {
                FOSAWLogger.logD("  充满屏幕2");
                scale = (float) surfaceHeight / previewWidth;
                FrameLayout.LayoutParams lp =
                        new FrameLayout.LayoutParams((int) (previewHeight * scale), surfaceHeight,
                                Gravity.CENTER_HORIZONTAL);
                setLayoutParams(lp);
                if (overlay != null)
                    overlay.setLayoutParams(lp);
            }

            // Frames reach onPreviewFrame only from here on, after previewWidth, previewHeight,
            // orientation and scale are set.
            camera.setPreviewCallback(this);

            // Blocks any further configuration until start clears it.
            configured = true;
            camera.startPreview();
        }
    }

    /**
     * The first call with either flag set creates the overlay and adds it to the parent, which
     * must be a FrameLayout for the cast. Flags from later calls are ignored while the overlay
     * exists. Both flags false stops its redraw loop and removes it.
     */
    public void showFaceObjects(boolean showFace, boolean showEyes) {
        FOSAWLogger.logD(" showFaceObjects");
        if (showFace | showEyes) {
            if (overlay == null) {
                overlay = new FaceOverlayView(context);
                overlay.showFace = showFace;
                overlay.showEyes = showEyes;
                ((FrameLayout) getParent()).addView(overlay);
            }
        } else if (overlay != null) {
            overlay.handler.removeCallbacks(overlay);
            ((FrameLayout) getParent()).removeView(overlay);
            overlay = null;
        }
    }

    public void setCameraFace(int facing) {
        // Any value at or above CAMERA_FACING_FRONT picks the front camera, and anything lower the
        // back one; the choice applies at the next open.
        if (facing >= Camera.CameraInfo.CAMERA_FACING_FRONT)
            this.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        else
            this.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    /**
     * Acts only when no camera is held. It re-adds the surface callback that stopPreview removed
     * and clears both end flags.
     */
    private void startPreviewIfNeeded() {
        FOSAWLogger.logD(" startPreview() ");
        if (camera == null) {
            holder.addCallback(this);
            openCamera();
            finished = false;
            stopped = false;
        }
    }


    @Override
    public void start() {
        FOSAWLogger.logD(" start() ");
        running = true;
        // Cleared here so a fresh open is configured again, with new parameters and layout.
        configured = false;
        startPreviewIfNeeded();
        finished = false;
    }

    @Override
    public void clearBuffers() {
        FOSAWLogger.logD(" clearBuffers() ");
        synchronized (frames) {
            frames.clear();
        }
    }

    /**
     * Never blocks. It returns the oldest queued frame, or an empty marker when stopped, or when
     * finished with nothing queued; otherwise null, meaning no frame is ready yet.
     */
    @Override
    public VideoFrame getVideoFrame() {
        VideoFrame frame = null;

        if (stopped)
            frame = new VideoFrame(true);
        else {
            synchronized (frames) {
                if (frames.size() > 0) {
                    frame = frames.remove(0);
                } else if (finished)
                    frame = new VideoFrame(true);
            }
        }
        return frame;
    }

    /**
     * 设置眼部框颜色
     *
     * @param color 颜色值
     */
    public void setEyeColor(int color) {
        // Colours reach only an existing overlay; before showFaceObjects creates one, this and
        // setFaceColor do nothing.
        if (overlay != null)
            overlay.eyeColor = color;
    }

    public void setFaceColor(int color) {
        if (overlay != null)
            overlay.faceColor = color;
    }


    /**
     * Converts detector coordinates into view coordinates through toRect, but only while an
     * overlay exists. Eye and mouth boxes are built only when the face width face_rect[2] is
     * positive, so they vanish with the face. nose_rect needs at least two entries.
     */
    @Override
    public void setRects(float[] face_rect,
                         float[] left_eye_rect,
                         float[] right_eye_rect,
                         float[] mouth_rect,
                         short[] nose_rect) {
        FOSAWLogger.logD(" setRects() ");
        if (overlay != null) {
            FaceRect _faceRect = toRect(face_rect);

            FaceRect _leftEyeRect = null;
            FaceRect _rightEyeRect = null;
            FaceRect _mouthRect = null;
            if (face_rect[2] > 0) {
                _leftEyeRect = toRect(left_eye_rect);
                _rightEyeRect = toRect(right_eye_rect);
                _mouthRect = toRect(mouth_rect);
            }
            // The nose point becomes a 10x10 box whose top-left corner is at nose_rect[0],
            // nose_rect[1].
            FaceRect _noseRect = toRect(new float[]{nose_rect[0], nose_rect[1], 10, 10});

            overlay.setRects2(_faceRect, _leftEyeRect, _rightEyeRect, _mouthRect, _noseRect);
        }
    }

    /**
     * Returns null unless given exactly four values with a positive width; otherwise maps x, y,
     * width, height to left, top, right, bottom, times scale. Example: {100, 50, 200, 240} at
     * scale 1.125 gives 112.5, 56.25, 337.5, 326.25.
     */
    private FaceRect toRect(float[] rect) {
        FaceRect ret = null;

        if (rect.length == 4 && rect[2] > 0) {
            ret = new FaceRect();
            ret.left = rect[0] * scale;
            ret.top = rect[1] * scale;
            ret.right = (rect[0] + rect[2]) * scale;
            ret.bottom = (rect[1] + rect[3]) * scale;
        }

        return ret;
    }


    /**
     * Marks the stream as ending. onPreviewFrame stops queuing, and getVideoFrame returns an empty
     * marker once the queue is empty, while the camera stays open.
     */
    public void finish() {
        FOSAWLogger.logD(" finish() ");
        finished = true;
    }

    /**
     * Only pauses queuing; the camera keeps running and frames already queued remain.
     */
    @Override
    public void stop() {
        FOSAWLogger.logD(" stop() ");
        running = false;
    }

    /**
     * Releases the camera and ends the session; it runs once until startPreviewIfNeeded clears
     * stopped. The frame callback is detached before stopPreview and release, so no frame arrives
     * for a released camera.
     */
    public void stopPreview() {
        FOSAWLogger.logD(" stopPreview() ");
        if (!stopped) {
            if (camera != null) {
                holder.removeCallback(this);
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            running = false;
            stopped = true;

            // Clears the overlay's shapes so old boxes are not drawn over a stopped preview.
            if (overlay != null)
                overlay.setRects2(null, null, null, null, null);

            // getVideoFrame returns empty markers from now on, whatever the queue held.
            synchronized (frames) {
                frames.clear();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        FOSAWLogger.logD(" surface created");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        FOSAWLogger.logD(" surface changed");
        // Records the size and configures now if the camera is already open; otherwise
        // configuration happens when the camera open finishes.
        surfaceWidth = width;
        surfaceHeight = height;
        configureCamera();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        FOSAWLogger.logD(" surfaceDestroyed() ");
        // Losing the surface releases the camera; a new start is needed to open it again.
        stopPreview();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An exact spec gives its own size; AT_MOST or UNSPECIFIED give the suggested minimum,
        // capped by the AT_MOST limit. configureCamera later sets the real size through layout
        // params.
        final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Sorts the list in place by width, then among sizes whose width/height is within 0.1 of w/h,
     * takes the height nearest h. The strict < keeps the first, narrower, size on ties. Example:
     * w=1920, h=1080 (1.778): 1280x720 and 1920x1080 both pass, and 1920x1080 wins with a height
     * gap of 0.
     */
    private Camera.Size getOptimalPreviewSize2(List<Camera.Size> sizes, int w, int h) {
        FOSAWLogger.logD(" getOptimalPreviewSize() ");
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) w / h;
        if (sizes == null) return null;

        android.hardware.Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;

        // Try to find an size match aspect ratio and size
        Collections.sort(sizes, sizeComparator);
        for (android.hardware.Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            // This pass also breaks height ties, by the width nearest w.
            minDiff = Double.MAX_VALUE;
            double minDiffWidth = Double.MAX_VALUE;
            for (android.hardware.Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                    minDiffWidth = Math.abs(size.width - w);
                } else if (Math.abs(size.height - targetHeight) == minDiff) {
                    if (Math.abs(size.width - w) < minDiffWidth) {
                        optimalSize = size;
                        minDiffWidth = Math.abs(size.width - w);
                    }
                }
            }
        }
        FOSAWLogger.logD("optimalSize#width:" + optimalSize.width + "optimalSize#height:"
                + optimalSize.height);
        return optimalSize;
    }

    /**
     * Keeps at most two frames and drops new ones while the queue is full, so a consumer may see a
     * frame up to two behind. The camera's byte array is stored without copying, and the preview
     * dimensions are passed height first to match VideoFrame's parameter order.
     */
    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        if (running && !finished && !stopped) {
            synchronized (frames) {
                if (frames.size() < 2)
                    frames.add(new VideoFrame(previewHeight, previewWidth, orientation, scale, bytes,
                            false));
            }
        }
    }
}
