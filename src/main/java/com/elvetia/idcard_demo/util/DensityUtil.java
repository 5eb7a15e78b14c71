package com.elvetia.idcard_demo.util;

import android.content.res.Resources;

/**
 * Screen measures that need no Context.
 */
public class DensityUtil {

    /**
     * The display width in pixels, from the system's display metrics.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
