/*
 * Shows the signature image of one trade. onCreate stores the context, reads the TradeBean extra
 * "data" and gets the shared ImageLoaderTools instance, all before init uses them. init stretches
 * the ImageView and asks the loader to display the image at a fixed server prefix plus the bean's
 * signature path. Any exception thrown while building that address or starting the load is caught
 * and ignored.
 */
package com.lk.qf.pay.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.callatro.pay.R;
import com.lk.qf.pay.beans.TradeBean;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.wedget.CommonTitleBar;
import com.lk.qf.pay.wedget.flashview.ImageLoaderTools;

public class SalesSlipOneActivity extends BaseActivity {
	private ImageView signImage;
	private Context ctx;
	private TradeBean detail;
	private ImageLoaderTools imageLoaderTools;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tradesales_slip_one);
		ctx = this;
		detail = (TradeBean) getIntent().getSerializableExtra("data");
		imageLoaderTools = ImageLoaderTools.getInstance(ctx);
		init();
	}

	private void init() {
		CommonTitleBar title = (CommonTitleBar) findViewById(R.id.titlebar_sales);
		title.setCanClickDestory(this, true);
		signImage = (ImageView) findViewById(R.id.image);
		// FIT_XY stretches the image to the view's bounds without keeping its aspect ratio.
		signImage.setScaleType(ImageView.ScaleType.FIT_XY);
		try {
			Logger.d("--------------------->>>>>image"+"http://203.0.113.10:8021/mpcctp/"+detail.getSignurl());
			imageLoaderTools.displayImage("http://203.0.113.10:8021/mpcctp/" + detail.getSignurl(), signImage);
		} catch (Exception e) {
		}
		;
	}

	private String tos(String s) {
		return s == null ? "" : s;
	}

}
