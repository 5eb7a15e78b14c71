/*
 * Holds one face result, the object FaceNativeEngine.imageProcess takes as its last argument. It
 * carries status, a face rectangle, landmark coordinates with their count, eye rectangles, a
 * collected image count, a mouth score, and how long mouth and eyes have been open or closed. The
 * public fields and the bean-style accessors reach the same state. Arrays start at a fixed size:
 * four floats per rectangle and 256 shorts for landmarks.
 */
package com.elvetia.lib.face;

import java.io.Serializable;

/**
 * 功能描述: 人脸信息封装
 */
public class FaceInfo implements Serializable {
    /**
     * 人脸状态
     */
    public short face_status;

    /**
     * 人脸Rect
     */
    public float[] face_rect = new float[4];

    /**
     * 脸部关键位置坐标
     */
    public short[] land_mark = new short[256];

    /**
     * 关键点数量
     */
    public short land_mark_count;

    /**
     * 左眼Rect
     */
    private float[] left_eye = new float[4];

    /**
     * 右眼Rect
     */
    private float[] right_eye = new float[4];

    /**
     * 拍摄图片数量
     */
    public int collected_image_count;

    /**
     * 张嘴打分
     */
    private float mouth_value;

    /**
     * 闭嘴状态的持续时间
     */
    private int mouth_close_time;

    /**
     * 张嘴状态的持续时间
     */
    private int mouth_open_time;


    /**
     * 闭眼状态的持续时间
     */
    private int eye_close_time;

    /**
     * 睁眼状态的持续时间
     */
    private int eye_open_time;

    /**
     * Tells how many land_mark entries are meaningful; the array keeps its own length whatever
     * this count says.
     */
    public short getLand_mark_count() {
        return land_mark_count;
    }

    public void setLand_mark_count(short landMarkCount) {
        this.land_mark_count = landMarkCount;
    }

    /**
     * Returns the live array, not a copy, so writes through it change this FaceInfo.
     */
    public short[] getLand_mark() {
        return land_mark;
    }

    /**
     * Stores the given reference as is; its length is not checked against the 256 entries
     * allocated at construction.
     */
    public void setLand_mark(short[] landMark) {
        this.land_mark = landMark;
    }

    public short getFace_status() {
        return face_status;
    }

    public void setFace_status(short faceStatus) {
        this.face_status = faceStatus;
    }

    /**
     * Like the other array getters, this hands out the stored array itself.
     */
    public float[] getRight_eye() {
        return right_eye;
    }

    public void setRight_eye(float[] rightEye) {
        this.right_eye = rightEye;
    }

    /**
     * The face rectangle is four floats in the same live array the public field exposes.
     */
    public float[] getFace_rect() {
        return face_rect;
    }

    public void setFace_rect(float[] faceRect) {
        this.face_rect = faceRect;
    }

    public float[] getLeft_eye() {
        return left_eye;
    }

    public void setLeft_eye(float[] leftEye) {
        this.left_eye = leftEye;
    }

    public int getCollected_image_count() {
        return collected_image_count;
    }

    /**
     * Shares its value with the public collected_image_count field.
     */
    public void setCollected_image_count(int collectedImageCount) {
        this.collected_image_count = collectedImageCount;
    }

    public float getMouth_value() {
        return mouth_value;
    }

    public void setMouth_value(float mouthValue) {
        this.mouth_value = mouthValue;
    }

    public int getMouth_close_time() {
        return mouth_close_time;
    }

    public void setMouth_close_time(int mouthCloseTime) {
        this.mouth_close_time = mouthCloseTime;
    }

    public int getMouth_open_time() {
        return mouth_open_time;
    }

    public void setMouth_open_time(int mouthOpenTime) {
        this.mouth_open_time = mouthOpenTime;
    }

    public int getEye_close_time() {
        return eye_close_time;
    }

    public void setEye_close_time(int eyeCloseTime) {
        this.eye_close_time = eyeCloseTime;
    }

    public int getEye_open_time() {
        return eye_open_time;
    }

    public void setEye_open_time(int eyeOpenTime) {
        this.eye_open_time = eyeOpenTime;
    }

}
