/*
 * Loads one sound from the app assets into a SoundPool when constructed, plays it on request and
 * frees the pool on release. The constructor stores the pool's sound id under key 1, and
 * playStopSound reads it back from there. Playback therefore needs the asset to have loaded and
 * release not to have been called.
 */
package com.elvetia.idcard_demo.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseArray;

import java.io.IOException;

public class MediaUtil {

    // 音频的管理类
    private SoundPool soundPool;
    // 存放音频的集合
    private SparseArray sparseArray;


    /**
     * 功能：初始化音频文件到集合里面
     *
     * @param context 上下文
     */
    public MediaUtil(Context context, String file_tip_stop) {
        sparseArray = new SparseArray();
        // Allows up to 10 streams at once on the music audio stream, with quality argument 0.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        Resources resources = context.getResources();
        try {
            // 停止提醒音加到集合里面
            AssetFileDescriptor afd_stop = resources.getAssets().openFd(file_tip_stop);
            sparseArray.put(1, soundPool.load(afd_stop, 1));

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 功能：播放停止的提示音
     */
    public void playStopSound() {
        // Plays at full left and right volume with priority 1, no looping (0) and normal rate (1).
        soundPool.play((Integer) sparseArray.get(1), 1, 1, 1, 0, 1);
    }


    /**
     * 功能：退出，停止所有音频，释放资源
     */
    public void release() {
        if (soundPool != null) {
            soundPool.release();
            // Setting the pool to null makes a second release call do nothing.
            soundPool = null;
        }
    }
}
