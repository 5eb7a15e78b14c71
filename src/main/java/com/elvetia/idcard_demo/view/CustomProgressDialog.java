/*
 * A progress dialog that shows either a looping animation of five drawable frames, one every 200
 * ms, or a text view, as chosen by showType at construction. onCreate runs initView, which sizes
 * the window and makes one of the two views visible, then initData, which starts the frame loop in
 * image mode only. play posts itself again after each frame until dismiss sets isStopPlay.
 */
package com.elvetia.idcard_demo.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callatro.pay.R;
import com.elvetia.idcard_demo.util.ConstantsUtil;
import com.elvetia.idcard_demo.util.ImageUtils;

public class CustomProgressDialog extends ProgressDialog {
    /**
     * These are the values for showType. With any other value, initView changes neither view's
     * visibility and initData starts no animation.
     */
    public static final int SHOW_TYPE_IMAGE = 0;
    public static final int SHOW_TYPE_TV = 1;
    private int showType = SHOW_TYPE_IMAGE;
    private final int[] mFrameBGs = {R.drawable.icon_gif1, R.drawable.icon_gif2, R.drawable.icon_gif3, R.drawable.icon_gif4, R.drawable.icon_gif5};
    private ImageView mImageView;
    private boolean isStopPlay;
    /**
     * Holds the index of the last frame; play wraps to frame 0 after showing it.
     */
    private int mLastFrameNo;

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
        setCanceledOnTouchOutside(false);
        showType = SHOW_TYPE_IMAGE;
        isStopPlay = false;
    }

    /**
     * Works like the two-argument constructor, but lets the caller choose the mode, such as
     * SHOW_TYPE_TV.
     */
    public CustomProgressDialog(Context context, int theme, int type) {
        super(context, theme);
        setCanceledOnTouchOutside(false);
        showType = type;
        isStopPlay = false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must come first, because initData uses the mImageView that initView assigns.
        initView();
        initData();
    }

    private void initData() {
        if (showType == SHOW_TYPE_IMAGE) {
            mLastFrameNo = mFrameBGs.length - 1;
            // Frame 0 shows at once and play(1) goes on from frame 1, so the first delayed step
            // does not repeat frame 0.
            mImageView.setImageBitmap(ImageUtils.readBitMap(mFrameBGs[0]));
            play(1);
        }
    }

    /**
     * @param frameNo 0 从头开始播放, >0 接着播放
     */
    private void play(final int frameNo) {
        // Each call shows frameNo after 200 ms and then schedules the next frame. With five
        // frames, mLastFrameNo is 4, so the order is 0 (at once), 1, 2, 3, 4, 0, 1 and so on.
        mImageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is checked inside the delayed task, so a task posted before dismiss
                // does nothing when it runs and the chain ends.
                if (!isStopPlay) {
                    mImageView.setImageBitmap(ImageUtils.readBitMap(mFrameBGs[frameNo]));
                    if (frameNo == mLastFrameNo) {
                        play(0);
                    } else {
                        play(frameNo + 1);
                    }
                }
            }
        }, ConstantsUtil.TIME_200);
    }

    /**
     * 关闭时需要设置标志，停止播放
     */
    @Override
    public void dismiss() {
        super.dismiss();
        // Only this line sets the flag to true, and only the constructors set it to false.
        isStopPlay = true;
    }


    private void initView() {
        setContentView(R.layout.layout_progress_dialog);
        // Sizes the window to wrap its content in both directions.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        mImageView = (ImageView) findViewById(R.id.layout_progress_dialog_gv);
        TextView layout_progress_dialog_tv_msg = (TextView) findViewById(R.id.layout_progress_dialog_tv_msg);
        if (showType == SHOW_TYPE_IMAGE) {
            mImageView.setVisibility(View.VISIBLE);
            layout_progress_dialog_tv_msg.setVisibility(View.GONE);
        } else if (showType == SHOW_TYPE_TV) {
            layout_progress_dialog_tv_msg.setVisibility(View.VISIBLE);
            mImageView.setVisibility(View.GONE);
        }
    }
}
