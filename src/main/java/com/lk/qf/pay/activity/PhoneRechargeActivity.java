/*
 * Lets the user choose a recharge amount for a mobile number and runs a two-step server order
 * before handing off to PhoneRechargeByBlueActivity. Tapping a grid tile validates the number,
 * saves it to local history under userPhone, disables the grid and calls getOrderNo. On success,
 * getOrderNo calls submitOrder, which posts the amount and one detail entry and then calls
 * goToNext with an SJCZDetail. Server error codes and network failures re-enable the grid, and
 * onResume re-enables it on return, which keeps a second tap from starting another chain while one
 * is running. The number field can be filled from a history popup or from a picked contact, and
 * the popup hides when the keyboard closes or Enter is pressed.
 */
package com.lk.qf.pay.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.swing.PhoneRechargeByBlueActivity;
import com.lk.qf.pay.adapter.PhoneRechargeGridAdapter;
import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.beans.RechargeGrid;
import com.lk.qf.pay.db.SJCZPhoneManager;
import com.lk.qf.pay.db.entity.SJCZDetail;
import com.lk.qf.pay.db.entity.SJCZPhone;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.utils.AmountUtils;
import com.lk.qf.pay.utils.CalendarUtil;
import com.lk.qf.pay.utils.ExpresssoinValidateUtil;
import com.lk.qf.pay.utils.ResponseUtil;
import com.lk.qf.pay.utils.StringUtils;
import com.lk.qf.pay.wedget.EditTextWithClear2;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机充值
 */
public class PhoneRechargeActivity extends BaseActivity implements View.OnClickListener,View.OnLayoutChangeListener {
	
	private  Context context;
	private GridView gridView;
	private PhoneRechargeGridAdapter adapter;
	private List<RechargeGrid> dataList;
	private AdapterView.OnItemClickListener listener;
	/**
	 * Payment number from the submit response, also stored in PosData for the next screen.
	 */
	public String payNo;
	
	/**
	 * Written by getOrderNo just before it calls submitOrder, which sends it as "prdordNo";
	 * submitOrder therefore relies on a successful order-number response having come first.
	 */
	public String orderNo;
	
	public List<String> phoneDataList;
	public ArrayAdapter phoneAdater;
	public ListView phoneList;
	public EditTextWithClear2 phoneEdit;
	public LinearLayout phoneLayout;
	
	private final static int PERMISSION_REQUEST_COARSE_LOCATION = 1;
	ImageView contactImage;
	TextView deleteText;

	/**
	 * Key for the local history: every query, insert and clear of recharged numbers uses this one
	 * value.
	 */
	public String userPhone="13900000000";
	
	/**
	 * The tapped tile; submitOrder reads price, amountFents, discount and counterFee from it.
	 */
	public RechargeGrid item;
	
