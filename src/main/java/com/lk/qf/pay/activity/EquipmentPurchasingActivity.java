/*
 * Runs the device-purchase ("物料申请") screen: it loads the user's purchase activities and saved
 * delivery addresses from the server, lets the user choose an activity and agree to the terms,
 * submits an order, and then opens the Bluetooth device screen. getalldata fills the shared lists
 * and is_first, and initViewPager and initAdapter build the pager and address list from them. The
 * activity pages, the picker and onClick all read and change activityInfo, which holds the chosen
 * activity. The count shown in tv_ts is the quantity that submitOrder later sends. A submit is
 * only valid after a successful load, because the address list, its adapter and a chosen activity
 * must all exist.
 */
package com.lk.qf.pay.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.callatro.pay.R;
import com.lk.qf.pay.activity.swing.DeviceRechargeByBlueActivity;
import com.lk.qf.pay.adapter.AddressAdapter;
import com.lk.qf.pay.adapter.GridViewAdapter;
import com.lk.qf.pay.adapter.MyViewPagerAdapter;
import com.lk.qf.pay.beans.ActivityInfo;
import com.lk.qf.pay.beans.AddressInfo;
import com.lk.qf.pay.beans.Devices;
import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.utils.AmountUtils;
import com.lk.qf.pay.wedget.EditTextWithClear4;
import com.lk.qf.pay.wedget.GalleryTransformer;
import com.lk.qf.pay.wedget.MyListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so one onClick switch handles the submit, picker, address and
 * agreement rows registered in initView.
 */
