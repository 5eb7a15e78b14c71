/*
 * Shows a notification screen with four tabs: three typed tabs (types 0, 1 and 2) and an "all" tab
 * (currentDataType 3). A typed tab fetches its whole Card list in one request, caches it, and
 * reveals it five items at a time. The all tab pages NotityInfo items from a server ten per
 * request. HTTP callbacks and Timer tasks hand their results to handler as messages, and the
 * message code picks the step. currentDataType, pagesNumber, isrefresh and the per-type counters
 * are shared by clicks, pull callbacks and the handler, so each must be set before the rebuild or
 * request that reads it. Pull-down refresh is throttled by count, which timera resets.
 */
package com.lk.qf.pay.fragment;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.callatro.pay.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lk.qf.pay.activity.MainTabActivity;
import com.lk.qf.pay.adapter.MessageNewAdapter;
import com.lk.qf.pay.adapter.NotifyAdapter;
import com.lk.qf.pay.beans.Card;
import com.lk.qf.pay.beans.NotityInfo;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.tool.AppManager;
import com.lk.qf.pay.tool.Callback;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MerchantInfoTools;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.utils.JieTuUtils;
import com.lk.qf.pay.wedget.MyListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every tab row and button in the layout registers this fragment as its click listener, so onClick
 * routes all taps by view id.
 */
