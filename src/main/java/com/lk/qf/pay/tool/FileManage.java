package com.lk.qf.pay.tool;

import com.lk.qf.pay.golbal.MApplication;

import java.io.File;

/**
 * 应用文件目录
 */
public class FileManage {

	/** 图片缓存目录 (应用私有目录下的 image) */
	public static String getImagePath() {
		return new File(MApplication.getInstance().getFilesDir(), "image").getPath();
	}
}