public class EquipmentPurchasingActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout titlebar_back;
	private LinearLayout ll_add_address, ll_management;
	private ImageView iv_sbxh, iv_select, iv_hhrxy;
	private TextView titlebar_title;
	private EditTextWithClear4 num;
	private Context context;
	private MyListView mlistview;
	private LinearLayout ll_zwdz, ll_xy, ll_submit, ll_add_address_button;
	private TextView tv_sb_name, tv_fxje, tv_cgyq, tv_cgyq2, tv_ts, tv_activity;
	private GridView gridView;
	private GridViewAdapter adapter;
	private RelativeLayout rl_activity;
	private AddressAdapter mAdapter;
	/**
	 * Parallel to activityLists: the index picked in the picker indexes both lists, so the two
	 * must be filled together and in the same order, as getalldata does.
	 */
	private List<ActivityInfo> activityinfolist;
	private String[] activityList;
	private List<String> activityLists;
	/**
	 * Taken from the server's is_buysth field: 0 shows the first-purchase count and the agreement
	 * row, 1 shows the daily count and hides the row; any other value leaves both as they were.
	 */
	private int is_first;
	private ViewPager viewpager;
	private ArrayList<View> viewList;
	private ActivityInfo activityInfo;
	/**
	 * Starts true, so the agreement counts as accepted until the user taps the row to clear it.
	 */
	private boolean isagree = true;
	private List<AddressInfo> addressinfolist;
	/**
	 * Delivery addresses that have a usable name; submitOrder picks from it by the adapter's
	 * checked index, so its order must match the adapter's.
	 */
	private List<AddressInfo> arrayList;
	/**
	 * Feeds setGridView; getalldata only resets it to an empty list.
	 */
	private List<Devices> deviceList;
	public BluetoothAdapter blueadapter;
	/**
	 * Request code shared by checkbluetooth and onActivityResult to recognise the answer to the
	 * Bluetooth enable prompt.
	 */
	public static final int REQUEST_BLUE = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equipment_purchasing);
		context = this;
		initView();
		initData();

	}

	private void initView() {
		try {
			titlebar_title = (TextView) findView(R.id.titlebar_title);
			titlebar_title.setText("物料申请");
			titlebar_back = (LinearLayout) findViewById(R.id.titlebar_back);
			titlebar_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					EquipmentPurchasingActivity.this.finish();
				}
			});
			ll_add_address = (LinearLayout) findViewById(R.id.ll_add_address);
			ll_add_address.setOnClickListener(this);
			ll_management = (LinearLayout) findViewById(R.id.ll_management);
			ll_management.setOnClickListener(this);
			mlistview = (MyListView) findViewById(R.id.mlv);
			iv_sbxh = (ImageView) findViewById(R.id.iv_sbxh);
			iv_select = (ImageView) findViewById(R.id.iv_select);
			iv_hhrxy = (ImageView) findViewById(R.id.iv_hhrxy);
			tv_sb_name = (TextView) findViewById(R.id.tv_sb_name);
			tv_fxje = (TextView) findViewById(R.id.tv_fxje);
			tv_cgyq = (TextView) findViewById(R.id.tv_cgyq);
			tv_cgyq2 = (TextView) findViewById(R.id.tv_cgyq2);
			ll_zwdz = (LinearLayout) findViewById(R.id.ll_zwdz);
			ll_xy = (LinearLayout) findViewById(R.id.ll_xy);
			ll_submit = (LinearLayout) findViewById(R.id.ll_submit);
			ll_add_address_button = (LinearLayout) findViewById(R.id.ll_add_address_button);
			ll_xy.setOnClickListener(this);
			ll_submit.setOnClickListener(this);
			gridView = (GridView) findViewById(R.id.grid);
			tv_ts = (TextView) findViewById(R.id.tv_ts);
			tv_activity = (TextView) findViewById(R.id.tv_activity);
			rl_activity = (RelativeLayout) findViewById(R.id.rl_activity);
			rl_activity.setOnClickListener(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one inflated page view per activity and hands them, with the activity list, to
	 * MyViewPagerAdapter; it assumes activityinfolist is non-empty, since onPageSelected takes a
	 * modulo by its size.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void initViewPager() {
		viewpager = (ViewPager) findViewById(R.id.viewpagers);
		viewList = new ArrayList<View>();
		getLayoutInflater();
		LayoutInflater lf = LayoutInflater.from(this);
		for (int i = 0; i < activityinfolist.size(); i++) {
			View view = lf.inflate(R.layout.activity_viewpager_item, null);
			viewList.add(view);
		}
		Log.i("devlog", "activityinfolist+" + activityinfolist.size());
		viewpager.setOffscreenPageLimit(1);
		viewpager.setPageMargin(20);
		viewpager.setAdapter(new MyViewPagerAdapter(viewList, this, activityinfolist));
		// Starts far from zero; onPageSelected maps any position back into the list, e.g. position
		// 1000 with 3 activities selects index 1000 % 3 = 1.
		viewpager.setCurrentItem(1000);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				int i = position % activityinfolist.size();
				activityInfo = activityinfolist.get(i);
				// Mirrors the same branch in initpicker, so choosing by swipe or by picker leaves
				// tv_ts and the agreement row in the same state.
				if (is_first == 0) {
					tv_ts.setText(activityInfo.getFirst_purchasecount() + "");
					ll_xy.setVisibility(View.VISIBLE);
				} else if (is_first == 1) {
					tv_ts.setText(activityInfo.getDaily_purchasecount() + "");
					ll_xy.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		viewpager.setPageTransformer(false, new GalleryTransformer());
	}

	/**
	 * Toggles between the empty-address state (prompt plus add button) and the list state (list
	 * plus management link) based on arrayList.
	 */
	private void initAdapter() {
		if (arrayList.size() == 0) {
			mlistview.setVisibility(View.GONE);
			ll_zwdz.setVisibility(View.VISIBLE);
			ll_management.setVisibility(View.GONE);
			ll_add_address_button.setVisibility(View.VISIBLE);
		} else {
			mlistview.setVisibility(View.VISIBLE);
			ll_zwdz.setVisibility(View.GONE);
			ll_management.setVisibility(View.VISIBLE);
			ll_add_address_button.setVisibility(View.GONE);
			// The adapter is created once and then only refreshed, so the single-choice mode and
			// the list binding survive repeated reloads from onResume.
			if (mAdapter == null) {
				mAdapter = new AddressAdapter(this, arrayList);
				mlistview.setAdapter(mAdapter);
				mlistview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);// 单选模式
			} else {
				mAdapter.refreshValues(arrayList);
			}
		}
	}

	public void initData() {
		getalldata();
	}

	/**
	 * Posts the user's phone and, on code 0, rebuilds the activity, name, address and device lists
	 * from the "data" object, then updates the pager and address list. For any other code the
	 * response is ignored and the old lists stay.
	 */
	public void getalldata() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("phone", MApplication.getInstance().getUser_2().uAccount);
		MyHttpClient.post_wang_new("/UserAllInfo/GetUserInfo", param,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						String content = new String(responseBody);
						Log.i("devlog", "所有数据接口" + content);

						try {
							JSONObject jsonObject = new JSONObject(content);
							int code = jsonObject.optInt("code");
							// The lists are replaced only here, after a code of 0; a failed or
							// rejected load keeps whatever an earlier load stored.
							if (code == 0) {
								activityinfolist = new ArrayList<>();
								activityLists = new ArrayList<>();
								arrayList = new ArrayList<>();
								deviceList = new ArrayList<>();
								JSONObject jsonObject1 = jsonObject
										.getJSONObject("data");
								if (jsonObject1 != null) {
									is_first = jsonObject1.optInt("is_buysth");
									JSONArray activityArray = jsonObject1
											.getJSONArray("activityList");
									if (activityArray != null
											&& activityArray.length() > 0) {
										for (int i = 0; i < activityArray
												.length(); i++) {
											JSONObject activityJson = activityArray
													.getJSONObject(i);
											if (activityJson != null) {
												ActivityInfo activityinfo = new ActivityInfo();
												activityinfo
														.setId(activityJson
																.optInt("id"));
												activityinfo
														.setActivity_name(activityJson
																.optString("activity_name"));
												activityinfo
														.setActivity_backmoney(activityJson
																.optDouble("activity_backmoney"));
												activityinfo.setFirst_purchasecount(activityJson
														.optInt("first_purchasecount"));
												activityinfo.setDaily_purchasecount(activityJson
														.optInt("daily_purchasecount"));
												activityinfo.setInsert_time(activityJson
														.optString("insert_time"));
												activityinfo.setActivity_code(activityJson
														.optString("activity_code"));
												activityinfo
														.setActivity_deadline(activityJson
																.optInt("activity_deadline"));
												activityinfolist
														.add(activityinfo);
												activityLists.add(activityinfo.getActivity_name());
												// Rebuilds the pager after each activity is added,
												// so the last call sees the full list.
												initViewPager();
											}
										}
									}
									JSONArray takegoodArray = jsonObject1
											.getJSONArray("takegoodInfoList");
									if (takegoodArray != null
											&& takegoodArray.length() > 0) {
										for (int i = 0; i < takegoodArray
												.length(); i++) {
											JSONObject addressJson = takegoodArray
													.getJSONObject(i);
											if (addressJson != null) {
												AddressInfo addressinfo = new AddressInfo();
												addressinfo.setId(addressJson
														.optInt("id"));
												addressinfo
														.setProvice(addressJson
																.optString("provice"));
												addressinfo
														.setCity(addressJson
																.optString("city"));
												addressinfo
														.setArea(addressJson
																.optString("area"));
												addressinfo
														.setAddress(addressJson
																.optString("address"));
												addressinfo
														.setUser_id(addressJson
																.optString("user_id"));
												addressinfo
														.setInsert_time(addressJson
																.optString("insert_time"));
												addressinfo.setPhone(addressJson
														.optString("phone"));
												addressinfo.setName(addressJson
														.optString("name"));
												// Keeps an address only when its name is non-empty
												// and not the text "null", e.g. an entry whose name
												// reads "null" never reaches the list or the
												// adapter.
												if (!TextUtils
														.isEmpty(addressinfo
																.getName())
														&& addressinfo
																.getName() != null
														&& !addressinfo
																.getName()
																.equals("null")) {
													arrayList
															.add(addressinfo);
												}
											}
										}
									}
									// 适配器
									initAdapter();

								} else {
									T.ss(jsonObject
											.optString("message"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
						dismissLoadingDialog();
					}

					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						// Only network failures reach here; the loading dialog is closed in
						// onFinish whether the request succeeded or failed.
						showDialog_net_error(error);
					}
				});
	}

	/**
	 * Reloads on every return to the screen, for example after adding or managing addresses; on
	 * first start this runs right after the load started in onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.ll_submit:
			// Submit needs at least one address; the chosen one is read later through
			// mAdapter.getCheckIndex().
			if (arrayList.size() < 1) {
				T.ss("收货地址不能为空");
				return;
			}
			// The agreement only blocks submission when all three hold: the activity has a nonzero
			// first-purchase count, the box is cleared, and is_first is 0. For example, with
			// is_first 1 an unchecked box is ignored.
			if (activityInfo.getFirst_purchasecount() != 0 && !isagree
					&& is_first == 0) {
				T.ss("请同意协议");
				return;
			}
			// The order is sent only from the dialog's positive button; cancelling just closes it.
			new AlertDialog.Builder(this)
					.setTitle("请确认")// 标题
					.setMessage("您确认提交订单吗？")// 提示语
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {// 设置确定按钮

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									submitOrder();
								}
							})
					.setNegativeButton(getString(R.string.cancel),// 设置取消按钮
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();

			break;
		case R.id.rl_activity:
			initpicker();
			break;
		// Passes the current address list to the management screen as a Serializable extra.
		case R.id.ll_management:
			startActivity(new Intent(this, AddressManagementActivity.class)
					.putExtra("address_list", (Serializable) arrayList));
			break;
		case R.id.ll_add_address:
			startActivity(new Intent(this, AddressActivity.class));
			break;
		// Flips isagree and swaps the checkbox image to match; because isagree starts true, the
		// first tap clears it.
		case R.id.ll_xy:
			if (!isagree) {
				iv_hhrxy.setImageDrawable(getResources().getDrawable(
						R.drawable.hhrxy_select));
				isagree = true;
			} else {
				iv_hhrxy.setImageDrawable(getResources().getDrawable(
						R.drawable.hhrxy_default));
				isagree = false;
			}
			break;

		default:
			break;

		}

	}

	/**
	 * Shows the activity names in a picker and, on confirm, makes the picked entry the current
	 * activity and fills the refund amount, the new and existing user counts, and the quantity
	 * shown; with no activities it only shows a toast.
	 */
	public void initpicker() {
		// activityLists holds the activity names in activityinfolist's order, filled by getalldata.
		if (activityLists.size() > 0) {
			OptionsPickerView pvOptions = new OptionsPickerView.Builder(this,
					new OptionsPickerView.OnOptionsSelectListener() {
						@Override
						public void onOptionsSelect(int options1, int option2,
								int options3, View v) {
							String s = activityLists.get(options1);
							tv_activity.setText(s);
							activityInfo = activityinfolist.get(options1);
							// Formats the refund to two decimals, e.g. 50.5 is shown as 50.50.
							double ss = activityInfo.getActivity_backmoney();
							DecimalFormat df = new DecimalFormat("0.00");
							String fxje = df.format(ss);
							tv_fxje.setText(fxje);
							tv_cgyq.setText("新用户"
									+ activityInfo.getFirst_purchasecount()
									+ "台");
							tv_cgyq2.setText("非新用户"
									+ activityInfo.getDaily_purchasecount()
									+ "台");

							if (is_first == 0) {
								tv_ts.setText(activityInfo
										.getFirst_purchasecount() + "");
								ll_xy.setVisibility(View.VISIBLE);
							} else if (is_first == 1) {
								tv_ts.setText(activityInfo
										.getDaily_purchasecount() + "");
								ll_xy.setVisibility(View.GONE);
							}
						}
					}).setSubCalSize(20)
					.setSubmitColor(Color.parseColor("#2579DB"))// 确定按钮文字颜色
					.setCancelColor(Color.parseColor("#2579DB"))// 取消按钮文字颜色
					.setTextColorCenter(Color.BLACK).build();
			pvOptions.setPicker(activityLists);// 条目
			pvOptions.show();
		} else
			T.ss("暂无数据");
	}

	/**
	 * Sends the order built from the chosen activity, the quantity in tv_ts and the checked
	 * address. On success it stores the returned order number in PosData and moves on to the
	 * Bluetooth device screen once Bluetooth is available.
	 */
	public void submitOrder() {
		try {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("phone", MApplication.getInstance().getUser_2().uAccount);
			param.put("activity_code", activityInfo.getActivity_code());
			param.put("pos_count", tv_ts.getText().toString());
			DecimalFormat df = new DecimalFormat("0.00");// 格式化保留小数
			// The unit price is fixed at 120; this first value of pos_money is overwritten below
			// by the total.
			String danjia = df.format(new Double("120"));
			param.put("pos_money", danjia);
			param.put("takegoodId", arrayList.get(mAdapter.getCheckIndex())
					.getId() + "");
			// The quantity comes from the displayed text; if it is not an integer, parseInt
			// throws, the outer catch swallows it and no request is sent.
			int count = Integer.parseInt(tv_ts.getText().toString());
			// Total is 120 times the quantity, e.g. a count of 3 gives 360, formatted as "360.00".
			double zcount = new Double("120") * count;
			String zongjia = df.format(zcount);
			// The formatted total is passed through AmountUtils.changeY2F before PosData stores it
			// as the pay amount, ahead of the request.
			PosData.getPosData().setPayAmt(AmountUtils.changeY2F(zongjia));
			param.put("pos_money", zongjia);
			param.put("project_code", "YLHB000005");
			MyHttpClient.post_wang_new("/OrderInfoAPI/AddOrder", param,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {

							Log.i("devlog", "提交订单" + new String(responseBody));
							try {
								String content = new String(responseBody);
								Logger.json(content);
								JSONObject json = new JSONObject(content);
								int code = json.optInt("code");
								if (code == 0) {
									if (json.optString("data") != null || !json
											.optString("data").equals("null")) {
										PosData.getPosData().setPrdordNo(
												json.optString("data"));
									}
									// If Bluetooth is off, checkbluetooth shows the enable prompt
									// and returns false; the same screen launch then happens in
									// onActivityResult once the user agrees.
									if (checkbluetooth()) {
										Log.i("blue", "蓝牙已开启");
										MApplication.getInstance().getMySharedPref().putSharePrefString("tradetype", "");
										startActivity(new Intent(
												EquipmentPurchasingActivity.this,
												DeviceRechargeByBlueActivity.class).putExtra(
												"merchantNo",
												"MERCHANT_NO_PLACEHOLDER"));
										finish();
									}
								} else {
									T.ss(json.optString("message"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							showDialog(error.getMessage());

						}

						@Override
						public void onStart() {
							super.onStart();
							showLoadingDialog();
						}

						@Override
						public void onFinish() {
							super.onFinish();
							dismissLoadingDialog();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when the device has a Bluetooth adapter and it is already on. Without an
	 * adapter it shows a toast; if the adapter is off it starts the enable request with
	 * REQUEST_BLUE. Both of these return false.
	 */
	public boolean checkbluetooth() {
		blueadapter = BluetoothAdapter.getDefaultAdapter();
		if (blueadapter == null) {
			showToast("无蓝牙模块！");
		} else if (!blueadapter.isEnabled()) {
			Intent enabler = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enabler, REQUEST_BLUE);
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Completes the Bluetooth path started by checkbluetooth: an OK answer repeats the success
	 * steps of submitOrder (clear tradetype, open the device screen, finish), and a cancel only
	 * logs.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_BLUE:
				Log.i("blue", "蓝牙权限确定");
				MApplication.getInstance().getMySharedPref().putSharePrefString("tradetype", "");
				startActivity(new Intent(EquipmentPurchasingActivity.this,
						DeviceRechargeByBlueActivity.class).putExtra(
						"merchantNo", "MERCHANT_NO_PLACEHOLDER"));
				finish();
				break;
			}
		} else if (resultCode == RESULT_CANCELED) {
			switch (requestCode) {
			case REQUEST_BLUE:
				Log.i("blue", "蓝牙权限取消");
				break;
			}
		}
	}

	/**
	 * Posts the current user's name, ID number and bank card details to the profile-completion
	 * endpoint; a zero code shows nothing, and any other code shows the server message.
	 */
	public void submit_userinfo() {
		try {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("phone", MApplication.getInstance().getUser_2().uAccount);
			param.put("name", MApplication.getInstance().getUser_2().uName);
			param.put("idcard",
					MApplication.getInstance().getUser_2().certificateNo);
			param.put("bank",
					MApplication.getInstance().getUser_2().cardInfo.getBank());
			param.put("bankno", MApplication.getInstance().getUser_2()
					.cardInfo.getCardNo());
			MyHttpClient.post_wang_new("/UserInfoAPI/CompleteInformation",
					param, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							Log.i("devlog", "提交用户信息" + new String(responseBody));
							try {
								String content = new String(responseBody);
								Logger.json(content);
								JSONObject json = new JSONObject(content);
								int code = json.optInt("code");
								if (code != 0) {
									T.ss(json.optString("message"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							showDialog(error.getMessage());

						}

						@Override
						public void onStart() {
							super.onStart();
							showLoadingDialog();
						}

						@Override
						public void onFinish() {
							super.onFinish();
							dismissLoadingDialog();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lays the grid out as a single horizontal row with one column per device, sized from the
	 * screen density.
	 */
	private void setGridView() {
		int size = deviceList.size();
		int length = 70;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// Each column gets 74 dp of grid width, 70 dp of item plus room for spacing; e.g. 3
		// devices at density 2.0 give a 444 px wide grid with 140 px columns.
		int gridviewWidth = (int) (size * 74 * density);
		int itemWidth = (int) ((length) * density);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		gridView.setLayoutParams(params); // 设置GirdView布局参数,横向布局的关键
		gridView.setColumnWidth(itemWidth); // 设置列表项宽
		gridView.setHorizontalSpacing(5); // 设置列表项水平间距
		gridView.setStretchMode(GridView.NO_STRETCH);
		// One column per device keeps every item on one row, so the fixed grid width, not
		// wrapping, decides how far the grid can scroll.
		gridView.setNumColumns(size); // 设置列数量=列表集合数

		if (adapter == null) {
			adapter = new GridViewAdapter(getApplicationContext(), deviceList);
			gridView.setAdapter(adapter);
			gridView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);// 单选模式
		} else {
			adapter.refreshValues(deviceList);
		}

	}

}
