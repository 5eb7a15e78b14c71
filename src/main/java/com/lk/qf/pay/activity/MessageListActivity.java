/*
 * Shows three tabs of messages downloaded by type 0, 1 or 2 and reveals each tab's list five items
 * at a time. chooseTab marks the tab and calls initDataIn, which either redisplays from stored
 * data or calls getDataInfo. The download is parsed into Card objects and stored as the tab's full
 * list, then handler message 1 makes initData build the first page and a new MessageAdapter.
 * Pulling up appends the next page from getFive; pulling down is throttled by count and timera
 * before handler message 2 resets the paging.
 */
package com.lk.qf.pay.activity;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.callatro.pay.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lk.qf.pay.adapter.MessageAdapter;
import com.lk.qf.pay.beans.Card;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.wedget.CommonTitleBar;
import com.lk.qf.pay.wedget.MyListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageListActivity extends BaseActivity implements View.OnClickListener{


	private MessageAdapter adapter1;
	private MessageAdapter adapter2;
	private MessageAdapter adapter3;

	private CommonTitleBar title;
	private LinearLayout line1, line2, line3;
	private MyListView mlv;
	/**
	 * count gates pull-down refresh, with 0 meaning allowed; numgg, numzxhd and numhyzx are the
	 * zero-based page indices last shown for tabs 0, 1 and 2.
	 */
	private int count = 0, numgg = 0, numzxhd = 0, numhyzx = 0;
	/**
	 * Tab whose data is loaded and shown; initData and initDataIn treat any value other than 0 or
	 * 1 as tab 2.
	 */
	private int currentDataType;
	private List<Card> tempList;
	/**
	 * Full lists from the last non-empty download for each tab; null until then.
	 */
	private List<Card> listGg;
	private List<Card> listZxhd;
	private List<Card> listHyzx;
	/**
	 * Lists the adapters display, growing by five per pull-up; when a full list holds five or
	 * fewer items the shown list is that same object.
	 */
	private List<Card> listGgNew;
	private List<Card> listZxhdNew;
	private List<Card> listHyzxNew;
	private int tabIndex = 0;
	private LinearLayout linearlayout1;
	private LinearLayout linearlayout2;
	private LinearLayout linearlayout3;
	private String notifystyle;
	private Card mCard;
	String time3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void initView() {
		title=(CommonTitleBar)findViewById(R.id.titlebar_layout);
		title.setActName("消息").setCanClickDestory(this, true);
		mlv = (MyListView) findViewById(R.id.mlv);
		line1 = (LinearLayout) findView(R.id.line1);
		line2 = (LinearLayout) findView(R.id.line2);
		line3 = (LinearLayout) findView(R.id.line3);
		linearlayout1 = (LinearLayout) findView(R.id.linearlayout1);
		linearlayout2 = (LinearLayout) findView(R.id.linearlayout2);
		linearlayout3 = (LinearLayout) findView(R.id.linearlayout3);
		linearlayout1.setOnClickListener(this);
		linearlayout2.setOnClickListener(this);
		linearlayout3.setOnClickListener(this);
		initRefreshScroll();
		// Created before any chooseTab call because initDataIn reads their sizes.
		listGgNew = new ArrayList<Card>();
		listZxhdNew = new ArrayList<Card>();
		listHyzxNew = new ArrayList<Card>();
		//从推送消息列表跳过来的状态
		if (!TextUtils.isEmpty(getIntent().getStringExtra("notifystyle"))) {
			notifystyle = getIntent().getStringExtra("notifystyle");
			if (notifystyle.equals("notice")) {
				currentDataType=0;
				chooseTab(0);
			} else if (notifystyle.equals("new_activity")) {
				currentDataType=1;
				chooseTab(1);
			} else if (notifystyle.equals("industry_information")) {
				currentDataType=2;
				chooseTab(2);
			}
		} else {
			chooseTab(0);
		}
	}

	/**
	 * Resets every tab's page counter to 0, then downloads only when the current tab's shown list
	 * is empty; otherwise initData rebuilds the first page from the stored list, so switching tabs
	 * or pulling down on a loaded tab shows the first five again without a request.
	 */
	private void initDataIn() {
		numgg = 0;
		numzxhd = 0;
		numhyzx = 0;
		if (currentDataType == 0) {
			if(listGgNew.size()>0){
				initData();
			}else{
				getDataInfo(0);
			}
		}else if (currentDataType == 1) {
			if(listZxhdNew.size()>0){
				initData();
			}else{
				getDataInfo(1);
			}
		} else {
			if(listHyzxNew.size()>0){
				initData();
			}else{
				getDataInfo(2);
			}
		}
	}


	/**
	 * 显示列表数据
	 */
	public void initData() {
		// Short lists are shown as they are and longer ones are cut to the counter's page, which
		// initDataIn has just set to 0; a null or empty full list keeps the shown list, so an
		// empty response still installs an adapter over it.
		if (currentDataType == 0) {
			if (listGg != null && listGg .size()> 0) {
				if (listGg .size()<= 5) {
					this.listGgNew = listGg;
				} else {
					this.listGgNew = getFive(listGg, numgg);
				}
			}
			adapter1 = new MessageAdapter(MessageListActivity.this, listGgNew,0);
			mlv.setAdapter(adapter1);
		} else if (currentDataType == 1) {
			if (listZxhd != null && listZxhd .size()> 0) {
				if (listZxhd .size()<= 5) {
					this.listZxhdNew = listZxhd;
				} else {
					this.listZxhdNew = getFive(listZxhd, numzxhd);
				}
			}
			adapter2 = new MessageAdapter(MessageListActivity.this, listZxhdNew,2);
			mlv.setAdapter(adapter2);
		} else {
			if (listHyzx != null && listHyzx .size()> 0) {
				if (listHyzx .size()<= 5) {
					this.listHyzxNew = listHyzx;
				} else {
					this.listHyzxNew = getFive(listHyzx, numhyzx);
				}
			}
			adapter3 = new MessageAdapter(MessageListActivity.this, listHyzxNew,2);
			mlv.setAdapter(adapter3);
		}
	}

	/*
	 * 获取列表数据
	 */
	public void getDataInfo(int numitem) {
		showLoadingDialog();
		// numitem is sent as the type parameter and below also decides which fields are read and
		// which full list receives the result.
		String url1="http://203.0.113.10:60063/Information.ashx?type=" + numitem;
		Logger.i("url1:"+ url1);
		MyHttpClient.get3(url1, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = new String(responseBody);
				Logger.json(content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject != null) {
						JSONArray jsonArray = jsonObject.getJSONArray("result");
						if (jsonArray != null && jsonArray.length() > 0) {
							tempList = new ArrayList<Card>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject1 = jsonArray.getJSONObject(i);
								int id = 0;
								// Fields default to empty strings and id to 0, and a blank value
								// keeps the default; a key missing from the object makes the JSON
								// getter throw, which ends parsing in the catch below.
								String sendtitle = "", sendsummary = "", addtime = "";
								String logo = "";
								if (numitem == 0) {// 公告
									if (jsonObject1.getInt("id") != 0) {
										id = jsonObject1.getInt("id");
									}
									if (!TextUtils.isEmpty(jsonObject1.getString("sendtitle"))) {
										sendtitle = jsonObject1.getString("sendtitle");
									}
									if (!TextUtils.isEmpty(jsonObject1.getString("sendsummary"))) {
										sendsummary = jsonObject1.getString("sendsummary");
									}
									if (!TextUtils.isEmpty(jsonObject1.getString("addtime"))) {
										addtime = jsonObject1.getString("addtime");
									}
									// Tab 0 entries carry a null logo; tabs 1 and 2 also read the
									// logo field.
									Card item = new Card(id, sendtitle, null,
											sendsummary, addtime);
									tempList.add(item);
								} else if (numitem == 2|| numitem == 1) {// 活动公告/行业资讯
									if (jsonObject1.getInt("id") != 0) {
										id = jsonObject1.getInt("id");
									}
									if (!TextUtils.isEmpty(jsonObject1.getString("sendtitle"))) {
										sendtitle = jsonObject1.getString("sendtitle");
									}
									if (!TextUtils.isEmpty(jsonObject1.getString("logo"))) {
										logo = jsonObject1.getString("logo");
									}
									if (!TextUtils.isEmpty(jsonObject1.getString("sendsummary"))) {
										sendsummary = jsonObject1.getString("sendsummary");
									}
									if (!TextUtils.isEmpty(jsonObject1.getString("addtime"))) {
										addtime = jsonObject1.getString("addtime");
									}
									Card item = new Card(id, sendtitle, logo,
											sendsummary, addtime);
									tempList.add(item);
								}
							}
							// The parsed list replaces the tab's full list wholesale, so a
							// repeated download never duplicates entries.
							if (numitem == 0) {
								listGg = tempList;
								Log.i("notity", listGg.size() + "listGg");
							}else if (numitem == 1) {
									listZxhd = tempList;
								Log.i("notity", listZxhd.size() + "listZxhd");
							} else if (numitem == 2) {
								listHyzx = tempList;
								Log.i("notity", listHyzx.size() + "listHyzx");
							}
							// Display goes through handler message 1, which closes the loading
							// dialog and runs initData on the main thread; an empty result array
							// sends the same message, so the dialog still closes.
							Message message = Message.obtain();
							message.what = 1;
							handler.sendMessage(message);
						} else {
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
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody,Throwable error) {
                showDialog_net_error(error);
			}
			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog();
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
	/**
	 * Returns page num of five: it copies exactly five items when at least five remain from index
	 * num*5, copies the one to four left otherwise, and returns an empty list past the end. For 12
	 * items, num 0 gives indices 0–4, num 2 gives 10–11 (12 minus 10 is 2), and num 3 gives
	 * nothing because 11 minus 15 is negative.
	 */
	public List<Card> getFive(List<Card> list, int num) {
		List<Card> listfive = new ArrayList<Card>();
		if (list.size()-1 - num * 5 >= 4) {
			for (int i = 0; i < 5; i++) {
				listfive.add(list.get(num * 5 + i));
			}
		} else if (list.size()-1 - num * 5 >= 0) {
			for (int i = 0; i < list.size() - num * 5; i++) {
				listfive.add(list.get(num * 5 + i));
			}
		}
		return listfive;
	}


	/**
	 * Message 1 ends a download and message 2 ends a delayed pull-down; both are handled on the
	 * main thread, where views may be touched.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				dismissLoadingDialog();
				initData();
			} else if (msg.what == 2) {
				mPullRefreshListView.onRefreshComplete();
				initDataIn();
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.linearlayout1) {
			chooseTab(0);
		} else if (v.getId() == R.id.linearlayout2) {
			chooseTab(1);
		} else if (v.getId() == R.id.linearlayout3) {
			chooseTab(2);
		}
	}

	/**
	 * All three indicator lines are grayed first so only the chosen one ends blue; an index
	 * outside 0 to 2 is still stored in currentDataType but highlights and loads nothing.
	 */
	public void chooseTab(int index) {
		try {
			Logger.i("选中" + index);
			tabIndex = index;
			currentDataType = tabIndex;
			line1.setBackgroundResource(R.color.gray);
			line2.setBackgroundResource(R.color.gray);
			line3.setBackgroundResource(R.color.gray);
			if (index == 0) {
				line1.setBackgroundResource(R.color.blue);
				currentDataType = 0;
				initDataIn();
			} else if (index == 1) {
				line2.setBackgroundResource(R.color.blue);
				currentDataType = 1;
				initDataIn();
			}else if(index == 2){
				line3.setBackgroundResource(R.color.blue);
				currentDataType = 2;
				initDataIn();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private PullToRefreshScrollView mPullRefreshListView;
	public void initRefreshScroll() {
		mPullRefreshListView = (PullToRefreshScrollView) findViewById(R.id.lv_all);

		mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);

		// BOTH enables pull-down, which does the delayed reset, and pull-up, which appends the
		// next page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉加载");
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载");
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以加载");
		ColorStateList csl = getResources().getColorStateList(R.color.text_color_gray_zise);
		mPullRefreshListView.getFooterLayout().setTextColor(csl);

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// The first pull-down schedules message 2 after 2000 ms and starts a 5000 ms
				// countdown that reopens the gate; another pull-down before the countdown ends
				// gets a toast and the indicator closes at once.
				if (count == 0) {
					Timer timer = new Timer();
					// TimerTask runs on a background thread, so it only posts to handler instead
					// of touching views.
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							Message message = Message.obtain();
							message.what = 2;
							handler.sendMessage(message);
						}
					}, 2000);
					count++;
					timera();

				} else {
					com.lk.qf.pay.tool.T.ss(MessageListActivity.this, "请稍后再刷新");
					mPullRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Each pull-up advances the tab's counter and appends the next five; past the end
				// getFive returns an empty list, so the counter keeps rising but nothing is added,
				// and before any download nothing happens except closing the indicator.
				if (currentDataType == 0 && listGg != null && adapter1 != null) {
					numgg++;
					listGgNew.addAll(getFive(listGg, numgg));
					adapter1.refreshValues(listGgNew);
				} else if (currentDataType == 1 && listZxhd != null && adapter2 != null) {
					numzxhd++;
					listZxhdNew.addAll(getFive(listZxhd, numzxhd));
					adapter2.refreshValues(listZxhdNew);
				} else if (currentDataType == 2 && listHyzx != null && adapter3 != null) {
					numhyzx++;
					listHyzxNew.addAll(getFive(listHyzx, numhyzx));
					adapter3.refreshValues(listHyzxNew);
				}
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}
	/**
	 * The one-second ticks do nothing; only onFinish matters, reopening the pull-down gate by
	 * setting count back to 0 after 5000 ms.
	 */
	public void timera() {
		new CountDownTimer(5000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				count = 0;
			}
		}.start();
	}
}