	public SJCZPhoneManager sjczPhoneManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_recharge);
		
		// The manager must exist before refreshPhoneHistory runs at the end of onCreate.
		sjczPhoneManager =SJCZPhoneManager.getInstance(this);
		context=this;
		
		initView();
		
		refreshPhoneHistory();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A successful submitOrder leaves the grid disabled, so returning from the payment screen
		// needs this to make the tiles tappable again.
		gridView.setEnabled(true);
	};

	/**
	 * 初始化Grid
	 */
	public void initGrid() {
		gridView = (GridView) this.findViewById(R.id.gridView);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				try {
					// Stored in the field so that submitOrder can put it in the detail entry and
					// in the SJCZDetail.
					phone = phoneEdit.getText().toString().trim();
					if (TextUtils.isEmpty(phone)) {
						showToast("请输入手机号");
						return;
					}
					if (!ExpresssoinValidateUtil.isMobilePhone(phone)) {
						showToast("手机号输入不正确");
						return;
					}
					
					// 将号码存入数据库
					SJCZPhone entity = new SJCZPhone();
					entity.userPhone = userPhone;
					entity.SJCZPhone = phone;
					// The number is saved before any request is made, so it enters history even if
					// ordering later fails.
					sjczPhoneManager.insertOne(entity);
					
					item=adapter.getItem(pos);
					
					// Stays disabled until a server error, a network failure or onResume turns it
					// back on.
					gridView.setEnabled(false);
					
					getOrderNo();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			}
		});

		// The tile list is fixed in code; nothing here loads amounts from the server.
		dataList = new ArrayList<RechargeGrid>();
		dataList.add(new RechargeGrid("50元", 50f, 0f, 0.01f, 0.5f,49.5f));
		dataList.add(new RechargeGrid("100元", 100f, 0f, 0.01f, 1f,99f));
		dataList.add(new RechargeGrid("200元", 200f, 0f, 0.01f, 2f,198f));

		adapter = new PhoneRechargeGridAdapter(this, dataList);
		gridView.setAdapter(adapter);
	}

	private void initTopTitle() {
		TextView topBack = (TextView) findViewById(R.id.common_title_tv_btnback_des);
		TextView des = (TextView) findViewById(R.id.common_title_name);
		des.setText("手机充值");
		// 点击返回
		topBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView historyImage=(ImageView) findViewById(R.id.common_title_more);
		historyImage.setOnClickListener(this);
	}

	public void initView() {
		initTopTitle();
		initGrid();
		phoneList=(ListView) findViewById(R.id.phoneList);
		phoneLayout=(LinearLayout) findViewById(R.id.phoneLayout);
		phoneList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(
					AdapterView<?> parent, View view, int position,
					long id) {
				// Picking a history entry fills the field and closes the popup.
				phoneEdit.setText(phoneDataList.get(position));
				
				phoneLayout.setVisibility(View.GONE);
			}
		
		});
		
		phoneEdit=(EditTextWithClear2) findViewById(R.id.phoneEdit);
		phoneEdit.setPopView(phoneLayout);
		
		// The root view's layout changes are used to detect the soft keyboard closing; see
		// onLayoutChange.
		rootLayout=findViewById(R.id.rootLayout);
		rootLayout.addOnLayoutChangeListener(this);
		
		contactImage=(ImageView) findViewById(R.id.contactImage);
		contactImage.setOnClickListener(this);
		
		deleteText=(TextView) findViewById(R.id.deleteText);
		deleteText.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.common_title_more) {
			startActivity(new Intent(this,PhoneRechargeOrderActivity.class));
		} else if (id == R.id.contactImage) {
			Intent intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			// Request code 1 equals PICK_CONTACT, which onActivityResult checks.
			startActivityForResult(intent, 1);
		} else if (id == R.id.deleteText) {
			new AlertDialog.Builder(this)
			.setTitle("确定要清空历史充值号码吗？")
			.setPositiveButton(
					getString(R.string.ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							try {
								// Removes only the entries stored for userPhone, then reloads,
								// which hides the list and the delete link once history is empty.
								sjczPhoneManager.deleteAll(userPhone);
								
								phoneLayout.setVisibility(View.GONE);
								
								refreshPhoneHistory();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					})
			.setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					})
			.create().show();
		}

	}
	
	public void onHiddleKeyBoard(){
		phoneLayout.setVisibility(View.GONE);
	}
	
	View rootLayout;
	/**
	 * Minimum change, in pixels, of the root view's bottom edge that counts as the keyboard
	 * opening or closing.
	 */
	int keyHeight=100;
	
	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
	       // For example, a bottom edge growing from 1100 to 1800 is a change of 700 > 100, so the
	       // keyboard is taken as closed and the popup is hidden; shrinking does nothing, and
	       // changes of 100 or less or a zero bottom are ignored.
	       if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
               // 软键盘弹出时不处理
           } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
        	   onHiddleKeyBoard();
           }
	}
	
	 @Override
     public boolean dispatchKeyEvent(KeyEvent event) {

       // Enter on key-down hides the popup and the keyboard and is consumed; every other key event
       // gets default handling. Hiding the keyboard assumes some view has focus.
       if(event.getAction()==KeyEvent.ACTION_DOWN&&event.getKeyCode()==KeyEvent.KEYCODE_ENTER){
    	   phoneLayout.setVisibility(View.GONE);
    		//如果按下回车键，关闭输入法
    		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    		    if(imm.isActive()){
    		           imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    		     }
    		return true;
	    }else{
    	   return super.dispatchKeyEvent(event);
    	}
     }
	
	public void getOrderNo() {

		// The dialog stays open through both requests and is dismissed by submitOrder's handler,
		// or earlier on an error.
		showLoadingDialog();

		HashMap<String, Object> map = new HashMap<String, Object>();

		map.put("merchantNo", "YOUR_MERCHANT_NO");

		MyHttpClient.post(this, Urls.ORDER_NUM_JF, map,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFinish() {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						if (responseBody != null) {
							Logger.json(new String(responseBody));

							try {
								JSONObject json = new JSONObject(new String(
										responseBody)).getJSONObject("REP_BODY");
								// "000000" continues to submitOrder; the three listed codes are
								// handed to ResponseUtil; any other code shows RSPMSG along with
								// the code.
								if (json.getString("RSPCOD").equals("000000")) {
									orderNo = json.optString("orderNo");
									PosData.getPosData().setPrdordNo(orderNo);
									
									submitOrder();
								} else if (json.getString("RSPCOD").equals(
										"888888")
										|| json.getString("RSPCOD").equals(
												"888889")
										|| json.getString("RSPCOD").equals(
												"900001")) {
									dismissLoadingDialog();
									gridView.setEnabled(true);
									ResponseUtil.response(
											PhoneRechargeActivity.this,
											json.getString("RSPCOD"));
								} else {
									dismissLoadingDialog();
									gridView.setEnabled(true);
									showDialog(json.getString("RSPMSG")
											+ "\n错误码:"
											+ json.getString("RSPCOD"));
								}

							} catch (JSONException e) {

								e.printStackTrace();

							}

						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						dismissLoadingDialog();
						T.showCustomeShort(PhoneRechargeActivity.this,
								"网络错误");
						gridView.setEnabled(true);
					}
				});
	}

	SJCZDetail sjczDetail;
	String phone;
	/**
	 * Expects item, phone and orderNo to have been set by the tile tap and by getOrderNo.
	 */
	public void submitOrder() {

		HashMap<String, Object> map = new HashMap<String, Object>();
		// payAmt and orderAmt both come from item.price, each converted through
		// AmountUtils.changeY2F.
		map.put("payAmt", AmountUtils.changeY2F(String.valueOf(item.price)));
		map.put("orderAmt", AmountUtils.changeY2F(String.valueOf(item.price)));
		map.put("prdordNo", orderNo);
		map.put("merchantNo", "YOUR_MERCHANT_NO");
		
		ArrayList<HashMap<String, String>> list=new ArrayList<HashMap<String, String>>();
		// 子订单
		for (int i = 0; i < 1; i++) {
			HashMap<String, String> temp = new HashMap<String, String>();
			temp.put("phoneNo", phone);
			temp.put("amountFents", AmountUtils.changeY2F(String.valueOf(item.amountFents)));
			temp.put("discount", AmountUtils.changeY2F(String.valueOf(item.discount)));
			
			temp.put("poundage",
					AmountUtils.changeY2F(String.valueOf(item.counterFee)));
			list.add(temp);
		}

		map.put("details", list);
		
		// The detail record is built before the request is sent, with state 1 and the current
		// time; goToNext passes it on only if the request succeeds.
		sjczDetail=new SJCZDetail();
		sjczDetail.orderNo=orderNo;
		sjczDetail.phone=phone;
		sjczDetail.amount=String.valueOf(item.amountFents);
		sjczDetail.state=1;
		sjczDetail.time=CalendarUtil.getCurrentDateAndTime();
	    sjczDetail.price=String.valueOf(item.price);

		MyHttpClient.post(this, Urls.SUBMIT_ORDER_JF, map,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFinish() {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						if (responseBody != null) {
							Logger.json(new String(responseBody));

							try {
								JSONObject json = new JSONObject(new String(
										responseBody)).getJSONObject("REP_BODY");
								if (json.getString("RSPCOD").equals("000000")) {
									dismissLoadingDialog();
									payNo = json.optString("payNo");
									// PosData carries payNo and the converted price to the next
									// screen, alongside the order number stored by getOrderNo.
									PosData.getPosData().setPayNo(payNo);
									PosData.getPosData().setPayAmt(
											AmountUtils.changeY2F(String
													.valueOf(item.price)));
									
									goToNext();
								} else if (json.getString("RSPCOD").equals(
										"888888")
										|| json.getString("RSPCOD").equals(
												"888889")
										|| json.getString("RSPCOD").equals(
												"900001")) {
									dismissLoadingDialog();
									ResponseUtil.response(
											PhoneRechargeActivity.this,
											json.getString("RSPCOD"));
									gridView.setEnabled(true);
								} else {
									dismissLoadingDialog();
									gridView.setEnabled(true);
									showDialog(json.getString("RSPMSG")
											+ "\n错误码:"
											+ json.getString("RSPCOD"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						gridView.setEnabled(true);
						dismissLoadingDialog();
						T.showCustomeShort(PhoneRechargeActivity.this,
								"网络错误");
					}
				});
	}
	
	  public void goToNext(){ 
		  // The next screen reads the record from the extra "IJFOrderDetail".
		  startActivity(new Intent(this, PhoneRechargeByBlueActivity.class)
		  .putExtra("IJFOrderDetail",sjczDetail));
	  }
	  
	  @Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode == PICK_CONTACT) {
				if (resultCode == RESULT_OK) {
					try {
						// reference to resolver
						ContentResolver resolver = getContentResolver();

						// get the picked contact's URI
						Uri contactUri = data.getData();
						// creat a query based on contact's URI
						Cursor contactCursor = managedQuery(contactUri, null, null, null, null );
						// Move to first location inside contact cursor
						contactCursor.moveToFirst();
						// Only the contact's _ID is used afterwards, to find its phone rows.
						contactCursor
								.getString(contactCursor
										.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						String contactId = contactCursor.getString(contactCursor
								.getColumnIndex(ContactsContract.Contacts._ID));

						// Phone rows are matched by putting the contact id into the selection
						// string.
						Cursor phoneCursor = resolver.query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);

						// Only the first phone row is used; a contact with no number leaves the
						// field unchanged.
						if (phoneCursor.moveToNext()) {
							String usernumber = phoneCursor
									.getString(phoneCursor
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							phoneEdit.setText(StringUtils.getDigit(usernumber));
							Log.i("phone","phone" + StringUtils.getDigit(usernumber));
						}
					} catch (Exception e) {
						// Any failure while reading the contact, including a missing contacts
						// permission, ends in this timed dialog instead of a crash.
						showTimerDialog("无法获取联系人信息，请检查是否授予软件读取联系人权限",5000L,context);
					}
				}
			}
		}
	  
	  

	    /**
	     * Rebuilds the adapter from the database on each call. The list and the delete link are
	     * shown together when there is at least one entry and hidden together otherwise, including
	     * when the query returns null.
	     */
	    public void refreshPhoneHistory(){
	    	try {
				phoneDataList=sjczPhoneManager.queryAllSJCZ(userPhone);
			  
				phoneAdater=new ArrayAdapter<>(this,android.R.layout.simple_list_item_1, phoneDataList);
				
				phoneList.setAdapter(phoneAdater);
				
				if (phoneDataList!=null&&phoneDataList.size()>0) {
					deleteText.setVisibility(View.VISIBLE);
					phoneList.setVisibility(View.VISIBLE);
				}else{
					phoneList.setVisibility(View.GONE);
					deleteText.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	    
	    public static final int PICK_CONTACT = 1;

}
