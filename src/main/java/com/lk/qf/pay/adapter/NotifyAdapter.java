/*
 * Feeds a list view of notice items (system notices, industry news, latest activities) from a list
 * of NotityInfo, with one row layout and view holder per kind. getView builds or reuses a row,
 * formats the item's millisecond timestamp, and sets its text, icons and Picasso images. Tapping a
 * row calls getDataInfo with the item's message id and stores the row index in positions.
 * getDataInfo fetches the detail over HTTP, copies any sendcontent into the item, and posts
 * message 1 to handler, which opens InfoDetailNoticeActivity with that item. The click, the
 * response callback and the handler all index mCards through positions, so replacing the list
 * changes which item they reach.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.InfoDetailNoticeActivity;
import com.lk.qf.pay.beans.NotityInfo;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 消息通知，行业资讯，最新活动
 */
public class NotifyAdapter extends BaseAdapter {
	/**
	 * Index of the row most recently tapped; the HTTP success callback and the handler both read
	 * it to choose the item to update and open.
	 */
	private int positions = 0;
	/**
	 * Detail text from the latest response; it is also written into the item, so the detail screen
	 * receives it with the item.
	 */
	private String sendcontent;
	/**
	 * The type constants must stay within 0 to getViewTypeCount() - 1, because the list view
	 * requires that range of getItemViewType values.
	 */
	private final int TYPE1 = 0;
	private final int TYPE2 = 1;
	private final int TYPE3 = 2;

	private int count = 0;

	private Context mContext;
	private List<NotityInfo> mCards;
	private LayoutInflater inflater;
	/**
	 * Shared across getView calls: each call reassigns the holder for its row type before binding,
	 * so a holder is valid only inside the call that set it.
	 */
	ViewHolder1 holder1 = null;

	public class ViewHolder1 {
		TextView tv_notice_time;
		TextView tv_notice_title;// 消息标题
		TextView tv_notice_content;
		TextView tv_time_title_notice;
		ImageView iv_notice;
		LinearLayout ll_notice_item;
		RelativeLayout rl_time;

	}

	ViewHolder2 holder2 = null;

	public class ViewHolder2 {
		TextView tv_industry_time;
		TextView tv_industry_title;
		TextView tv_industry_content;
		ImageView iv_industry;
		LinearLayout ll_industry_item;
		RelativeLayout rl_time;
		TextView tv_time_title_industry;
		TextView tv_top_title;// 行业资讯或最新活动标题
		ImageView iv_top;//行业资讯或者最新活动图片

	}

	ViewHolder3 holder3 = null;

	public class ViewHolder3 {
		TextView tv_new_activity_time;
		TextView tv_zxhd;// 最新活动标题
		ImageView iv_new_activity;
		LinearLayout ll_new_activity_item;
		RelativeLayout rl_time;
		TextView tv_time_title_new_activity;

	}