public class NofityFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Adapter for the all tab in mlistview. Only initAdapter creates it, on message 5, so message
	 * 4's refreshValues needs a message 5 to have run first.
	 */
	private NotifyAdapter mAdapter;
	private View layoutView;
	private TextView disconnectText;
	private TextView btn_notice;
	MerchantInfoTools merchantInfoTools;
	public PullToRefreshScrollView mPullRefreshListView;
	/**
	 * Pull-down throttle: 0 lets a refresh be scheduled, 1 means one is pending or was just made
	 * and further pulls are refused, and timera sets it back to 0.
	 */
	private int count = 0;

	private LinearLayout line1, line2, line3, line4;
	private MyListView mlistview;
	private MyListView mlistview2;
	private LinearLayout ll_jieping, ll_notice, ll_new_activity,
	ll_industry_information, ll_all;
	/**
	 * Per-type display lists holding the items revealed so far: Gg is type 0, Zxhd type 1, Hyzx
	 * type 2. An empty display list makes initDataIn fetch from the server instead of rebuilding
	 * from the cache.
	 */
	private List<Card> listGgNew,listZxhdNew,listHyzxNew;
	/**
	 * Per-type full lists from getDataInfo2, replaced only when a reply holds at least one item.
	 */
	private List<Card> listGg,listZxhd,listHyzx;
	/**
	 * Scratch list built for each getDataInfo2 reply, then assigned as-is to one of the full
	 * lists.
	 */
	private List<Card> tempList2;
	private MessageNewAdapter adapter1, adapter2, adapter3;
	/**
	 * Selected tab: 0 to 2 are the typed tabs and 3 is the all tab. initData, initDataIn, message
	 * 2 and both pull callbacks branch on it.
	 */
	private int currentDataType;
	private ImageView iv;
	private List<NotityInfo> notityInfos;
	private List<NotityInfo> tempList;
	private RelativeLayout rl_animal;
	private TextView tv_animal;
	/**
	 * Last translationX of the tab indicator in pixels, used as the start point of the next
	 * animation.
	 */
	int distances;
	private static final int REQUEST_USER = 2;

	private static final int UP_REFRESH_UPLOAD_DATA = 4;
	private static final int DOWN_REFRESH_OR_INIT_UPLOAD_DATA = 5;
	private static final int DOWN_REFRESH = 6;
	/**
	 * Accumulated all-tab items: message 5 replaces the list with the reply's list, and message 4
	 * appends to it.
	 */
	private List<NotityInfo> listfinal = new ArrayList<NotityInfo>();
	/**
	 * TotalPage from the last paged reply, compared with pagesNumber to stop loading more pages.
	 */
	private int totalPage = 0;
	/**
	 * True when a page-1 load comes from pull-down. It suppresses the loading dialog and lets
	 * message 5 end the refresh animation.
	 */
	private boolean isrefresh;
	private int tabIndex = 0;
	/**
	 * Zero-based index of the last five-item page revealed for each type. initDataIn resets them
	 * and a pull-up increments the current one.
	 */
	private int numgg = 0,numzxhd=0,numhyzx=0;
	/**
	 * Receives work from Timer threads and HTTP callbacks so that list and adapter changes run on
	 * the handler's thread.
	 */
	public Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A later page arrived: append it and advance pagesNumber so the next pull-up asks for
			// the following page.
			if (msg.what == UP_REFRESH_UPLOAD_DATA) {
				mPullRefreshListView.onRefreshComplete();
				if (msg.obj != null) {

					listfinal.addAll((List<NotityInfo>) msg.obj);
				}
				mAdapter.refreshValues(listfinal);
				pagesNumber++;
			} else if (msg.what == DOWN_REFRESH_OR_INIT_UPLOAD_DATA) {
				pagesNumber++;
				if (isrefresh) {
					mPullRefreshListView.onRefreshComplete();
				}
				listfinal = (List<NotityInfo>) msg.obj;
				initAdapter();
			}else if (msg.what == DOWN_REFRESH) {
				// Paging restarts at page 1, and isrefresh makes message 5 end the pull-to-refresh
				// animation. The request goes to getDataInfo for page 1.
				pagesNumber = 1;
				isrefresh = true;
				getDataInfo(pagesNumber);
				
			}else if (msg.what == 1) {
				dismissLoadingDialog();
				initData();
			
			}else if (msg.what == 2) {
				mPullRefreshListView.onRefreshComplete();
			
			// 清空当前类型的显示列表，使 initDataIn 重新请求数据
			if(currentDataType==0){
				listGgNew = new ArrayList<>();
			}else if(currentDataType==1){
				listZxhdNew = new ArrayList<>();
			}else if(currentDataType==2){
				listHyzxNew = new ArrayList<>();
			}
			initDataIn();
			}

		};
	};

	/**
	 * Factory that returns the fragment as BaseFragment with no arguments set.
	 */
	public static BaseFragment newInstance() {

		BaseFragment fragment = new NofityFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated before initViews, since every lookup there searches layoutView.
		layoutView = inflater.inflate(R.layout.fragment_notify_new, container,
				false);
		initViews();
		return layoutView;
	}

	/**
	 * Looks up views, wires clicks and pull-to-refresh, then opens on tab 0 and fetches type 0.
	 * Any exception is printed and swallowed, so fields after the failing step stay null.
	 */
	private void initViews() {
		try {
			merchantInfoTools = new MerchantInfoTools(getActivity());
			disconnectText = (TextView) layoutView
					.findViewById(R.id.btn_disconnect);
			disconnectText.setOnClickListener(this);
			btn_notice = (TextView) layoutView.findViewById(R.id.btn_notice);
			btn_notice.setOnClickListener(this);
			mlistview = (MyListView) layoutView.findViewById(R.id.mlv);
			mlistview2 = (MyListView) layoutView.findViewById(R.id.mlv2);
			ll_new_activity = (LinearLayout) layoutView
					.findViewById(R.id.ll_new_activity);
			ll_new_activity.setOnClickListener(this);
			ll_industry_information = (LinearLayout) layoutView
					.findViewById(R.id.ll_industry_information);
			ll_industry_information.setOnClickListener(this);
			ll_notice = (LinearLayout) layoutView.findViewById(R.id.ll_notice);
			ll_notice.setOnClickListener(this);
			ll_all = (LinearLayout) layoutView.findViewById(R.id.ll_all);
			ll_all.setOnClickListener(this);
			initRefreshScroll();
			notityInfos = new ArrayList<NotityInfo>();
			isrefresh = false;
			line1 = (LinearLayout) layoutView.findViewById(R.id.line1);
			line2 = (LinearLayout) layoutView.findViewById(R.id.line2);
			line3 = (LinearLayout) layoutView.findViewById(R.id.line3);
			line4 = (LinearLayout) layoutView.findViewById(R.id.line4);
			ll_jieping = (LinearLayout) layoutView
					.findViewById(R.id.ll_jieping);
			listGgNew = new ArrayList<>();
			listZxhdNew =  new ArrayList<>();
			listHyzxNew =  new ArrayList<>();
			listGg = new ArrayList<>();
			listZxhd =new ArrayList<>();
			listHyzx = new ArrayList<>();
			// These lookups go through this class's own findViewById override, which searches
			// layoutView.
			iv = (ImageView) findViewById(R.id.iv);
			rl_animal = (RelativeLayout) findViewById(R.id.rl_animal);
			tv_animal = (TextView) findViewById(R.id.tv_animal);
			
			currentDataType = 0;
			// The request's message 1 later calls initData, which fills mlistview2 for type 0.
			getDataInfo2(0);
			
			// With code and codes both 1, the indicator slides to distance muiltWidth, which is
			// the first tab.
			code = 1;
			buttonTranslation(code);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Binds a new NotifyAdapter over the current listfinal to mlistview. The all tab uses this
	 * adapter.
	 */
	private void initAdapter() {
		mAdapter = new NotifyAdapter(getContext(), listfinal);
		mlistview.setAdapter(mAdapter);
	}

	int mWidth, mHeight;

	/***
	 * 按类型获取推送消息
	 */
	public void getDataInfo2(int numitem) {
		showLoadingDialog();
		String url1 = "http://203.0.113.10:60063/Information.ashx?type="+numitem;
		Logger.i("url1:"+url1);
		MyHttpClient.get3(url1, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog();

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Decodes the body with the platform default charset.
				String content = new String(responseBody);
				Logger.json(content);
				Log.i("jin", "获取消息数据+"+content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject != null) {

						// getJSONArray throws when "result" is absent, which goes to the catch,
						// and no message 1 is then sent.
						JSONArray jsonArray = jsonObject.getJSONArray("result");
						if (jsonArray != null && jsonArray.length() > 0) {
							tempList2 = new ArrayList<>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject1 = jsonArray
										.getJSONObject(i);

								int id = 0;
								String sendtitle = "";
								String logo = "";
								String sendsummary = "";
								String addtime = "";

								if (numitem ==0) {
									
									if(jsonObject1.getInt("id") != 0){
										id = jsonObject1.getInt("id");
									}
									// getString throws on a missing key, so each listed field must
									// be present. An empty value keeps the "" default.
									if(!TextUtils.isEmpty(jsonObject1
											.getString("sendtitle"))){
										sendtitle=jsonObject1
												.getString("sendtitle");
									}
									
									if(!TextUtils.isEmpty(jsonObject1
											.getString("sendsummary"))){
										sendsummary=jsonObject1
												.getString("sendsummary");
									}
									
									if(!TextUtils.isEmpty(jsonObject1
											.getString("addtime"))){
										addtime=jsonObject1
												.getString("addtime");
									}
								
									Card notityInfo = new Card(
											id, sendtitle,
											null, sendsummary,
											addtime);

									tempList2.add(notityInfo);
								} else if(numitem == 2 || numitem == 1){
									
									if(jsonObject1.getInt("id") != 0){
										id = jsonObject1.getInt("id");
									}
									
									if(!TextUtils.isEmpty(jsonObject1
											.getString("sendtitle"))){
										sendtitle=jsonObject1
												.getString("sendtitle");
									}
									
									if(!TextUtils.isEmpty(jsonObject1
											.getString("logo"))){
										logo=jsonObject1
												.getString("logo");
									}
									if(!TextUtils.isEmpty(jsonObject1
											.getString("sendsummary"))){
										sendsummary=jsonObject1
												.getString("sendsummary");
									}
									
									if(!TextUtils.isEmpty(jsonObject1
											.getString("addtime"))){
										addtime=jsonObject1
												.getString("addtime");
									}
								
									Card notityInfo = new Card(
											id, sendtitle,
											logo, sendsummary,
											addtime);

									tempList2.add(notityInfo);
									
								}
								
								
							}
							// Only a non-empty reply replaces the cached list, so an empty reply
							// leaves the previous items in place.
							if(numitem ==  0){
								
								listGg = tempList2;
								Log.i("notity", listGg.size()+"listGg");
								
							}else if(numitem ==  1){
								listZxhd = tempList2;
								Log.i("notity", listZxhd.size()+"listZxhd");
							}else if(numitem == 2){
								listHyzx = tempList2;
								Log.i("notity", listHyzx.size()+"listHyzx");
							}
							
						
							// Both branches send message 1 so the dialog closes and the tab is
							// rebuilt either way.
							Message message =Message.obtain();
							message.what = 1;
							handler.sendMessage(message);
							
						} else {
							Message message =Message.obtain();
							message.what = 1;
							handler.sendMessage(message);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// On failure only the loading dialog shown at start is dismissed.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				dismissLoadingDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	private int pagesNumber = 1;

	/***
	 * 获取所有推送消息
	 */
	public void getDataInfo(int pagenum) {
		// The dialog shows only for a first load that is not a pull-down refresh.
		if (pagesNumber == 1 && !isrefresh) {
			showLoadingDialog();
		}
		String url1 = "http://203.0.113.10:60066/GetInfomation/GetInformationByPage?page=" + pagenum
				+ "&pcount=10";
		MyHttpClient.get3(url1, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				if (pagesNumber == 1 && !isrefresh) {
					showLoadingDialog();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = new String(responseBody);
				Log.i("jin", "获取全部消息"+content);
				dismissLoadingDialog();
				Logger.json(content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject != null) {
						// A non-zero code shows the server message through T.ss and sends no
						// handler message, so listfinal and pagesNumber stay unchanged.
						if (jsonObject.optInt("code") == 0) {
							// 数据解析
							JSONObject jsonObjectData = new JSONObject(
									jsonObject.optString("data"));
							if (jsonObjectData != null) {

								totalPage = jsonObjectData.optInt("TotalPage");
								JSONArray jsonArray = jsonObjectData
										.getJSONArray("Data");
								tempList = new ArrayList<NotityInfo>();
								if (jsonArray != null && jsonArray.length() > 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject1 = jsonArray
												.getJSONObject(i);

										int id =0;
										String sendtitle = "";
										String logo = "";
										String sendsummary = "";
										String addtime = "";
										int messtype=0;
										// messtype must be present or getInt throws. Type 0 uses
										// the NotityInfo constructor that takes an int in the
										// fourth position, types 1 and 2 pass the coverlogo string
										// there, and other types are skipped.
										if(jsonObject1.getInt("messtype") != 0){
											messtype = jsonObject1.getInt("messtype");
										}
										if (messtype==0) {

											
											if(jsonObject1.getInt("id") != 0){
												id = jsonObject1.getInt("id");
											}
											
											if(!TextUtils.isEmpty(jsonObject1
													.getString("sendtitle"))){
												sendtitle=jsonObject1
														.getString("sendtitle");
											}
											
											if(!TextUtils.isEmpty(jsonObject1
													.getString("sendsummary"))){
												sendsummary=jsonObject1
														.getString("sendsummary");
											}
											
											if(!TextUtils.isEmpty(jsonObject1
													.getString("addtime"))){
												// substring(6, 19) keeps the 13 characters at
												// indexes 6 through 18. A shorter value throws,
												// which goes to the catch.
												addtime=jsonObject1
														.getString("addtime").substring(6, 19);
											}
										
											NotityInfo notityInfo = new NotityInfo(
													sendtitle, sendsummary,
													addtime, 1, 1, "",
													MApplication.getInstance()
															.getUser_2().uAccount,
													id,messtype+"");

											tempList.add(notityInfo);
										} else if(messtype == 2 || messtype == 1){
											
											if(jsonObject1.getInt("id") != 0){
												id = jsonObject1.getInt("id");
											}
											
											if(!TextUtils.isEmpty(jsonObject1
													.getString("sendtitle"))){
												sendtitle=jsonObject1
														.getString("sendtitle");
											}
											
											if(!TextUtils.isEmpty(jsonObject1
													.getString("coverlogo"))){
												logo=jsonObject1
														.getString("coverlogo");
											}
											if(!TextUtils.isEmpty(jsonObject1
													.getString("sendsummary"))){
												sendsummary=jsonObject1
														.getString("sendsummary");
											}
											
											if(!TextUtils.isEmpty(jsonObject1
													.getString("addtime"))){
												addtime=jsonObject1
														.getString("addtime").substring(6, 19);
											}
										
											NotityInfo notityInfo = new NotityInfo(
													sendtitle, sendsummary,
													addtime, logo, 1, "",
													MApplication.getInstance()
															.getUser_2().uAccount,
													id,messtype+"");

											tempList.add(notityInfo);
											
										}
										
										
									}
								}
								
								
								
								// pagesNumber above 1 means a page is being appended; otherwise
								// the list is replaced.
								if (pagesNumber > 1) {
									Message message = Message.obtain();
									message.what = UP_REFRESH_UPLOAD_DATA;
									message.obj = tempList;
									handler.sendMessage(message);
								} else {
									Message message = Message.obtain();
									message.what =DOWN_REFRESH_OR_INIT_UPLOAD_DATA;
									message.obj = tempList;
									handler.sendMessage(message);
								}
							}
						} else {
							T.ss(jsonObject.optString("message"));
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					if (pagesNumber > 1) {
						Message message = Message.obtain();
						message.what = UP_REFRESH_UPLOAD_DATA;
						message.obj = tempList;
						handler.sendMessage(message);

						
					} else {
						Message message = Message.obtain();
						message.what = DOWN_REFRESH_OR_INIT_UPLOAD_DATA;
						message.obj = tempList;
						handler.sendMessage(message);
					}
				}
					
				
				

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// Only the refresh animation ends. pagesNumber is unchanged, so the next pull-up
				// requests the same page again.
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after both success and failure, so the dialog from onStart is closed either
				// way.
				dismissLoadingDialog();
			}
		});
	}

	/**
	 * Both callbacks are empty, so the only effect is the initMerchant call itself.
	 */
	public void checkMerchantAuth() {

		merchantInfoTools.initMerchant(new Callback<T>() {
			@Override
			public void success(final T t) {
			}

			@Override
			public void failure() {
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Refreshes the disconnect button. When the tab activity reports "notify", paging is reset so
	 * the next getDataInfo is treated as a first load with the dialog.
	 */
	@Override
	public void onResume() {
		super.onResume();
		refreshConnect();
		if(MainTabActivity.currentFName.equals("notify")){
			Log.i("jin", "onreusm_nofityfragment");
			isrefresh = false;
			pagesNumber = 1;
		}
		

	}

	/**
	 * Shows the disconnect button only while the Bluetooth connection reports connected.
	 */
	public void refreshConnect() {
		if (MApplication.getInstance().bluetoothConnection.isConnected()) {
			disconnectText.setVisibility(View.VISIBLE);
		} else {
			disconnectText.setVisibility(View.GONE);
		}
	}

	/**
	 * code is the selected tab position, 1 to 4. codes stays 1 and is the origin that
	 * buttonTranslation measures from.
	 */
	int code = 1;
int codes = 1;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_disconnect:
			MApplication.getInstance().bluetoothConnection.disConnect();
			// The button hides only if isConn reads false right after disConnect returns.
			if (MApplication.getInstance().bluetoothConnection.isConn == false) {
				disconnectText.setVisibility(View.GONE);
			}
			break;
		case R.id.ll_notice:
			currentDataType = 0;
			chooseTab(0);
			code = 1;
			buttonTranslation(code);
			
			break;
		case R.id.ll_new_activity:
			currentDataType = 1;
			chooseTab(1);
			code = 2;
			buttonTranslation(code);
			
			break;
		case R.id.ll_industry_information:
			currentDataType = 2;
			chooseTab(2);
			code = 3;
			buttonTranslation(code);
			
			break;
		// The all tab issues no request here. It shows mlistview with whatever mAdapter holds, and
		// data arrives by pull-down (DOWN_REFRESH) or pull-up.
		case R.id.ll_all:
			line1.setBackgroundResource(R.color.gray);
			line2.setBackgroundResource(R.color.gray);
			line3.setBackgroundResource(R.color.gray);
			line4.setBackgroundColor(Color.parseColor("#F0B96E"));
			mlistview.setVisibility(View.VISIBLE);
			mlistview2.setVisibility(View.GONE);
			currentDataType = 3;
			code = 4;
			buttonTranslation(code);

			break;
		case R.id.btn_notice:
			// Screenshots the typed-tab list through JieTuUtils.
			JieTuUtils.screenshot(mlistview2, getActivity());
			break;
		default:
			break;
		}
	}

	/**
	 * Sizes the indicator to one third of 22/24 of the screen width and slides it from the last
	 * position. At width 1080: width is 22*1080/24 = 990 and muiltWidth is 45, so each tab is 330.
	 * For code 3, distance = (3-1)*990/3 + 45 = 705.
	 */
	public void buttonTranslation(int code) {
		WindowManager wm = getActivity().getWindowManager();

		int width = 22 * wm.getDefaultDisplay().getWidth() / 24;
		int muiltWidth = wm.getDefaultDisplay().getWidth() / 24;

		int distance = (code - codes) * width / 3 + muiltWidth;
		
		ViewGroup.LayoutParams lp = iv.getLayoutParams();
		lp.width =width /3 ;
		iv.setLayoutParams(lp);
		
		ObjectAnimator animator = ObjectAnimator.ofFloat(rl_animal,
				"translationX", distances, distance);
		animator.setDuration(300);
		animator.start();
		distances = distance;
		
		if (code == 4) {
			tv_animal.setText("全部");
		} else if (code == 1) {
			tv_animal.setText("公告");

		} else if (code == 2) {
			tv_animal.setText("最新活动");

		} else if (code == 3) {
			tv_animal.setText("行业资讯");

		}

	}

	/**
	 * Handles only indexes 0 to 2. All four underlines are grayed before the chosen one is
	 * highlighted, then initDataIn shows or fetches that type.
	 */
	public void chooseTab(int index) {
		try {
			
			Logger.i("选中" + index);
			tabIndex = index;
			currentDataType = tabIndex;
			try {
				line1.setBackgroundResource(R.color.gray);
				line2.setBackgroundResource(R.color.gray);
				line3.setBackgroundResource(R.color.gray);
				line4.setBackgroundResource(R.color.gray);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (index == 0) {
				line1.setBackgroundColor(Color.parseColor("#F0B96E"));
				 
				currentDataType = 0;
				initDataIn();
			} else if (index == 1) {
				line2.setBackgroundColor(Color.parseColor("#F0B96E"));
				 currentDataType = 1;
					initDataIn();	
			} else if (index == 2) {
				line3.setBackgroundColor(Color.parseColor("#F0B96E"));
				currentDataType = 2;
				initDataIn();
			} 

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Resets all page counters so the chosen tab restarts at its first five items. It rebuilds
	 * from the cache if the display list has items and fetches otherwise, so switching back to a
	 * loaded tab makes no request.
	 */
	private void initDataIn(){
		numgg = 0;
		numzxhd = 0;
		numhyzx  = 0;
		if (currentDataType == 0) {
			if (listGgNew.size() > 0) {
				initData();
			}else{
				getDataInfo2(0);
			}
		} else if (currentDataType == 1) {
			if (listZxhdNew.size() > 0) {
				initData();
			}else{
				getDataInfo2(1);
			}
		} else {
			if (listHyzxNew.size() > 0) {
				initData();
			}else{
				getDataInfo2(2);
			}
		}
	}
	

	
	
	/**
	 * Rebuilds the current typed tab with a new adapter. With 5 or fewer cached items the display
	 * list becomes the same list object as the cache, and a later pull-up adds nothing because
	 * getFive returns an empty list for page 1. An empty cache leaves the display list as it was.
	 */
	public void initData() {
		if (currentDataType == 0) {
			if(listGg.size()>0){
				if(listGg.size()<=5){
					listGgNew = listGg;
				}else{
					listGgNew =getFive(listGg,numgg);
				}
			}
			adapter1 = new MessageNewAdapter(getActivity(), listGgNew,0,0);
			mlistview.setVisibility(View.GONE);
			mlistview2.setVisibility(View.VISIBLE);
			mlistview2.setAdapter(adapter1);
		} else if (currentDataType == 1) {
			if(listZxhd.size()>0){
				if(listZxhd.size()<=5){
					listZxhdNew = listZxhd;
				}else{
					 listZxhdNew =getFive(listZxhd,numzxhd);
				}
			}
			mlistview.setVisibility(View.GONE);
			mlistview2.setVisibility(View.VISIBLE);
			adapter2 = new MessageNewAdapter(getActivity(), listZxhdNew, 2,1);
			mlistview2.setAdapter(adapter2);
		} else {
			if(listHyzx.size()>0){
				if(listHyzx.size()<=5){
					listHyzxNew = listHyzx;
				}else{
					listHyzxNew =getFive(listHyzx,numhyzx);
				}
			}
			
			mlistview.setVisibility(View.GONE);
			mlistview2.setVisibility(View.VISIBLE);
			adapter3 = new MessageNewAdapter(getActivity(), listHyzxNew, 2,2);
			mlistview2.setAdapter(adapter3);
		}
	}
	// 取第 num 页（每页 5 条）的数据
	public List<Card> getFive(List<Card> list,int num){
		List<Card> listfive = new ArrayList<>();
		if(list.size()-1-num*5>=4){
			for(int i = 0; i<5;i++){
				listfive.add(list.get(num*5+i));
			}
		}else if(list.size()-1-num*5>=0){
			for(int i = 0; i<list.size()-num*5;i++){
				listfive.add(list.get(num*5+i));
			}
		}
		return listfive;
	}
	
	/**
	 * Asks for confirmation. The positive button exits the app through AppManager, and the
	 * negative button only closes the dialog.
	 */
	private void goQuit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("您确定要退出吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				AppManager.getAppManager()
				.AppExit(getActivity());
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Unchecked generic cast: a view of the wrong type throws ClassCastException where the result
	 * is assigned.
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T findViewById(int paramInt) {
		return (T) layoutView.findViewById(paramInt);
	}

	/**
	 * Enables pulls at both ends. In this library getLoadingLayoutProxy(includeStart, includeEnd)
	 * makes the first proxy cover only the end (pull-up) layout and the second only the start
	 * (pull-down) layout.
	 */
	public void initRefreshScroll() {
		mPullRefreshListView = (PullToRefreshScrollView) findViewById(R.id.lv_all);
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		ILoadingLayout top = mPullRefreshListView.getLoadingLayoutProxy(false,
				true);
		top.setPullLabel("上拉加载"); // 刚下拉时，显示的提示
		top.setRefreshingLabel("正在加载");// 刷新时
		top.setReleaseLabel("放开以加载"); // 下来达到一定距离时，显示的提示

		ILoadingLayout bottom = mPullRefreshListView.getLoadingLayoutProxy(
				true, false);
		bottom.setPullLabel("下拉加载"); // 刚下拉时，显示的提示
		bottom.setRefreshingLabel("正在加载");// 刷新时
		bottom.setReleaseLabel("放开以加载"); // 下来达到一定距离时，显示的提示

		ColorStateList csl = getActivity().getResources().getColorStateList(
				R.color.text_color_gray_zise);
		mPullRefreshListView.getFooterLayout().setTextColor(csl);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {

						// The first pull schedules its message 2 s later on a new Timer thread and
						// sets count to 1. Pulls made before timera's 5 s run out are refused, and
						// only a count of 1 shows a toast.
						if (count == 0) {
							if (currentDataType == 3) {
								Timer timer = new Timer();
								timer.schedule(new TimerTask() {
									@Override
									public void run() {
										Message message = Message.obtain();
										message.what = DOWN_REFRESH;
										handler.sendMessage(message);
									}
								}, 2000);
								count++;
								timera();
							} else {
								Timer timer = new Timer();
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
								 
							}

						} else if (count == 1) {
							Toast.makeText(getContext(), "请稍后再刷新",
									Toast.LENGTH_LONG).show();

							mPullRefreshListView.onRefreshComplete();
						} else {
							mPullRefreshListView.onRefreshComplete();
						}

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {

						// Stops after the last page. With totalPage 3, loading pages 1 to 3 leaves
						// pagesNumber at 4, and 4 > 3 gives "no more data". On the first pull,
						// totalPage is 0 and pagesNumber 1 fails the > 1 test, so page 1 loads.
						if (currentDataType == 3) {
							if (pagesNumber > totalPage && pagesNumber > 1) {
								mPullRefreshListView.onRefreshComplete();
								T.ss("没有更多数据啦");
							} else {
								getDataInfo(pagesNumber);
							}

						} else {
							// Typed tabs make no request: the next five cached items are appended
							// locally. This needs the tab's adapter from an earlier initData.
							if (currentDataType == 0) {								
								numgg++;
								listGgNew.addAll(getFive(listGg,numgg));
								adapter1.refreshValues(listGgNew);
							} else if (currentDataType == 1) {
								numzxhd++;
								listZxhdNew.addAll(getFive(listZxhd,numzxhd));
								adapter2.refreshValues(listZxhdNew);
							} else if (currentDataType == 2) {
								numhyzx++;
								listHyzxNew.addAll(getFive(listHyzx,numhyzx));
								adapter3.refreshValues(listHyzxNew);
							}
							mPullRefreshListView.onRefreshComplete();
						}

					}
				});

	}

	// 5 秒后允许再次下拉刷新
	public void timera() {

		// Runs 5000 ms with ticks every 1000 ms. Only onFinish acts, reopening pull-down refresh.
		new CountDownTimer(5000, 1000) {

			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				count = 0;
			}
		}.start();
	}
}
