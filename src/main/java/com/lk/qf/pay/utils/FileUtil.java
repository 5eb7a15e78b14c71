package com.lk.qf.pay.utils;

import android.net.Uri;

import com.lk.qf.pay.golbal.Constant;
import com.lk.qf.pay.golbal.Urls;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件工具: 网络图片缓存, 目录清理.
 */
public class FileUtil {

	/** 拍照等临时文件目录 (以 / 结尾) */
	public static final String TD_PRJECT_PATH = Constant.ROOT_PATH + "temp/";

	static {
		try {
			new File(TD_PRJECT_PATH).mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取图片的本地缓存: dir 下已有 name 文件就直接返回它的 Uri, 否则下载后返回 (须在后台线程调用,
	 * 主线程上下载会抛出异常). 服务器未返回 200 时返回 null.
	 */
	public static Uri getImageURI(String path, File dir, String name) throws Exception {
		File file = new File(dir, name);
		if (file.exists() && file.length() > 0) {
			return Uri.fromFile(file);
		}
		return download(path, file);
	}

	/** 重新下载图片到 dir/name (覆盖已有文件), 返回它的 Uri; 服务器未返回 200 时返回 null. */
	public static Uri getImageURI2(String path, File dir, String name) throws Exception {
		return download(path, new File(dir, name));
	}

	private static Uri download(String path, File file) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(Urls.address(path)).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			File tmp = new File(file.getPath() + ".tmp");
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			if (file.exists()) {
				file.delete();
			}
			if (!tmp.renameTo(file)) {
				tmp.delete();
				return null;
			}
			return Uri.fromFile(file);
		} finally {
			conn.disconnect();
		}
	}

	/** 删除目录下所有文件与子目录 (目录本身保留); 传入文件时删除该文件 */
	public static void deleteAllFiles(File root) {
		if (root == null || !root.exists()) {
			return;
		}
		File[] files = root.listFiles();
		if (files == null) {
			if (root.isFile()) {
				root.delete();
			}
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteAllFiles(f);
			}
			f.delete();
		}
	}
}