	public NotifyAdapter(Context mContext, List<NotityInfo> mCards) {
		this.mContext = mContext;
		this.mCards = mCards;
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Swaps in the new list and invalidates the data set, so the list view drops its current rows
	 * and rebuilds them from the new items; passing null makes getCount throw.
	 */
	public void refreshValues(List<NotityInfo> mCards) {
		this.mCards = null;
		this.mCards = mCards;
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		// No null check here, so the list passed to the constructor or to refreshValues must not
		// be null.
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
		// Keeps one recycle pool per row layout, so the list view only hands back a convertView
		// that was inflated for the same type.
		return 3;

	}

	@Override
	public int getItemViewType(int position) {
		// Every position reports type 0 (TYPE1), so getView as shown only builds and binds the
		// notice layout.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);

		// A null convertView means there is no recycled row: inflate the layout for this type and
		// keep its views in a new holder stored as the row's tag.
		if (convertView == null) {

			switch (type) {

			case TYPE1:
				convertView = inflater.inflate(
						R.layout.layout_item_notice_new, null, false);

				holder1 = new ViewHolder1();

				holder1.tv_notice_time = (TextView) convertView
						.findViewById(R.id.tv_notice_time);
				holder1.tv_notice_content = (TextView) convertView
						.findViewById(R.id.tv_notice_content);
				holder1.iv_notice = (ImageView) convertView
						.findViewById(R.id.iv_notice);
				holder1.tv_notice_title = (TextView) convertView
						.findViewById(R.id.tv_notice_title);
				holder1.ll_notice_item = (LinearLayout) convertView
						.findViewById(R.id.ll_notice_item);
				holder1.rl_time = (RelativeLayout) convertView
						.findViewById(R.id.rl_time);

				convertView.setTag(holder1);
				break;

			case TYPE2:
				convertView = inflater.inflate(
						R.layout.layout_item_industry_information, null, false);
				holder2 = new ViewHolder2();
				holder2.tv_industry_time = (TextView) convertView
						.findViewById(R.id.tv_industry_time);
				holder2.tv_time_title_industry = (TextView) convertView
						.findViewById(R.id.tv_time_title_industry);
				holder2.iv_industry = (ImageView) convertView
						.findViewById(R.id.iv_industry);
				holder2.ll_industry_item = (LinearLayout) convertView
						.findViewById(R.id.ll_industry_item);
				holder2.tv_industry_content = (TextView) convertView
						.findViewById(R.id.tv_industry_content);
				holder2.tv_industry_title = (TextView) convertView
						.findViewById(R.id.tv_industry_title);
				holder2.rl_time = (RelativeLayout) convertView
						.findViewById(R.id.rl_time);
				holder2.tv_top_title = (TextView) convertView
						.findViewById(R.id.tv_top_title);
				holder2.iv_top = (ImageView) convertView
						.findViewById(R.id.iv_top);

				convertView.setTag(holder2);
				break;

			case TYPE3:
				convertView = inflater.inflate(R.layout.layout_item_new_activity, null, false);

				holder3 = new ViewHolder3();

				holder3.tv_time_title_new_activity = (TextView) convertView
						.findViewById(R.id.tv_time_title_new_activity);
				holder3.ll_new_activity_item = (LinearLayout) convertView
						.findViewById(R.id.ll_new_activity_item);
				holder3.tv_new_activity_time = (TextView) convertView
						.findViewById(R.id.tv_new_activity_time);
				holder3.iv_new_activity = (ImageView) convertView
						.findViewById(R.id.iv_new_activity);
				holder3.tv_zxhd = (TextView) convertView
						.findViewById(R.id.tv_zxhd);
				holder3.rl_time = (RelativeLayout) convertView
						.findViewById(R.id.rl_time);
				convertView.setTag(holder3);

				break;
			}

		} else {

			// A recycled row already carries the holder made for its type, because each type has
			// its own recycle pool.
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
			// getTime holds epoch milliseconds as text and is formatted in the device's time zone,
			// e.g. "61000" is one minute and one second past the epoch; non-numeric text makes
			// parseLong throw NumberFormatException.
			SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date curDate3 = new Date(Long.parseLong(mCards.get(position)
					.getTime()));

			String time3 = sdf3.format(curDate3);
			holder1.tv_notice_time.setText(time3);
			holder1.tv_notice_title.setText(mCards.get(position).getTitle());
			holder1.tv_notice_content
					.setText(mCards.get(position).getContent());

			// Message types "0", "1" and "2" select the notice, activity and industry icons; any
			// other value sets no icon, so a recycled row keeps the icon it showed last.
			if (mCards.get(position).getMessageType().equals("0")) {
				holder1.iv_notice.setImageDrawable(mContext
						.getResources().getDrawable(R.drawable.gg));

			} else if (mCards.get(position).getMessageType().equals("1")) {
				holder1.iv_notice.setImageDrawable(mContext
						.getResources().getDrawable(R.drawable.zxhd));

			} else if (mCards.get(position).getMessageType().equals("2")) {
				holder1.iv_notice.setImageDrawable(mContext
						.getResources().getDrawable(R.drawable.hyzx));

			}

			// A new listener is set on every bind, so the captured position always matches the
			// item now shown in the reused row.
			holder1.ll_notice_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// positions is assigned right after the request starts; the success callback
					// reads it when the response arrives.
					getDataInfo(mCards.get(position).getMessageId());
					positions = position;
					Log.i("messagecontnet", "messagecontnet"
							+ mCards.get(position).getMessageContent());
				}
			});
			break;

