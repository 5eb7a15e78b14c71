package com.lk.qf.pay.wedget.flashview.constants;

/**
 * Integer ids for the page-transition effects; each value must stay distinct so one effect can be
 * picked by number.
 */
public class EffectConstants {

    /** accordion type */
    public static final int ACCORDTION_EFFECT = 0;
    /** Cube type */
    public static final int CUBE_EFFECT = 1;
	/** default type */
	public static final int DEFAULT_EFFECT = 2;
	/** DepthPage type */
	public static final int DEPTH_PAGE_EFFECT = 3;
	/** Slide in from the right down */
	public static final int IN_RIGHT_DOWN_EFFECT = 4;
	/** Slide in from the right up */
	public static final int IN_RIGHT_UP_EFFECT = 5;
	/** Rotate type */
	public static final int ROTATE_EFFECT = 6;
	/** ZoomOut type */
	public static final int ZOOM_OUT_PAGE_EFFECT = 7;
}
