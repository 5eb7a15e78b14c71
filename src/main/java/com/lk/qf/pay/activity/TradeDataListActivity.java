/*
 * Loads and shows one list of records picked by the "type_trade_sh" and "time" intent extras. The
 * list may be daily or monthly trades, directly attached merchants, child partners, device
 * purchase requests, or activations. initView turns the type into the code string isDirect, and
 * getAllTypeListData turns that code into a GET URL built from the logged-in account, the time
 * extra and a filter flag. The async success callback parses the response's "data" array into
 * TradeData rows in listfinal, then posts a message to handler. The handler records current_type
 * and fills mlistview (inside ll_tuandui) or mlistview2 (inside ll_trade), or shows the empty view
 * ll_zwsj. The search button filters listfinal by exact phone or name and redraws according to
 * current_type. Pull-down reloads at most once per five seconds through the count flag and a
 * countdown timer.
 */
package com.lk.qf.pay.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callatro.pay.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lk.qf.pay.adapter.TradeDataAndTunDuiAdapter;
import com.lk.qf.pay.beans.DayAndMonthTradeInfo;
import com.lk.qf.pay.beans.NotityInfo;
import com.lk.qf.pay.beans.TradeData;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MerchantInfoTools;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.utils.ExpresssoinValidateUtil;
import com.lk.qf.pay.wedget.CommonTitleBar;
import com.lk.qf.pay.wedget.EditTextWithClear4;
import com.lk.qf.pay.wedget.MyListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the click listener of the search text tv_sousuo in initView; onClick only acts on
 * that view.
 */