		case TYPE2:
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date curDate2 = new Date(Long.parseLong(mCards.get(position)
					.getTime()));

			String time2 = sdf2.format(curDate2);

			// Type "1" labels the card as a latest activity; every other type falls back to the
			// industry news header and icon.
			if (mCards.get(position).getMessageType().equals("1")) {
				holder2.tv_top_title.setText("最新活动");

				holder2.iv_top.setBackgroundResource(R.drawable.icon_message2);// 最新活动
			} else {
				holder2.tv_top_title.setText("行业资讯");
				holder2.iv_top.setBackgroundResource(R.drawable.icon_message3);// 行业资讯
			}

			holder2.tv_industry_time.setText(time2);
			holder2.tv_industry_content.setText(mCards.get(position)
					.getContent());
			holder2.tv_industry_title.setText(mCards.get(position).getTitle());
			// The picture path is appended to a fixed server base; moren is shown while the image
			// loads and also when the load fails.
			Picasso.with(mContext)
					.load("http://203.0.113.10:60063/"
							+ mCards.get(position).getPictrue()).placeholder(R.drawable.moren).error(R.drawable.moren)
					.into(holder2.iv_industry);
			holder2.ll_industry_item
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							getDataInfo(mCards.get(position).getMessageId());
							positions = position;

						}
					});

			break;

		case TYPE3:
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date curDate = new Date(Long.parseLong(mCards.get(position)
					.getTime()));

			String time = sdf.format(curDate);

			// Only items with isdisplaytime equal to 1 show the time header; any other value hides
			// it with GONE, which also frees its space.
			if (mCards.get(position).getIsdisplaytime() == 1) {
				holder3.rl_time.setVisibility(View.VISIBLE);
				holder3.tv_time_title_new_activity.setText(time);
			} else {
				holder3.rl_time.setVisibility(View.GONE);
			}

			holder3.tv_new_activity_time.setText(time);
			holder3.tv_zxhd.setText(mCards.get(position).getTitle());
			Picasso.with(mContext).load("http://203.0.113.10:60063/"+mCards.get(position).getPictrue()).placeholder(R.drawable.moren).error(R.drawable.moren).into(holder3.iv_new_activity);
		
			holder3.ll_new_activity_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getDataInfo(mCards.get(position).getMessageId());
					positions = position;
				}
			});
			break;
		}
		return convertView;

	}

	/**
	 * Built with the default constructor, so messages run on the looper of the thread that created
	 * the adapter; message 1 opens the detail screen for the item at positions, passed as a
	 * Serializable extra named data.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				mContext.startActivity(new Intent(mContext,
						InfoDetailNoticeActivity.class).putExtra("data",
						(Serializable) mCards.get(positions)));
				break;

			}
		};
	};

	/**
	 * Requests the detail for one message id, sent as the id query parameter in its decimal form.
	 */
	public void getDataInfo(int num) {
		String url1 = "http://203.0.113.10:60066/GetInfomation/GetInformationDetails?id=" + num;
		Logger.i("url1:" + url1);
		MyHttpClient.get3(url1, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Decodes the response body with the platform default charset.
				String content = new String(responseBody);
				Logger.json(content);
				Log.i("jin", "获取消息详情" + content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject != null) {
						// Expects a data object that wraps a Data object; getJSONObject and
						// getString throw JSONException when a key is missing, the catch below
						// swallows it, and then no detail screen opens.
						JSONObject dataobject = jsonObject.getJSONObject("data");
						if (dataobject != null) {
							JSONObject jsonobject2 = dataobject.getJSONObject("Data");
							if (jsonobject2 != null) {

								// An empty sendcontent keeps the item's existing content, but the
								// detail screen still opens.
								if (!TextUtils.isEmpty(jsonobject2.getString("sendcontent"))) {
									sendcontent = jsonobject2.getString("sendcontent");
									mCards.get(positions).setMessageContent(sendcontent);

								}
								// Navigation goes through handler instead of starting the activity
								// here, so startActivity runs on the handler's thread.
								Message message = Message.obtain();
								message.what = 1;
								handler.sendMessage(message);
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// A failed request is ignored: nothing is shown and no screen opens.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
			}
		});

	}

}
