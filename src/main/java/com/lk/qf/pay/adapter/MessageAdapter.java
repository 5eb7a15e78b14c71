/*
 * Shows Card notices in one of three row layouts and opens a detail screen when a row is tapped.
 * The type passed to the constructor picks the layout, the same for every row. A tap sends an HTTP
 * GET for the card's detail by id. On success the response's result.sendcontent is stored and a
 * message is posted to handler, which starts InfoDetailCardActivity with the tapped Card and that
 * content. The fields positions and sendcontent carry state from the tap and the response to the
 * handler.
 */
package com.lk.qf.pay.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.InfoDetailCardActivity;
import com.lk.qf.pay.beans.Card;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MessageAdapter extends BaseAdapter {
	// 三种不同布局
	private final int TYPE1 = 0;
	/**
	 * TYPE1 to TYPE3 are both the layout keys used by getView's switches and the values reported
	 * by getItemViewType. They must stay within 0 to 2 because getViewTypeCount returns 3.
	 */
	private final int TYPE2 = 1;
	private final int TYPE3 = 2;
	private Context mContext;
	private List<Card> mCards;
	private LayoutInflater inflater;
	private int count = 0;
	/**
	 * Filled by the detail response and read by the handler; an empty sendcontent leaves the value
	 * from an earlier response in place.
	 */
	private String sendcontent;                    // 详情内容
	/**
	 * Index of the last tapped row, read by the handler when the detail response arrives.
	 */
	private int positions;
	ViewHolder1 holder1 = null;
	ViewHolder2 holder2 = null;
	ViewHolder3 holder3 = null;

	/**
	 * Set once by the constructor: 0, 1 and 2 choose the notice, bottom-image and left-image
	 * layouts. Any other value inflates nothing and getView returns the null convertView.
	 */
	private int type = 0;

	public MessageAdapter(Context mContext,  List<Card> mCards,int type) {
		this.mContext = mContext;
		this.mCards = mCards;
		this.type=type;
		inflater = LayoutInflater.from(mContext);
	}

	// 刷新数据源和控件更新
	public void refreshValues(List<Card> mCards) {
		this.mCards = null;
		this.mCards = mCards;
		this.notifyDataSetInvalidated();// 刷新数据
		Logger.i("refreshValues");
	}

	public int getCount() {
		// Throws if the list passed in is null.
		return mCards.size();
	}

	@Override
	public Object getItem(int position) {
		return mCards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// A row counts as TYPE3 only when both its image path and its info text are non-empty;
		// every other row reports TYPE1, and TYPE2 is never reported.
		if (!TextUtils.isEmpty(mCards.get(position).getDrawable())&&!TextUtils.isEmpty(mCards.get(position).getMinfo())) {
			return TYPE3;
		} else {
			return TYPE1;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// Holders are cached in the view tag and cast back by the same type switch, which
			// matches because type does not change after construction.
			if (convertView == null) {
				switch (type) {
					case TYPE1:
						convertView = inflater.inflate(R.layout.item_notice,
								null, false);
						holder1 = new ViewHolder1();
						holder1.tv_time = (TextView) convertView
								.findViewById(R.id.tv_time);
						holder1.tv_title = (TextView) convertView
								.findViewById(R.id.tv_title);
						holder1.tv_info = (TextView) convertView
								.findViewById(R.id.tv_info);
						convertView.setTag(holder1);
						break;
					case TYPE2:
						convertView = inflater.inflate(R.layout.item_new_activity,
								null, false);
						holder2 = new ViewHolder2();
						holder2.tv_time = (TextView) convertView
								.findViewById(R.id.tv_time);
						holder2.tv_title = (TextView) convertView
								.findViewById(R.id.tv_title);
						holder2.iv_bottom = (ImageView) convertView
								.findViewById(R.id.iv_bottom);
						convertView.setTag(holder2);
						break;
					case TYPE3:
						convertView = inflater.inflate(R.layout.item_info,
								null, false);
						holder3 = new ViewHolder3();
						holder3.tv_time = (TextView) convertView
								.findViewById(R.id.tv_time);
						holder3.tv_title = (TextView) convertView
								.findViewById(R.id.tv_title);
						holder3.tv_info = (TextView) convertView
								.findViewById(R.id.tv_info);
						holder3.iv_left = (ImageView) convertView
								.findViewById(R.id.iv_left);
						convertView.setTag(holder3);
						break;
				}

			} else {
				switch (type) {
					case TYPE1:
						holder1 = (ViewHolder1) convertView.getTag();
						break;
					case TYPE2:
						holder2 = (ViewHolder2) convertView.getTag();
						break;
					case TYPE3:
						holder3 = (ViewHolder3) convertView.getTag();
						break;
				}
			}

			switch (type) {
				case TYPE1:
					holder1.tv_time.setText(mCards.get(position).getMtime());
					holder1.tv_title.setText(mCards.get(position).getDescription());
					holder1.tv_info.setText(mCards.get(position).getMinfo());
					break;
				case TYPE2:
					holder2.tv_time.setText(mCards.get(position).getMtime());
					holder2.tv_title.setText(mCards.get(position).getDescription());
					// The image path is appended to a fixed server base; Picasso shows the moren
					// drawable while loading and on error, and a null path skips loading.
					if (mCards.get(position).getDrawable() != null) {
						Picasso.with(mContext).load("http://203.0.113.10:60063/" + mCards.get(position).getDrawable()).placeholder(R.drawable.moren)
								.error(R.drawable.moren).into(holder2.iv_bottom);
					}
					break;
				case TYPE3:
					holder3.tv_info.setText(mCards.get(position).getMinfo());
					holder3.tv_time.setText(mCards.get(position).getMtime());
					holder3.tv_title.setText(mCards.get(position).getDescription());
					if (mCards.get(position).getDrawable() != null) {
						Picasso.with(mContext).load("http://203.0.113.10:60063/" + mCards.get(position).getDrawable()).placeholder(R.drawable.moren)
								.error(R.drawable.moren).into(holder3.iv_left);
					}
					break;
			}
			// The listener is replaced on every bind so the captured position matches the row's
			// current item.
			convertView.setOnClickListener(new View.OnClickListener() {       // 点击查看详情
				@Override
				public void onClick(View view) {                 // 从接口访问详情
					// The request is asynchronous, so positions is set before the response reaches
					// the handler.
					getDataInfo(mCards.get(position).getId());
					positions = position;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public class ViewHolder1 {
		TextView tv_time;
		TextView tv_title;
		TextView tv_info;
	}

	public class ViewHolder2 {
		TextView tv_time;
		TextView tv_title;
		ImageView iv_bottom;
	}

	public class ViewHolder3 {
		TextView tv_time;
		TextView tv_title;
		TextView tv_info;
		ImageView iv_left;
	}

	/**
	 * Requests the detail for one card id. The handler message is sent only if the body parses as
	 * JSON with a "result" object containing "sendcontent". getJSONObject and getString throw when
	 * a key is absent; these exceptions are caught and printed and no screen opens. A failed
	 * request does nothing.
	 */
	public void getDataInfo(int num) {                            // 请求数据
		String url1 = "http://203.0.113.10:60063/InformationDetail.ashx?id=" + num;
		Logger.i("url1:" + url1);
		MyHttpClient.get3(url1, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody) {

				// new String without a charset decodes the body with the platform default charset.
				String content = new String(responseBody);
				Logger.json(content);
				Log.i("jin4", "初始化商户信息" + content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject != null) {
						final JSONObject jsonObject1 = jsonObject
								.getJSONObject("result");
						if (jsonObject1 != null) {
							if (!TextUtils.isEmpty(jsonObject1
									.getString("sendcontent"))) {
								sendcontent = jsonObject1
										.getString("sendcontent");
							}
							Message message = Message.obtain();
							message.what = 1;
							handler.sendMessage(message);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/**
	 * Created without a Looper argument, so it handles messages on the looper of the thread that
	 * constructs the adapter; what 1 is the only message acted on.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// The Card at positions is cast to Serializable for the extra, so Card must
				// implement Serializable or the cast throws at runtime.
				mContext.startActivity(new Intent(mContext, InfoDetailCardActivity.class).putExtra("data", (Serializable) mCards.get(positions)).putExtra("content", sendcontent));
			}
		}
	};


}
