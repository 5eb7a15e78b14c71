/*
 * Shows the details of one of seven services, chosen by the "position" int extra (default 0). The
 * parallel arrays titles, contents, ys, icons and big are indexed by that position to fill the top
 * title, the texts and two images. Whether the user has applied for a service is stored per
 * position as a boolean in the application's shared preferences, under the matching sp_key entry.
 * Once that flag is true, later openings show the apply button disabled and gray. Tapping the
 * apply button shows a "pending review" toast and stores the flag.
 */
package com.lk.qf.pay.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.golbal.MApplication;

/*
 * 业务详情
 */
public class ServiceDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_back;
	public String title;
	private TextView titleText;
	private TextView contentText;
	private TextView ysText;
	private ImageView iconImage;
	private ImageView bigImage;
	private int position;
	private Button btn_kt;
	private boolean isKT;
	/**
	 * These arrays are parallel, with index i in each belonging to the same service. All six must
	 * therefore keep seven entries in the same order.
	 */
	private String[] titles = { "亲情转账", "违章缴费", "手机充值", "流量充值", "扫码支付", "信用卡还款",
			"订单支付" };
	private String[] contents = {
			"家庭成员间可随时随地相互转账，可保存亲情账户信息，可添加备注信息.",
			"随时随地可缴纳违章罚款，无需专门去交管局，排队办理违章缴费.",
			"随手交手机费，无需专门去各大营业厅排队办理.",
			"在线充值流量，无需专门去各大营业厅排队办理.",
			"扫描二维码、条形码等图形，在线完成支付，在线下合作商户中，扫描支付享优惠，可对接不同系统，完成个性化需求.",
			"通过手机可进行信用卡还款、操作方便、还款及时、有还款到期提醒服务.",
			"手机输入订单号，可查看订单详细信息，刷卡支付订单." };
	private String[] ys = { "资金安全，到账及时，亲情账户可管理", "简单方便、处理及时、省时、省力、省心",
			"操作简单、方便办理", "操作简单、方便办理", "操作方便、资金安全、可拓展性强",
			"随时随地还款，及时到账", "账户安全，操作方便，个性化服务" };
	private int[] icons = { R.drawable.service_bicon1,
			R.drawable.service_bicon2, R.drawable.service_bicon3,
			R.drawable.service_bicon4, R.drawable.service_bicon5,
			R.drawable.service_bicon6, R.drawable.service_bicon7 };
	private int[] big = { R.drawable.service_big1, R.drawable.service_big2,
			R.drawable.service_big3, R.drawable.service_big4,
			R.drawable.service_big5, R.drawable.service_big6,
			R.drawable.service_big7 };
	private String[] sp_key = { "kt1", "kt2", "kt3", "kt4", "kt5", "kt6", "kt7" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_service_detail);
		View view = findViewById(R.id.bound_top);
		Button bb = (Button) view.findViewById(R.id.top_back);
		TextView top_title = (TextView) view.findViewById(R.id.top_title);
		// The back button inside the included top bar closes the screen directly.
		bb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		position = getIntent().getIntExtra("position", 0);
		titleText = (TextView) findViewById(R.id.titleText);
		contentText = (TextView) findViewById(R.id.contentText);
		ysText = (TextView) findViewById(R.id.ysText);
		iconImage = (ImageView) findViewById(R.id.iconImage);
		bigImage = (ImageView) findViewById(R.id.bigImage);
		btn_kt = (Button) findViewById(R.id.btn_kt);
		btn_kt.setOnClickListener(this);
		// The views are filled only for a position below titles.length; otherwise they keep their
		// layout defaults.
		if (position < titles.length) {
			top_title.setText(titles[position]);
			titleText.setText(titles[position]);
			contentText.setText(contents[position]);
			ysText.setText(ys[position]);
			iconImage.setImageResource(icons[position]);
			bigImage.setImageResource(big[position]);
		}
		// The flag key follows the position: for example, position 2 reads "kt3", and a missing
		// key counts as not applied.
		isKT = MApplication.getInstance().getMySharedPref()
				.getSharePrefBoolean(sp_key[position], false);
		if (isKT) {
			btn_kt.setEnabled(false);
			btn_kt.setBackgroundColor(Color.LTGRAY);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.btn_kt:
			showToast("申请已受理，审核中，请稍候");
			// Only the stored flag changes here; the button keeps its enabled look until the
			// screen is created again and reads the flag.
			MApplication.getInstance().getMySharedPref()
					.putSharePrefBoolean(sp_key[position], true);
			break;
		default:
			break;
		}
	}

}
