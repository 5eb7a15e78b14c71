/*
 * Binds a list of Card items to list rows and opens a detail screen when a row is tapped. The
 * constructor's type picks one of three row layouts for every row, and getView inflates or reuses
 * that layout through a view holder, then fills time, title, info and image from the card. A row
 * click sends a detail request by card id and keeps the clicked position in positions. On a
 * successful reply the code stores sendcontent and posts message 1 to handler, which starts
 * InfoDetailCardActivity with that card.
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

public class MessageNewAdapter extends BaseAdapter{
	// 普通
	private final int TYPE1 = 0;
	// 有时间，标题，文字，图片
	private final int TYPE2 = 1;

	// 有标题页，文字，图片
	private final int TYPE3 =2;
	private LayoutInflater inflater;
	private List<Card> mCards;
	private Context mContext;
	private String sendcontent;
	/**
	 * Passed to the detail screen as the currenttype extra; stays 0 when the three-argument
	 * constructor is used.
	 */
	private int currenttype;
	int count=0;
	/**
	 * The holders are shared fields, reassigned on every getView call, so each one only refers to
	 * the row currently being bound.
	 */
	ViewHolder1 holder1=null;
	ViewHolder2 holder2=null;
	ViewHolder3 holder3=null;

	/**
	 * Selects the row layout in getView: 0 is time, title and info; 1 is time, title and bottom
	 * image; 2 is time, title, info and left image; getView's switches handle no other value.
	 */
	private int type=0;
	public MessageNewAdapter(Context mContext, List<Card> mCards,int type)  {
		this.mContext = mContext;
		this.mCards = mCards;
		this.type=type;
		inflater = LayoutInflater.from(mContext);
	}

	public MessageNewAdapter(Context mContext, List<Card> mCards,
			int type, int currenttype) {
		this.mContext = mContext;
		this.mCards = mCards;
		this.type=type;
		this.currenttype=currenttype;
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Replaces the backing list and invalidates the data set, so the list rebuilds its rows from
	 * mCards2.
	 */
	public void refreshValues(List<Card> mCards2) {
		mCards = null;
		mCards = mCards2;

		notifyDataSetInvalidated();
		Logger.i("refreshValues");
	}

	@Override
	public int getCount() {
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

	/**
	 * Reports TYPE1 when the card's drawable or its info is empty and TYPE3 otherwise; the list
	 * groups recycled views by this value, while the layout itself comes from type.
	 */
	@Override
	public int getItemViewType(int position) {
		return TextUtils.isEmpty(mCards.get(position).getDrawable())
				|| TextUtils.isEmpty(mCards.get(position).getMinfo()) ? TYPE1
				: TYPE3;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			
			// A new row is inflated without a parent and tagged with its holder, so a recycled row
			// can fetch the holder through getTag instead of repeating findViewById.
			if (convertView == null) {
				switch(type){
				case 0:
					convertView = inflater.inflate(R.layout.item_notice, null, false);
					holder1 = new ViewHolder1();
					holder1.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
					holder1.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
					holder1.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
					convertView.setTag(holder1);
					break;
				case 1:
					convertView = inflater.inflate(R.layout.item_new_activity, null, false);
					holder2 = new ViewHolder2();
					holder2.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
					holder2.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
					holder2.iv_bottom = (ImageView) convertView.findViewById(R.id.iv_bottom);
					convertView.setTag(holder2);
					break;
				case 2:
					convertView = inflater.inflate(R.layout.item_info, null, false);
					holder3 = new ViewHolder3();
					holder3.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
					holder3.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
					holder3.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
					holder3.iv_left = (ImageView)convertView.findViewById(R.id.iv_left);
					convertView.setTag(holder3);
					break;
				}
				
			} else {
				switch(type){
				case 0:
				holder1=(ViewHolder1) convertView.getTag();
				break;
				case 1:
				holder2=(ViewHolder2) convertView.getTag();
				break;
				case 2:
				holder3=(ViewHolder3) convertView.getTag();
				break;
				}
			}
			
			switch(type){
			case 0:
				holder1.tv_time.setText(mCards.get(position).getMtime());
				holder1.tv_title.setText(mCards.get(position).getDescription());
				holder1.tv_info.setText(mCards.get(position).getMinfo());
				break;
			case 1:
				holder2.tv_time.setText(mCards.get(position).getMtime());
				holder2.tv_title.setText(mCards.get(position).getDescription());
				// Only a non-null drawable path starts a load; Picasso shows the moren image while
				// loading and when the load fails.
				if (mCards.get(position).getDrawable() != null) {
					Picasso.with(mContext).load("http://203.0.113.10:60063/"+mCards.get(position).getDrawable()).placeholder(R.drawable.moren).error(R.drawable.moren).into(holder2.iv_bottom);
				}
				break;
			case 2:
				holder3.tv_info.setText(mCards.get(position).getMinfo());
				holder3.tv_time.setText(mCards.get(position).getMtime());
				holder3.tv_title.setText(mCards.get(position).getDescription());
				if (mCards.get(position).getDrawable() != null) {
					Picasso.with(mContext).load("http://203.0.113.10:60063/"+mCards.get(position).getDrawable()).placeholder(R.drawable.moren).error(R.drawable.moren).into(holder3.iv_left);
				}
				
				break;
			}
		
		// The listener is set again on each bind, so it captures the position this row shows now.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳转时获取详情
				getDataInfo(mCards.get(position).getId());
				// Read by handler when the detail reply arrives, to pick the card sent to the
				// detail screen.
				positions=position;
				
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
	
	    private int positions;
		/**
		 * Requests the detail for id num; navigation happens only through handler, after a
		 * successful reply whose JSON holds a result object.
		 */
		public  void getDataInfo(int num) {
			
			final String url1 = "http://203.0.113.10:60063/InformationDetail.ashx?id="+num;
			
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
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {

					String res = new String(responseBody);
					Logger.json(res);

					Log.i("jin4","初始化商户信息"+res);

					try {
						JSONObject	jsonObject = new JSONObject(res);


						if (jsonObject != null) {
							// getJSONObject and getString throw when the key is missing; the catch
							// below then swallows it, no message is sent and nothing opens.
							JSONObject	result=jsonObject.getJSONObject("result");
							if(result!=null){
								// When sendcontent is empty, the field keeps whatever it held
								// before.
								if(!TextUtils.isEmpty(result.getString("sendcontent"))){

									sendcontent=(String) result.getString("sendcontent");
									
								}
								Message message = Message.obtain();
								message.what=1;
								handler.sendMessage(message);
							}
						}	
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// A failed request posts no message, so no screen opens.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					
				}
			});
			
		}
		
    /**
     * Built with the default constructor, so it runs on the looper of the thread that creates the
     * adapter; message 1 starts the detail activity, and the card is cast to Serializable, so Card
     * must implement it or the cast throws.
     */
    public Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
				mContext.startActivity(
						new Intent(mContext,InfoDetailCardActivity.class).putExtra("data", (Serializable) mCards.get(positions)).putExtra("content", sendcontent).putExtra("currenttype",currenttype)
						
				);
				break;
			}
			
		}
    	
    };
    
}
