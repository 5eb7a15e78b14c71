/*
 * Contract for a source of camera frames. start and stop gate capture, getVideoFrame hands out
 * buffered frames, clearBuffers drops them, and setRects passes detected face, eye, mouth and nose
 * coordinates back for display.
 */
package com.elvetia.lib.face;

public interface FrameSource {

    class VideoFrame {

        public int height;
        public int width;
        public int rotation;
        public float scale;
        public byte[] data;
        /**
         * getVideoFrame uses frames with empty set as markers for stopped or finished capture, not
         * as image data.
         */
        public boolean empty;

        public VideoFrame(boolean empty) {
            this(0, 0, 0, 0f, null, true);
        }

        public VideoFrame(int height, int width, int rotation, float scale, byte[] data,
                          boolean empty) {
            this.height = height;
            this.width = width;
            this.rotation = rotation;
            this.scale = scale;
            this.empty = empty;

            if (data != null)
                this.data = data;

        }

    }

    VideoFrame getVideoFrame();

    void clearBuffers();

    void start();

    void stop();

    void setRects(float[] face_rect,
            float[] left_eye_rect,
            float[] right_eye_rect,
            float[] mouth_rect,
            short[] nose_rect);
}