public class TradeDataListActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Set to this in onCreate before initView runs.
	 */
	private Context context;
	private CommonTitleBar title;
	/**
	 * Both lists are set disabled in initView; the handler puts merchant, partner and device rows
	 * in mlistview and amount or activation rows in mlistview2.
	 */
	private MyListView mlistview,mlistview2;
	private List<TradeData> notityInfos, notityInfost;
	/**
	 * Replaced with a new empty list each time getDataInfo parses a page, and passed as the
	 * message obj it posts.
	 */
	private List<TradeData> tempList;
	/**
	 * Pull-down throttle: 0 allows a reload, onPullDownToRefresh sets it to 1, and the timer
	 * started by timera puts it back to 0 after 5000 ms.
	 */
	private int count = 0;
	/**
	 * Set false in initView; the paging loaders show their loading dialog only while this is false
	 * and pagesNumber is 1.
	 */
	private boolean isrefresh;
	private EditTextWithClear4 et_sousuo;
	private TextView tv_sousuo;

	/**
	 * Starts at 1 and is only read in this class, so the paging loaders choose their message code
	 * from it.
	 */
	private int pagesNumber = 1;
	/**
	 * Rows of the last successful non-empty load; each such load replaces the list rather than
	 * appending, and both the adapters and the search read it.
	 */
	private List<TradeData> listfinal = new ArrayList<>();

	/**
	 * Filled from the "TotalPage" field of a getDataInfo response.
	 */
	private int totalPage = 0;
	/**
	 * Replaced with a new list on each code-0 response of getDeviceList and sent as the message
	 * obj.
	 */
	private List<TradeData> dingdanList = new ArrayList<>();

	/**
	 * The handler shows ll_tuandui whenever it fills mlistview and ll_trade whenever it fills
	 * mlistview2, so each container is paired with one list.
	 */
	private LinearLayout ll_tuandui,ll_trade;

	// 上啦刷新 下拉刷新
	public PullToRefreshScrollView mPullRefreshListView;
	/**
	 * Empty-state view, made visible when a load or a search yields no rows.
	 */
	private LinearLayout ll_zwsj;
	private String type_trade_sh;// 传递过来的查询类型
	/**
	 * Format depends on the type: a day value used as is, a month value to which
	 * getAllTypeListData appends "-01", or "start,end" for the two device request types.
	 */
	private String trade_times;// 查询时间
	/**
	 * Message codes 4 and 5 are posted by getDeviceList and getDataInfo: 4 when pagesNumber is
	 * above 1, 5 otherwise.
	 */
	private static final int DOWN_REFRESH = 6;
	private static final int UP_REFRESH_UPLOAD_DATA = 4;
	private static final int DOWN_REFRESH_OR_INIT_UPLOAD_DATA = 5;
	private TextView tv_name_type,tv_time_title;

	MerchantInfoTools merchantInfoTools;
	/**
	 * Set by getAllTypeListData; when isDirect matches no case the value is left as it was, null
	 * before any load.
	 */
	private String urls;
	/**
	 * A new adapter is created for every redraw, whether from a load or a search.
	 */
	private TradeDataAndTunDuiAdapter mAdapter;
	private static final int ZIYINGSHANGHU_DATA =11;//type_trade_sh:tundui_ziying 直营商户
	private static final int ZIJIHUOBAN_DATA =12;//type_trade_sh:tundui_ziji 子级伙伴
	/**
	 * Also used for the activation types and for a response whose data array is empty, so all of
	 * these render in mlistview2.
	 */
	private static final int DAYANDMONTH_DATA =13;//type_trade_sh:daytrade_ziying 日累计交易   current_yue_ziying月累计交易
	private static final int DEVICE_NUM_DATA =14;//type_trade_sh:device_num_my 设备申请
	/**
	 * Code "0" to "11" chosen from type_trade_sh in initView; it stays null when the extra is
	 * missing, empty or unrecognised.
	 */
	private String isDirect;
	/**
	 * Which list the last load filled: 0 merchants, 1 partners, 2 amounts or activations in
	 * mlistview2, 3 device requests; onClick redraws search results through the same choice.
	 */
	private int current_type=0;
	private DayAndMonthTradeInfo dayAndMonthTradeInfo;

	/**
	 * The content view must be set before initView, because initView looks up every view and
	 * starts the first load.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade_data_list);
		context = this;
		initView();


	}

	/**
	 * Reads the extras, sets the title bar and heading text, maps the type to isDirect, wires the
	 * views, then starts the first load.
	 */
	private void initView() {
		// Any exception here, such as a missing view, is only printed, so the screen can stay
		// partly set up with no load started.
		try {
			title = (CommonTitleBar) findView(R.id.titlebar_banklist);
			tv_name_type= (TextView) findViewById(R.id.tv_name_type);
			tv_time_title= (TextView) findViewById(R.id.tv_time_title);
			if (getIntent() != null) {
				// Only a non-empty type extra sets type_trade_sh, trade_times and isDirect;
				// otherwise all three stay null.
				if(!TextUtils.isEmpty(getIntent().getStringExtra("type_trade_sh"))){
					type_trade_sh=getIntent().getStringExtra("type_trade_sh");
					trade_times=getIntent().getStringExtra("time");
					tv_time_title.setText(trade_times);
					// Several types share a code: historytrade_ziying and current_yue_ziying both
					// give "4", and historytrade_ziji and current_yue_ziji both give "5", so each
					// pair sends the same request.
					switch (type_trade_sh){
						case "daytrade_ziying":
							title.setActName("直营商户交易").setCanClickDestory(this, true);
							tv_name_type.setText("直营商户交易");
							isDirect="1";
							break;
						case "daytrade_ziji":
							title.setActName("子级伙伴交易").setCanClickDestory(this, true);
							tv_name_type.setText("子级伙伴交易");
							isDirect="0";
							break;
						case "historytrade_ziying":
							title.setActName("直营商户交易").setCanClickDestory(this, true);
							tv_name_type.setText("直营商户交易");
							isDirect="4";
							break;
						case "historytrade_ziji":
							title.setActName("子级伙伴交易").setCanClickDestory(this, true);
							tv_name_type.setText("子级伙伴交易");
							isDirect="5";
							break;
						case "device_num_my":
							title.setActName("我的申请").setCanClickDestory(this, true);
							tv_name_type.setText("我的申请");
							isDirect="6";
							break;
						case "device_num_huoban":
							title.setActName("伙伴申请").setCanClickDestory(this, true);
							tv_name_type.setText("伙伴申请");
							isDirect="7";
							break;
						// The two team types set only the title bar and leave tv_name_type
						// unchanged.
						case "tundui_ziying":
							title.setActName("直营商户").setCanClickDestory(this, true);
							isDirect="2";
							break;
						case "tundui_ziji":
							title.setActName("子级伙伴").setCanClickDestory(this, true);
							isDirect="3";
							break;
						case "current_yue_ziying"://该状态的当前月为月累计的历史交易
							title.setActName("直营商户交易").setCanClickDestory(this, true);
							tv_name_type.setText("直营商户交易");
							isDirect="4";
							break;
						case "current_yue_ziji":
							title.setActName("子级伙伴交易").setCanClickDestory(this, true);
							tv_name_type.setText("子级伙伴交易");
							isDirect="5";
							break;
						case "zysh_device_activity_month":
							title.setActName("直营商户激活").setCanClickDestory(this, true);
							tv_name_type.setText("直营商户激活");
							isDirect="8";
							break;
						case "zysh_device_activity_day":
							title.setActName("直营商户激活").setCanClickDestory(this, true);
							tv_name_type.setText("直营商户激活");
							isDirect="9";
							break;
						case "zjhb_device_activity_month":
							title.setActName("子级伙伴激活").setCanClickDestory(this, true);
							tv_name_type.setText("子级伙伴激活");
							isDirect="10";
							break;
						case "zjhb_device_activity_day":
							title.setActName("子级伙伴激活").setCanClickDestory(this, true);
							tv_name_type.setText("子级伙伴激活");
							isDirect="11";
							break;
					}
				}
			}
			// The back button only closes this screen.
			title.btn_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			mlistview = (MyListView) findViewById(R.id.mlv);
			mlistview2 = (MyListView) findViewById(R.id.mlv2);
			mlistview.setEnabled(false);
			mlistview2.setEnabled(false);
			// Must run before getAllTypeListData, because the request callbacks call
			// onRefreshComplete on mPullRefreshListView, which this method assigns.
			initRefreshScroll();
			// Only set to an empty list here.
			notityInfos = new ArrayList<>();
			isrefresh = false;

			ll_zwsj = (LinearLayout) findViewById(R.id.ll_zwsj);
			ll_tuandui = (LinearLayout) findViewById(R.id.ll_tuandui);
			ll_trade = (LinearLayout) findViewById(R.id.ll_trade);
			et_sousuo = (EditTextWithClear4) findViewById(R.id.et_sousuo);
			tv_sousuo = (TextView) findViewById(R.id.tv_sousuo);
			tv_sousuo.setOnClickListener(this);
			// First load; later loads come only from pull-down.
			getAllTypeListData();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Two steps: the isDirect string is turned into an int type, then the type picks the endpoint
	 * and query. An unknown code leaves type at -1, so no URL case runs and the previous urls
	 * value is requested.
	 */
	private void getAllTypeListData() {
		try {
			int type=-1;
			// A switch on a null string throws NullPointerException; it is caught by the outer
			// catch and no request is sent.
			switch (isDirect){

				case "0":
					type =0;
					break;
				case "1":
					type =1;
					break;
				case "2":
					type =2;
					break;
				case "3":
					type =3;
					break;
				case "4":
					type =4;
					break;
				case "5":
					type =5;
					break;
				case "6":
					type =6;
					break;
				case "7":
					type =7;
					break;
				case "8":
					type =8;
					break;
				case "9":
					type =9;
					break;
				case "10":
					type =10;
					break;
				case "11":
					type =11;
					break;
			}

			// Day types pass trade_times as "day". Month types append "-01", so a month value M is
			// sent as M-01. Device types split it on a comma, so "A,B" gives start=A and end=B.
			switch (type){

				case 0:
					// isDirect=0 selects child partners and isDirect=1 direct merchants, matching
					// the daytrade_ziji and daytrade_ziying cases.
					urls="http://203.0.113.10:8049/GetDayRecordDetail/GetDayRecordDetail?phone="+MApplication.getInstance().getUser_2().uAccount+"&day="+trade_times+"&isDirect=0";
					break;
				case 1:
					urls="http://203.0.113.10:8049/GetDayRecordDetail/GetDayRecordDetail?phone="+MApplication.getInstance().getUser_2().uAccount+"&day="+trade_times+"&isDirect=1";
					break;
				case 2:
					urls="http://203.0.113.10:8049/GetDirectPos/GetDirectPos?phone="+MApplication.getInstance().getUser_2().uAccount;
					break;
				case 3:
					urls="http://203.0.113.10:8049/GetChildDetail/GetChildDetail?phone="+MApplication.getInstance().getUser_2().uAccount;
					break;
				case 4:
					urls="http://203.0.113.10:8049/GetMonthHistoryDetail/GetMonthHistoryDetail?phone="+MApplication.getInstance().getUser_2().uAccount+"&month="+trade_times+"-01"+"&isDirect=1";
					break;
				case 5://月累计的子级伙伴交易筛选参数是0
					urls="http://203.0.113.10:8049/GetMonthHistoryDetail/GetMonthHistoryDetail?phone="+MApplication.getInstance().getUser_2().uAccount+"&month="+trade_times+"-01"+"&isDirect=0";
					break;
				case 6://我的申请
					String[] str_array =trade_times.split(",");
					// Without a comma in trade_times the array has one element, so str_array[1]
					// throws ArrayIndexOutOfBoundsException, caught by the outer catch, and no
					// request is sent.
					urls="http://203.0.113.10:8049/GetPosInfo/GetPurchasePosDetail?phone="+MApplication.getInstance().getUser_2().uAccount+"&start="+str_array[0]+"&end="+str_array[1]+"&isChild=0";
					break;
				case 7://伙伴申请
					String[] str_array2 =trade_times.split(",");
					urls="http://203.0.113.10:8049/GetPosInfo/GetPurchasePosDetail?phone="+MApplication.getInstance().getUser_2().uAccount+"&start="+str_array2[0]+"&end="+str_array2[1]+"&isChild=1";
					break;
				case 8:
					urls="http://203.0.113.10:8049/GetActiveUser/GetActiveUserMonthDetail?phone="+MApplication.getInstance().getUser_2().uAccount+"&month="+trade_times+"-01"+"&isDirect=1";
					break;
				case 9:
					urls="http://203.0.113.10:8049/GetActiveUser/GetActiveUserDayDetail?phone="+MApplication.getInstance().getUser_2().uAccount+"&day="+trade_times+"&isDirect=1";
					break;
				case 10:
					urls="http://203.0.113.10:8049/GetActiveUser/GetActiveUserMonthDetail?phone="+MApplication.getInstance().getUser_2().uAccount+"&month="+trade_times+"-01"+"&isDirect=0";
					break;
				case 11:
					urls="http://203.0.113.10:8049/GetActiveUser/GetActiveUserDayDetail?phone="+MApplication.getInstance().getUser_2().uAccount+"&day="+trade_times+"&isDirect=0";
					break;
			}

			// onStart shows the loading dialog. onFinish runs after success or failure, dismisses
			// the dialog and ends the pull-to-refresh animation.
			MyHttpClient.get3(urls, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					showLoadingDialog();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					dismissLoadingDialog();
					mPullRefreshListView.onRefreshComplete();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
									  byte[] responseBody) {
					// new String(bytes) decodes with the platform default charset, here and on the
					// next line.
					Log.i("jin",  "获取日累计或月累计数据列表 " + new String(responseBody));
					try {
						String content = new String(responseBody);
						Logger.json(content);
						JSONObject jsonObject = new JSONObject(content);
						// Only code 0 counts as success; any other code shows the server's
						// "message" and leaves listfinal and the views untouched.
						if (jsonObject.optInt("code") == 0) {
							// 获取交易数据成功
							 JSONArray jsonArray = jsonObject
									.getJSONArray("data");
							// A non-empty array replaces listfinal, then isDirect chooses which
							// JSON fields to read. optString and optInt turn missing fields into
							// "" and 0 instead of throwing.
							if (jsonArray != null && jsonArray.length() > 0) {
								listfinal = new ArrayList<>();
								// Code "2" holds direct merchant rows with activation, agent and
								// back-payment fields.
								if(isDirect.equals("2")){
									for (int i = 0; i < jsonArray.length(); i++) {
										// An element that is not a JSON object makes this cast
										// throw ClassCastException. The catch at the end of
										// onSuccess then stops parsing and posts no message.
										JSONObject jsonObject2 = (JSONObject) jsonArray
												.get(i);
										if (jsonObject2 != null) {
											TradeData ziyingshanghu = new TradeData();
											ziyingshanghu.setName(jsonObject2.optString("name"));
											ziyingshanghu.setPhone(jsonObject2.optString("phone"));
											ziyingshanghu.setIs_activity(jsonObject2.optString("is_activity"));
											ziyingshanghu.setIs_agent(jsonObject2.optString("is_agent"));
											ziyingshanghu.setIs_back(jsonObject2.optString("is_back"));
											ziyingshanghu.setAdd_time(jsonObject2.optString("add_time"));
											ziyingshanghu.setBack_time(jsonObject2.optString("back_time"));
											ziyingshanghu.setBack_money(jsonObject2.optString("back_money"));
											ziyingshanghu.setType(type_trade_sh);

											listfinal.add(ziyingshanghu);
										}
									}
									// The handler was created with no looper argument while the
									// activity was built, so it posts to the main thread where
									// views can be changed.
									android.os.Message message = new android.os.Message();
									message.what = ZIYINGSHANGHU_DATA;
									handler.sendMessage(message);
								}else if(isDirect.equals("3")){
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject2 = (JSONObject) jsonArray
												.get(i);
										if (jsonObject2 != null) {
											TradeData zijihuoban = new TradeData();
											zijihuoban.setName(jsonObject2.optString("name"));
											zijihuoban.setPhone(jsonObject2.optString("phone"));
											zijihuoban.setDirectCount(jsonObject2.optString("directCount"));
											zijihuoban.setChildCount(jsonObject2.optString("childCount"));
											zijihuoban.setAdd_time(jsonObject2.optString("addtime"));
											zijihuoban.setLevelNo(jsonObject2.optString("levelNo"));
											zijihuoban.setLevelName(jsonObject2.optString("levelName"));
											zijihuoban.setType(type_trade_sh);

											listfinal.add(zijihuoban);
										}
									}

									android.os.Message message = new android.os.Message();
									message.what = ZIJIHUOBAN_DATA;
									handler.sendMessage(message);
								}
								else if(isDirect.equals("6")||isDirect.equals("7")){
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject2 = (JSONObject) jsonArray
												.get(i);
										if (jsonObject2 != null) {
											TradeData device_num = new TradeData();
											device_num.setName(jsonObject2.optString("name"));
											device_num.setPhone(jsonObject2.optString("phone"));
											device_num.setOrderNum(jsonObject2.optInt("orderNum"));
											device_num.setPosNum(jsonObject2.optInt("posNum"));
											device_num.setType(type_trade_sh);

											listfinal.add(device_num);
										}
									}
									android.os.Message message = new android.os.Message();
									message.what = DEVICE_NUM_DATA;
									handler.sendMessage(message);
								}else if(isDirect.equals("8")||isDirect.equals("9")||isDirect.equals("10")||isDirect.equals("11")){
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject2 = (JSONObject) jsonArray
												.get(i);
										if (jsonObject2 != null) {
											TradeData device_num = new TradeData();
											device_num.setName(jsonObject2.optString("name"));
											device_num.setPhone(jsonObject2.optString("phone"));
											device_num.setActiveNum(jsonObject2.optInt("activeNum"));
											device_num.setType(type_trade_sh);

											listfinal.add(device_num);
										}
									}
									android.os.Message message = new android.os.Message();
									message.what = DAYANDMONTH_DATA;
									handler.sendMessage(message);
								}
								else{
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject2 = (JSONObject) jsonArray
												.get(i);
										if (jsonObject2 != null) {
											TradeData dayanmonth = new TradeData();
											dayanmonth.setName(jsonObject2.optString("name"));
											dayanmonth.setPhone(jsonObject2.optString("phone"));
											dayanmonth.setMoney(jsonObject2.optString("money"));
											dayanmonth.setType(type_trade_sh);

											listfinal.add(dayanmonth);
										}
									}
									android.os.Message message = new android.os.Message();
									message.what = DAYANDMONTH_DATA;
									handler.sendMessage(message);
								}


							}else{
								android.os.Message message = new android.os.Message();
								message.what = DAYANDMONTH_DATA;
								handler.sendMessage(message);
							}
						} else {
							// T.ss shows the server's "message" text.
							T.ss(jsonObject.optString("message"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
									  byte[] responseBody, Throwable error) {
					// Ends the refresh animation right away and shows the error message in a
					// dialog; onFinish also runs afterwards.
					mPullRefreshListView.onRefreshComplete();
					showDialog(error.getMessage());
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each handled message records current_type and then shows either the empty view or the
	 * matching container with a new adapter over listfinal. Any exception while drawing is only
	 * printed.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			try{
				switch (msg.what) {
					case ZIYINGSHANGHU_DATA:
						current_type=0;
						// When listfinal is empty only ll_zwsj is made visible; the containers
						// keep their previous visibility.
						if (listfinal.size() <= 0) {
							ll_zwsj.setVisibility(View.VISIBLE);
						} else {
							ll_zwsj.setVisibility(View.GONE);
							ll_tuandui.setVisibility(View.VISIBLE);
							ll_trade.setVisibility(View.GONE);
							mAdapter= new TradeDataAndTunDuiAdapter(TradeDataListActivity.this, listfinal);
							mlistview.setAdapter(mAdapter);

						}


						break;
					case ZIJIHUOBAN_DATA:
						current_type=1;
						if (listfinal.size() <= 0) {
							ll_zwsj.setVisibility(View.VISIBLE);
						} else {
							ll_zwsj.setVisibility(View.GONE);
							ll_tuandui.setVisibility(View.VISIBLE);
							ll_trade.setVisibility(View.GONE);
							mAdapter= new TradeDataAndTunDuiAdapter(TradeDataListActivity.this, listfinal);
							mlistview.setAdapter(mAdapter);

						}

						break;
					case DAYANDMONTH_DATA:
						// The only case that draws into mlistview2 and shows ll_trade instead of
						// ll_tuandui.
						current_type=2;
						if (listfinal.size() <= 0) {
							ll_zwsj.setVisibility(View.VISIBLE);
						} else {
							ll_zwsj.setVisibility(View.GONE);
							ll_tuandui.setVisibility(View.GONE);
							ll_trade.setVisibility(View.VISIBLE);
							mAdapter= new TradeDataAndTunDuiAdapter(TradeDataListActivity.this, listfinal);
							mlistview2.setAdapter(mAdapter);

						}

						break;
					case DEVICE_NUM_DATA:
						// Device request rows use the same container and list as merchants and
						// partners.
						current_type=3;
						if (listfinal.size() <= 0) {
							ll_zwsj.setVisibility(View.VISIBLE);
						} else {
							ll_zwsj.setVisibility(View.GONE);
							ll_tuandui.setVisibility(View.VISIBLE);
							ll_trade.setVisibility(View.GONE);
							mAdapter = new TradeDataAndTunDuiAdapter(TradeDataListActivity.this, listfinal);
							mlistview.setAdapter(mAdapter);
						}

						break;

				}
			}catch (Exception e){
				e.printStackTrace();
			}

		}
	};

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * "[0-9]*" with matches() accepts the whole string only, so "123" and "" give true and "12a"
	 * gives false.
	 */
	public boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}

	/**
	 * Encodes each char alone with the platform default charset. It returns true at the first char
	 * that encodes to exactly two bytes with a lead byte from 0x81 to 0xFE and a trail byte from
	 * 0x40 to 0xFE, so the result depends on that charset.
	 */
	public boolean gbk(String str) {

		char[] chars = str.toCharArray();
		boolean isGB2312 = false;
		for (int i = 0; i < chars.length; i++) {
			byte[] bytes = ("" + chars[i]).getBytes();
			if (bytes.length == 2) {
				int[] ints = new int[2];
				ints[0] = bytes[0] & 0xff;
				ints[1] = bytes[1] & 0xff;
				if (ints[0] >= 0x81 && ints[0] <= 0xFE && ints[1] >= 0x40
						&& ints[1] <= 0xFE) {
					isGB2312 = true;
					break;
				}
			}
		}
		return isGB2312;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_disconnect:
				break;
			case R.id.tv_sousuo:
				// Empty input only shows a toast; the list on screen is left as is.
				if(TextUtils.isEmpty(et_sousuo.getText())) {
					T.ss("搜索内容不能为空");
				}else{
					// Results go to a new list and listfinal is not changed, so each search scans
					// the full last load and a pull-down shows everything again.
					List<TradeData> list_sousuo = new ArrayList<>();
					String txt = et_sousuo.getText().toString();
					// The gbk result is only logged.
					Log.i("jin", "gbk+" + gbk(txt));
					Pattern p = Pattern.compile("[0-9]*");
					// 纯数字按手机号搜索，否则按名称搜索
					Matcher m = p.matcher(et_sousuo.getText().toString());
					if(m.matches()){
						// All-digit input that fails the mobile number check shows a toast and
						// returns before any view changes.
						if (!ExpresssoinValidateUtil.isMobilePhone(et_sousuo.getText()
								.toString())) {
							T.ss("无效的手机号码");
							return;
						}
						// Matching is exact equality, so input "ab" does not match a row named
						// "abc"; every row that matches is kept, including duplicates.
						for (int i = 0; i < listfinal.size(); i++) {
							if (listfinal.get(i).getPhone().equals(et_sousuo.getText().toString())) {
								list_sousuo.add(listfinal.get(i));
							}
						}
					}else{
						for (int i = 0; i < listfinal.size(); i++) {
							if (listfinal.get(i).getName().equals(et_sousuo.getText().toString())) {
								list_sousuo.add(listfinal.get(i));
							}
						}
					}

				// Redraws through the same list choice as the last load. With no matches, both
				// containers are hidden and only the empty view is shown. Example: three rows with
				// one matching phone give a one-row adapter.
				switch (current_type){
					case 0://...ziying
						if(list_sousuo.size()<=0){
							ll_zwsj.setVisibility(View.VISIBLE);
							ll_tuandui.setVisibility(View.GONE);
							ll_trade.setVisibility(View.GONE);
						}else{
							ll_zwsj.setVisibility(View.GONE);
							ll_tuandui.setVisibility(View.VISIBLE);
							ll_trade.setVisibility(View.GONE);
							mAdapter= new TradeDataAndTunDuiAdapter(TradeDataListActivity.this, list_sousuo);
							mlistview.setAdapter(mAdapter);
						}

						break;
					case 1://...ziji
						if(list_sousuo.size()<=0){
							ll_zwsj.setVisibility(View.VISIBLE);
							ll_tuandui.setVisibility(View.GONE);
							ll_trade.setVisibility(View.GONE);
						}else{
							ll_zwsj.setVisibility(View.GONE);
							ll_tuandui.setVisibility(View.VISIBLE);
							ll_trade.setVisibility(View.GONE);
							mAdapter= new TradeDataAndTunDuiAdapter(TradeDataListActivity.this, list_sousuo);
							mlistview.setAdapter(mAdapter);
						}

						break;
					case 2:
						if(list_sousuo.size()<=0){
							ll_zwsj.setVisibility(View.VISIBLE);
							ll_tuandui.setVisibility(View.GONE);
							ll_trade.setVisibility(View.GONE);
						}else{
							ll_zwsj.setVisibility(View.GONE);
							ll_tuandui.setVisibility(View.GONE);
							ll_trade.setVisibility(View.VISIBLE);
							mAdapter= new TradeDataAndTunDuiAdapter(TradeDataListActivity.this, list_sousuo);
							mlistview2.setAdapter(mAdapter);
						}

						break;
					case 3:
						if(list_sousuo.size()<=0){
							ll_zwsj.setVisibility(View.VISIBLE);
							ll_tuandui.setVisibility(View.GONE);
							ll_trade.setVisibility(View.GONE);
						}else{
							ll_zwsj.setVisibility(View.GONE);
							ll_tuandui.setVisibility(View.VISIBLE);
							ll_trade.setVisibility(View.GONE);
							mAdapter= new TradeDataAndTunDuiAdapter(TradeDataListActivity.this, list_sousuo);
							mlistview.setAdapter(mAdapter);
						}

						break;
					case 4:

						if(list_sousuo.size()<=0){
							ll_zwsj.setVisibility(View.VISIBLE);
							ll_tuandui.setVisibility(View.GONE);
							ll_trade.setVisibility(View.GONE);
						}else{
							ll_zwsj.setVisibility(View.GONE);
							ll_tuandui.setVisibility(View.GONE);
							ll_trade.setVisibility(View.VISIBLE);
							mAdapter= new TradeDataAndTunDuiAdapter(TradeDataListActivity.this, list_sousuo);
							mlistview2.setAdapter(mAdapter);
						}
						break;
				}
				}
				break;
			default:
				break;
		}
	}

// 分页获取订单列表
	public void getDeviceList(int pagenum) {
		// Posts the account, the page number and a page size of 10, then builds one TradeData per
		// element of data.Data. It posts code 4 when pagesNumber is above 1, otherwise 5, with
		// dingdanList as obj.
		try {

			HashMap<String, String> param = new HashMap<>();
			param.put("phone", MApplication.getInstance().getUser_2().uAccount);
			param.put("page", pagenum + "");
			param.put("pcount",10+"");
			MyHttpClient.post_wang_new("/GetOrderInfo/GetOrderInfoByPage", param,new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							// The loading dialog is shown only for the first page when no refresh
							// flag is set.
							if(pagesNumber==1&&!isrefresh){
								showLoadingDialog();
							}
						}

						@Override
						public void onFinish() {
							super.onFinish();
							dismissLoadingDialog();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
											  byte[] responseBody) {
							Log.i("jin", "张三订单列表接口" + new String(responseBody));
							try {
								String content = new String(responseBody);
								Logger.json(content);
								JSONObject jsonObject = new JSONObject(content);
								if (jsonObject.optInt("code") == 0) {
									dingdanList = new ArrayList<>();
									// getJSONObject and getJSONArray throw when their key is
									// missing; the catch below still posts a message with whatever
									// dingdanList holds.
									JSONObject jsonObject1 = jsonObject.getJSONObject("data");
									if (jsonObject1 != null) {
										JSONArray jsonArray = jsonObject1.getJSONArray("Data");
										if (jsonArray != null && jsonArray.length() > 0) {
											for (int i = 0; i < jsonArray.length(); i++) {
												JSONObject jsonobject3 = jsonArray.getJSONObject(i);
												if (jsonobject3 != null) {
													TradeData deviceinfo = new TradeData();
													dingdanList.add(deviceinfo);
												}
											}
										}
									}
									if (pagesNumber > 1) {
										android.os.Message message = android.os.Message.obtain();
										message.what = UP_REFRESH_UPLOAD_DATA;
										message.obj = dingdanList;
										handler.sendMessage(message);
									} else {
										android.os.Message message = android.os.Message.obtain();
										message.what = DOWN_REFRESH_OR_INIT_UPLOAD_DATA;
										message.obj = dingdanList;
										handler.sendMessage(message);
									}

								} else {
									T.ss(jsonObject.optString("message"));
								}
							} catch (Exception e) {
								e.printStackTrace();
								if (pagesNumber > 1) {
									android.os.Message message = android.os.Message.obtain();
									message.what = UP_REFRESH_UPLOAD_DATA;
									message.obj = dingdanList;
									handler.sendMessage(message);
								} else {
									android.os.Message message = android.os.Message.obtain();
									message.what = DOWN_REFRESH_OR_INIT_UPLOAD_DATA;
									message.obj = dingdanList;
									handler.sendMessage(message);
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
											  byte[] responseBody, Throwable error) {

							// showDialog_net_error is given the failure's Throwable.
							showDialog_net_error(error);
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Requests one page of messages with pcount 10, reads TotalPage, and walks data.Data item by
	 * item. messtype 0 and messtypes 1 and 2 read their fields differently; other messtypes are
	 * skipped. A message with code 4 or 5 and tempList as obj is posted afterwards, even when
	 * parsing fails.
	 */
	public void getDataInfo(int pagenum) {

		if(pagesNumber==1&&!isrefresh){
			showLoadingDialog();
		}
		String url1 = "http://203.0.113.20:60066/GetInfomation/GetInformationByPage?"
				+ "page=" + pagenum + "&pcount=" + 10;

		Logger.i("url1:" + url1);
		MyHttpClient.get3(url1,new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						String content = new String(responseBody);
						Log.i("jin", "获取全部消息" + content);
						dismissLoadingDialog();
						Logger.json(content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							if (jsonObject != null) {
								if (jsonObject.optInt("code") == 0) {
									// optString returns the JSON text of the "data" value whether
									// it is a nested object or a string holding JSON, and that
									// text is parsed again here.
									JSONObject jsonObjectData = new JSONObject(
											jsonObject.optString("data"));
									if (jsonObjectData != null) {
										totalPage = jsonObjectData
												.optInt("TotalPage");
										JSONArray jsonArray = jsonObjectData
												.getJSONArray("Data");
										tempList = new ArrayList<>();
										if (jsonArray != null
												&& jsonArray.length() > 0) {//sendsummary,messtype,addtime,sendtitle,id
											for (int i = 0; i < jsonArray.length(); i++) {
												JSONObject jsonObject1 = (JSONObject) jsonArray
														.getJSONObject(i);
												int id = 0;
												String sendtitle = "";
												String sendsummary = "";
												String addtime = "";
												String logo = "";
												int messtype = 0;

												// getInt throws when "messtype" is missing or not a
												// number; the catch at the end still posts tempList
												// as far as it was built.
												if (jsonObject1.getInt("messtype") != 0) {
													messtype = jsonObject1
															.getInt("messtype");
												}

												if (messtype == 0) {
													if (jsonObject1.getInt("id") != 0) {
														id = jsonObject1
																.getInt("id");
													}
													if (!TextUtils
															.isEmpty(jsonObject1
																	.getString(
																			"sendtitle"))) {
														sendtitle = jsonObject1
																.getString("sendtitle");
													}
													if (!TextUtils
															.isEmpty(jsonObject1
																	.getString(
																			"sendsummary"))) {
														sendsummary = jsonObject1
																.getString("sendsummary");
													}

													if (!TextUtils
															.isEmpty(jsonObject1
																	.getString(
																			"addtime"))) {
														// substring(6, 19) keeps the 13 characters at
														// indices 6 to 18; a shorter value throws
														// StringIndexOutOfBoundsException and lands in the
														// same catch.
														addtime = jsonObject1
																.getString(
																		"addtime")
																.substring(6, 19);
													}
													new NotityInfo(
															sendtitle,
															sendsummary,
															addtime,
															1,
															1,
															"",
															MApplication.getInstance().getUser_2().uAccount,id,""+messtype);

												} else if (messtype == 2
														|| messtype == 1) {


													// Same field reads as messtype 0, plus "coverlogo",
													// which is passed to NotityInfo instead of the int 1
													// used for messtype 0.
													if (jsonObject1.getInt("id") != 0) {
														id = jsonObject1
																.getInt("id");
													}
													if (!TextUtils
															.isEmpty(jsonObject1
																	.getString("sendtitle"))) {
														sendtitle = jsonObject1
																.getString("sendtitle");
													}
													if (!TextUtils
															.isEmpty(jsonObject1
																	.getString("coverlogo"))) {
														logo = jsonObject1
																.getString("coverlogo");
													}
													if (!TextUtils
															.isEmpty(jsonObject1
																	.getString("sendsummary"))) {
														sendsummary = jsonObject1
																.getString("sendsummary");
													}
													if (!TextUtils
															.isEmpty(jsonObject1.getString("addtime"))) {
														addtime = jsonObject1
																.getString("addtime")
																.substring(6, 19);
													}
													new NotityInfo(
															sendtitle,
															sendsummary,
															addtime,
															logo,
															1,
															"",
															MApplication.getInstance().getUser_2().uAccount,id,""+messtype);


												}
											}
										}
										// pagesNumber above 1 posts code 4, otherwise code 5.
										if (pagesNumber > 1) {
											android.os.Message message = android.os.Message
													.obtain();
											message.what = UP_REFRESH_UPLOAD_DATA;
											message.obj = tempList;
											handler.sendMessage(message);
										} else {
											android.os.Message message = android.os.Message
													.obtain();
											message.what = DOWN_REFRESH_OR_INIT_UPLOAD_DATA;
											message.obj = tempList;
											handler.sendMessage(message);
										}
									}
								} else {
									T.ss(jsonObject
											.optString("message"));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();

							// The message is still posted on a parse error.
							if (pagesNumber > 1) {
								android.os.Message message = android.os.Message
										.obtain();
								message.what = UP_REFRESH_UPLOAD_DATA;
								message.obj = tempList;
								handler.sendMessage(message);
							} else {
								android.os.Message message = android.os.Message
										.obtain();
								message.what = DOWN_REFRESH_OR_INIT_UPLOAD_DATA;
								message.obj = tempList;
								handler.sendMessage(message);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {

					}

					@Override
					public void onStart() {
						super.onStart();
						if(pagesNumber==1&&!isrefresh){
							showLoadingDialog();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						dismissLoadingDialog();


					}
				});
	}

	// 下拉刷新上拉加载
	public void initRefreshScroll() {
		// Scrolling stays possible while a refresh runs, and BOTH enables pulling at the top and
		// at the bottom.
		mPullRefreshListView = (PullToRefreshScrollView) findViewById(R.id.lv_all);
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
		// 上拉下拉方式
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// 刷新模式  --设置 刷新内容

		ILoadingLayout top = (ILoadingLayout) mPullRefreshListView.getLoadingLayoutProxy(false, true);
		// getLoadingLayoutProxy(false, true) returns the end (pull-up) layouts, so these labels
		// belong to the footer whatever the variable name says.
		top.setPullLabel("上拉加载");
		top.setRefreshingLabel("正在加载");
		top.setReleaseLabel("放开以加载");

		// getLoadingLayoutProxy(true, false) returns the start (pull-down) layouts.
		ILoadingLayout bottom = (ILoadingLayout) mPullRefreshListView.getLoadingLayoutProxy(true, false);
		bottom.setPullLabel("下拉加载");
		bottom.setRefreshingLabel("正在加载");
		bottom.setReleaseLabel("放开以加载");

		// The footer label takes its text color from the text_color_gray_zise color resource.
		ColorStateList csl = this.getResources().getColorStateList(R.color.text_color_gray_zise);
		mPullRefreshListView.getFooterLayout().setTextColor(csl);
		// Pull-down reloads the current type; pull-up only reports that there is nothing more.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Throttle: a pull at 0 s loads and sets count to 1, a pull at 3 s is refused, and
				// a pull at 6 s loads again after the timer has reset count. A refused pull ends
				// the animation at once so the header does not stay spinning.
				if (count == 0) {
					getAllTypeListData();
					count++;
					timera();

				} else {
					Toast.makeText(TradeDataListActivity.this, "请稍后再刷新",
							Toast.LENGTH_LONG).show();
					mPullRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// No paging happens here; the animation is ended and a toast says there is no more
				// data.
				mPullRefreshListView.onRefreshComplete();
				T.ss("没有更多数据啦");
			}
		});

	}

	/**
	 * Each call starts a new 5000 ms timer; onTick does nothing and only onFinish matters.
	 */
	public void timera() {
		CountDownTimer timer = new CountDownTimer(5000, 1000) {
			@Override
			public void onTick(long l) {

			}

			@Override
			public void onFinish() {
				// Allows the next pull-down reload.
				count = 0;
			}
		};
		timer.start();
	}




}
