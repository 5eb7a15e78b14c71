package com.lk.qf.pay.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.lk.qf.pay.tool.FileManage;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 截图: 把一个 View 的完整内容存成 PNG 图片.
 */
public class JieTuUtils {

	/** 截取 view 的内容, 保存到图片目录下的 screenshot 文件夹, 并通知相册 */
	public static void screenshot(View view, Activity activity) {
		if (view == null || activity == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
			return;
		}
		try {
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.WHITE);
			view.draw(canvas);
			File dir = new File(FileManage.getImagePath(), "screenshot");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".png");
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
			} finally {
				out.close();
				bitmap.recycle();
			}
			activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
			Toast.makeText(activity, "截图已保存: " + file.getPath(), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, "截图保存失败", Toast.LENGTH_SHORT).show();
		}
	}
}
