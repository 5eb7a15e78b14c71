package com.lk.qf.pay.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.callatro.pay.R;
import com.lk.qf.pay.beans.BasicResponse;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.utils.BitmapUtil;
import com.lk.qf.pay.utils.FileUtil;
import com.lk.qf.pay.wedget.CommonTitleBar;
import com.lk.qf.pay.wedget.ShowProvinceListDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * Screen for a withdrawal: collects a bank card photo, a hand-held ID photo and a self portrait,
 * then posts them with the withdrawal fields passed in by the Intent.
 */
public class WithdrawDepositActivity extends BaseActivity implements
		View.OnClickListener {
	private final int ADD_ID_CARD_HOLD = 100;// 请求码：手持身份证
	private final int ADD_ID_CARD_FRONT = 101;// 请求码：身份证正面
	private final int ADD_ID_CARD_SIDE = 102;// 请求码：银行卡正面
	private final int ADD_ID_CARD_SELF = 103;// 请求码：本人头像

	private int screenWidth = 0;
	private int screenHeight = 0;

	private boolean selected1;
	private boolean selected2;
	private boolean selected3;
	private boolean selected4;

	private ImageView btn_bca_back, btn_hold_bca_fron, btn_self;
	private Button btnUpload;

	private Context context;

	private String idFront, idSide, idHold,idself;
	
	private ShowProvinceListDialog showProvinceListDialog;

	private String photoPath = FileUtil.TD_PRJECT_PATH+"pic.jpg";

	Bitmap placeholderBitmap, backBitmap, holdBitmap, selfBitmap;

	public static final int ACTION_UPLOAD_IMG = 0;
	public static final int ACTION_UPLOAD_INFO = 1;
	Handler uploadHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 22) {
				upload();
			}
		};
	};
	HashMap<String, Object> params = null;
	//提现的参数 
	private String custId,PrdOrdNO,TranAmt,cardNO;

	private MApplication mApplication;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_withdarw_deposit);
		context = this;
		mApplication = (MApplication) getApplication();
		screenWidth = mApplication.getScreenWidth();
		screenHeight = mApplication.getScreenHeight();
		custId=getIntent().getStringExtra("custId");
		cardNO=getIntent().getStringExtra("cardNO");
		PrdOrdNO=getIntent().getStringExtra("PrdOrdNO");
		TranAmt=getIntent().getStringExtra("TranAmt");

		btn_bca_back = (ImageView) findViewById(R.id.btn_bca_back);
		btn_hold_bca_fron = (ImageView) findViewById(R.id.btn_hold_bca_front);
		btn_self = (ImageView) findViewById(R.id.btn_bca_back_front);
		btnUpload = (Button) findViewById(R.id.btn_bca_next);
		btn_hold_bca_fron.setOnClickListener(this);
		btn_bca_back.setOnClickListener(this);
		btn_self.setOnClickListener(this);
		btnUpload.setOnClickListener(this);
		((CommonTitleBar) findViewById(R.id.titlebar_realname))
				.setActName("提现").setCanClickDestory(this, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_bca_front:// 身份证正面
			takePicture(ADD_ID_CARD_FRONT);
			break;
		case R.id.btn_bca_back:// 银行卡正面
			takePicture(ADD_ID_CARD_SIDE);
			break;
		case R.id.btn_hold_bca_front:// 手持身份证
			takePicture(ADD_ID_CARD_HOLD);
			break;
		case R.id.btn_bca_back_front:// 本人头像照片
			takePicture(ADD_ID_CARD_SELF);
			break;
		case R.id.btn_bca_next:// 上传
			generateImg();
			break;

		}
	}

	/**
	 * 将三张照片转换为字符串后上传至服务器
	 */
	private void generateImg() {
		// The toast texts do not match the flags: selected2 is set by the bank card photo and
		// selected3 by the hand-held ID photo. The flags are checked in order, so only the first
		// missing photo is reported.
		if (!selected2) {
			Toast.makeText(WithdrawDepositActivity.this, "请上传身份证正面照片", 0)
					.show();
		} else if (!selected3) {
			Toast.makeText(WithdrawDepositActivity.this, "请上传银行卡正面照片", 0)
					.show();
		} else if (!selected4) {
			Toast.makeText(WithdrawDepositActivity.this, "请上传本人头像照片", 0)
					.show();
		}else {
			showLoadingDialog();
			// Encoding the bitmaps happens off the UI thread. The result goes back through
			// uploadHandler, whose what value 22 is the only one that triggers upload().
			new Thread(new Runnable() {
				@Override
				public void run() {
					params = new HashMap<String, Object>();
					 idself = BitmapUtil.Bitmap3String(selfBitmap);
					 idHold = BitmapUtil.Bitmap3String(holdBitmap);
					 idSide = BitmapUtil.Bitmap3String(backBitmap);
					
					// The hand-held photo goes under the key "idCardFront", because no separate
					// ID-front image is ever captured here.
					params.put("idCardFront", idHold);//手持
					params.put("bankCardFront", idSide);//银行卡
					params.put("custHeadPic", idself);//本人头像
					uploadHandler.sendEmptyMessage(22);
				}
			}).start();
		}
	}

	/** 提交提现信息及图片 */
	private void upload() {
		// This runs on the main thread through uploadHandler, after the background thread has
		// filled params with the three images. Calling it before then would hit a null params.
		params.put("custId", custId);
		// Missing Intent extras are sent as empty strings. custId is sent as it is, even when
		// null.
		params.put("cardNO",cardNO==null ? "":cardNO);
		params.put("prdOrdNO", PrdOrdNO==null?"":PrdOrdNO);
		params.put("txamt", TranAmt==null?"":TranAmt);
		params.put("casType", "00");//提现类型
		MyHttpClient.post(this, Urls.WITHFRAWADD,
				params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							Logger.json(responseBody);
							try {
								final BasicResponse r = new BasicResponse(
										responseBody, context).getResult();
								if (r.isSuccess()) {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											WithdrawDepositActivity.this);
									builder.setTitle("提示");
									builder.setMessage(r.getMsg());
									builder.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													// 关闭dialog
													dialog.cancel();
													finish();
												}
											});
									final AlertDialog dialog = builder.create();
									dialog.show();
								} else {
									// A failed result shows the message and server code, then
									// closes the screen. The user must start again to retry.
									T.ss(r.getMsg()+"\n错误码:"+r.getRSPCOD());
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							T
									.showCustomeOk(WithdrawDepositActivity.this,
											"网络错误:" + error.getMessage(), 2000);
						}

						public void onStart() {
							showLoadingDialog();
						};

						public void onFinish() {
							dismissLoadingDialog();
						};
					});
	}

	/**
	 * 拍照
	 * 
	 * @param action
	 *            :请求码，标记拍照对应的上传位置
	 */
	private void takePicture(int action) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Every capture writes to the same file. Each result therefore has to be read in
		// onActivityResult before the next photo is taken.
		File f = new File(photoPath);
		Uri u = Uri.fromFile(f);
		intent.putExtra("orientation", 0);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
		startActivityForResult(intent, action);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {// 照相
			// Every branch repeats the RESULT_OK test already made above. The ID-front result is
			// dropped, so selected2 is set by the bank card capture and selected3 by the hand-held
			// capture.
			if (requestCode == ADD_ID_CARD_FRONT && resultCode == RESULT_OK) {
				// 身份证正面照片在此不做处理
			} else if (requestCode == ADD_ID_CARD_SIDE && resultCode == RESULT_OK) {
				setBitmapToImageView(photoPath, btn_bca_back,2);
				selected2 = true;
			} else if (requestCode == ADD_ID_CARD_HOLD && resultCode == RESULT_OK) {
				selected3 = true;
				setBitmapToImageView(photoPath, btn_hold_bca_fron,3);
			} else if (requestCode == ADD_ID_CARD_SELF && resultCode == RESULT_OK) {
				selected4 = true;
				setBitmapToImageView(photoPath, btn_self,4);//btn_bca_back_front
			}
		}
	}

	private void setBitmapToImageView(String imagePath,ImageView iamgeView,int whitch) {
		Bitmap tempValue = BitmapUtil.resizeImageSecondMethod(imagePath,
				iamgeView.getWidth(), iamgeView.getHeight());
		iamgeView.setImageBitmap(tempValue);
		// The view's current size is pinned as fixed LayoutParams, so the new bitmap cannot resize
		// it. This assumes the parent is a LinearLayout.
		iamgeView.setLayoutParams(new LinearLayout.LayoutParams(iamgeView.getWidth(),iamgeView.getHeight()));
		// A value of 1 is never passed here, so placeholderBitmap stays unset.
		if (whitch==1) {
			placeholderBitmap=tempValue;
		}else if(whitch==2){
			backBitmap=tempValue;
		}else if(whitch==3){
			holdBitmap=tempValue;
		}else if(whitch==4){
			selfBitmap=tempValue;
		}
	}

	/** 图片文件转换成为字符串 */
	private void setBitmapTransformString(final int whereImage,
			final String imagePath, final int requSize) {
		new Thread() {
			@Override
			public void run() {
				if (whereImage == ADD_ID_CARD_SELF) {
					idself = BitmapUtil.bitmapTransformString(imagePath,
							screenWidth, screenHeight, requSize);
				} else if (whereImage == ADD_ID_CARD_HOLD) {
					idHold = BitmapUtil.bitmapTransformString(imagePath,
							screenWidth, screenHeight, requSize);
				} else if (whereImage == ADD_ID_CARD_FRONT) {
					idFront = BitmapUtil.bitmapTransformString(imagePath,
							screenWidth, screenHeight, requSize);
				} else if (whereImage == ADD_ID_CARD_SIDE) {
					idSide = BitmapUtil.bitmapTransformString(imagePath,
							screenWidth, screenHeight, requSize);
				}
			}
		}.start();
	}

	@Override
	public void onBackPressed() {
		onDestoryDialog();
		super.onBackPressed();
	}

	/** 关闭省份列表dialog */
	private void onDestoryDialog() {
		if (showProvinceListDialog != null && showProvinceListDialog.isVisible()) {
			showProvinceListDialog.dismiss();
			showProvinceListDialog = null;
		}
	}
}
