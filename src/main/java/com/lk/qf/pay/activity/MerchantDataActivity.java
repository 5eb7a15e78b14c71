/*
 * Collects a merchant's applicant name, ID number, business licence number and address, plus up to
 * four camera photos, and posts them to the server as one form. onCreate finds the views, then
 * either loads the single merchant passed in the "item" extra (spinner locked, its stored licence
 * photo fetched) or fills the spinner with the authorised merchants. Each photo button opens the
 * camera, which writes to the shared file at photoPath. onActivityResult scales that file into the
 * matching ImageView and keeps the bitmap in one of four fields. submit reads the text fields on
 * the UI thread, then on a worker thread encodes the kept bitmaps to strings and posts them with
 * merchantNo.
 */
package com.lk.qf.pay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.callatro.pay.R;
import com.lk.qf.pay.db.entity.MerchantInfo;
import com.lk.qf.pay.golbal.Constant;
import com.lk.qf.pay.tool.MerchantInfoTools;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.utils.BitmapUtil;
import com.lk.qf.pay.wedget.CommonTitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MerchantDataActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText nameEdit,idNumEdit,licenseNumEdit,addressEdit;//申请人姓名、身份证号、营业执照号、证件地址编辑框
	private Spinner merchantSpinner;//商户选择框
	public String sf_frname;
	public String sf_idnum;
	public String sf_mname;
	public String sf_address;
	public String sf_licenseNum;
	public String sf_photour3;
	public String sf_photourl1,sf_photourl2;
	private boolean selected1,selected2,selected3,selected4;
	/**
	 * merchantNo is what submit sends as "mno"; it comes either from the passed merchant or from
	 * the spinner's selection listener.
	 */
	private String merchantName,name,idNum,address,licenseNum,merchantNo;//商户名，申请人姓名，身份证号,证件地址,营业执照号
	private String photoStr1,photoStr2,photoStr3,photoStr4;//营业执照，申请人身份证正反面，经营场所照片
	private ArrayAdapter<String> adapter3;//商户名适配器
	/**
	 * Parallel lists: index i of merchantNoList holds the number of the merchant named at index i,
	 * which is how a spinner position maps back to a merchant number.
	 */
	private List<String> merchantNameList,merchantNoList;//商户名，商户号名集合
	MerchantInfoTools merchantInfoTools;
	private CommonTitleBar title;
	Resources res;
	
	/**
	 * Every capture writes to this one file, so each result has to be read in onActivityResult
	 * before the next capture overwrites it.
	 */
	private String photoPath = Constant.imagePath +"/pic.jpg";
	/**
	 * Request codes handed to startActivityForResult; onActivityResult matches them to decide
	 * which ImageView and bitmap field receive the photo.
	 */
	private final int ADD_ID_PHOTO1=1,ADD_ID_PHOTO2=2,ADD_ID_PHOTO3=3,ADD_ID_PHOTO4=4;
	private Button okButton;
	//营业执照图片，申请人身份证正反面图片，经营场所图片
	private ImageView btn_photo1,btn_photo2,btn_photo3,btn_photo4;
	/**
	 * Only set when the activity is opened with the "item" extra.
	 */
	private MerchantInfo merchantInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_data);
		// initView must run first, because initSpinner and the photo callbacks use the views it
		// finds.
		try {
			initView();
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//初始化界面控件
	public void initView(){
		title = (CommonTitleBar) findViewById(R.id.titlebar_wd);
		title.setActName("商户文件资料").setCanClickDestory(this,true);
		merchantSpinner = (Spinner) findViewById(R.id.merchantSpinner);
		nameEdit = (EditText) findViewById(R.id.nameEdit);//申请人姓名编辑框
		idNumEdit = (EditText) findViewById(R.id.idNumEdit);//证件号编辑框
		licenseNumEdit= (EditText) findViewById(R.id.licenseNumEdit);//营业执照编辑框
		
		btn_photo1 = (ImageView) findViewById(R.id.btn_photo1);
		btn_photo2 = (ImageView) findViewById(R.id.btn_photo2);
		btn_photo3 = (ImageView) findViewById(R.id.btn_photo3);
		btn_photo4 = (ImageView) findViewById(R.id.btn_photo4);
		
		okButton = (Button) findViewById(R.id.okbutton);
		addressEdit = (EditText) findViewById(R.id.addressEdit);//证件地址编辑框
				
		btn_photo1.setOnClickListener(this);
		btn_photo2.setOnClickListener(this);
		btn_photo3.setOnClickListener(this);
		btn_photo4.setOnClickListener(this);
		okButton.setOnClickListener(this);
	}
	/**
	 * 数据初始化加载
	 */
	public void initData(){
		try {
			initMerchant();//初始化商户名号信息
			initSpinner();//初始化spinner
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**初始化商户信息*/
	public void initMerchant(){
		merchantInfoTools = new MerchantInfoTools(this);
		merchantNameList = new ArrayList<String>();
		merchantNoList = new ArrayList<String>();
		//判断是有商户
		if(getIntent().getExtras()!=null){//有
			merchantInfo = (MerchantInfo) getIntent().getSerializableExtra("item");
			merchantNo = merchantInfo.mno;
			merchantNameList.add(merchantInfo.mname);
			merchantNoList.add(merchantInfo.mno);
			// merchantNo is already set at this point, and initMerchantData needs it because it
			// posts it to the server.
			initMerchantData();//获取商户上传的资料
		}else{//无则取商户信息列表
			// Both lists are filled in the same order so their indexes stay aligned; a null or
			// empty result leaves them empty.
			List<MerchantInfo> authMerchant = merchantInfoTools.getAuthMerchant();//获取已授权的商户名
	    	if(authMerchant!=null&&authMerchant.size()>0){
	    		for(int i=0;i<authMerchant.size();i++){
	    			merchantNameList.add(authMerchant.get(i).mname);
	    			merchantNoList.add(authMerchant.get(i).mno);
	    		}
	    	}
		}
	}
	
	/**初始化spinner，给spinner装载数据*/
    public void initSpinner(){    	
    	// With an empty list no adapter is set, so the spinner stays blank and never reports a
    	// selection.
    	if(merchantNameList.size()>0){
	    	adapter3 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, merchantNameList);
	    	// 设置所需的对应mAdapter的下拉样式资源ID
	    	adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    	merchantSpinner.setAdapter(adapter3);
    	}
    	//若不是从商户列表过来，则监听spinner点击事件
    	if(getIntent().getExtras()!=null){
    		// When a single merchant was passed in, the spinner is locked so merchantNo cannot
    		// change.
    		merchantSpinner.setEnabled(false);
    	}else{
    		merchantSpinner.setEnabled(true);
    		merchantSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){//spinner监听事件
    	    		@Override
    	    		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {//获取用户点击选择的商户名
    	    			// Bounds guard: only positions that exist in both lists update
    	    			// merchantName and merchantNo.
    	    			if(arg2 < merchantNameList.size()){
    	    				merchantName = merchantNameList.get(arg2);
    	    				merchantNo = merchantNoList.get(arg2);//获取商户号
    	    			}
    	    		}
    	    		@Override
    	    		public void onNothingSelected(AdapterView<?> arg0) {//没有选中时的处理
    	    		}
    		});
    	}
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.okbutton://提交
			submit();
			break;
		case R.id.btn_photo1://营业执照图片
			takePicture(ADD_ID_PHOTO1);
			break;
		case R.id.btn_photo2://申请人正面图片
			takePicture(ADD_ID_PHOTO2);
			break;
		case R.id.btn_photo3://申请人反面图片
			takePicture(ADD_ID_PHOTO3);
			break;
		case R.id.btn_photo4://经营场所图片
			takePicture(ADD_ID_PHOTO4);
			break;
		}
	}
	
	/**
	 * The camera writes the full-size image to photoPath through EXTRA_OUTPUT, and code comes back
	 * as requestCode so the result reaches the right slot.
	 */
	private void takePicture(int code) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File f = new File(photoPath);		
		Uri u = Uri.fromFile(f);
		intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
		startActivityForResult(intent, code);
	}
	
	/*** 当选择Activity返回 的信息 */
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);						
		// A cancelled capture skips every branch, so the slot keeps its earlier image and bitmap.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == ADD_ID_PHOTO1
					&& resultCode == Activity.RESULT_OK) {
				setBitmapToImageView(photoPath,btn_photo1,1);
				selected1=true;
			}else if(requestCode == ADD_ID_PHOTO2
					&& resultCode == Activity.RESULT_OK){
				setBitmapToImageView(photoPath,btn_photo2,2);
				selected2=true;
			}else if(requestCode == ADD_ID_PHOTO3
					&& resultCode == Activity.RESULT_OK){
				setBitmapToImageView(photoPath,btn_photo3,3);
				selected3=true;
			}else if(requestCode == ADD_ID_PHOTO4
					&& resultCode == Activity.RESULT_OK){
				setBitmapToImageView(photoPath,btn_photo4,4);
				selected4=true;
			}
		}

	}
	
	/**
	 * These are the bitmaps submit encodes; a null field means no photo is sent for that slot.
	 */
	Bitmap licenseBitmap,frontIdBitmap,backIdBitmap,premisesBitmap;
	/**
	 * 把拍照后的图片放置到对应的图框中显示 第三个参数表示第几张图片
	 * 图一:营业执照图片,图二:申请人身份证正面图片,图三:申请人身份证反面图片,图四:经营场所图片
	 * @param imagePath
	 * @param imageView
	 * @param which
	 */
	private void setBitmapToImageView(String imagePath,ImageView imageView,int which) {
		try {
			 Bitmap tempValue = null;
			 // The file is scaled to the view's current pixel size, and the layout params then pin
			 // the view to that width and height.
			 tempValue = BitmapUtil.resizeImageSecondMethod(imagePath,imageView.getWidth(),imageView.getHeight());

			imageView.setImageBitmap(tempValue);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(imageView.getWidth(),imageView.getHeight()));
			// which picks the field: 1 licence, 2 ID front, 3 ID back, 4 premises; any other value
			// shows the image but keeps no bitmap.
			if(which==1){
				licenseBitmap=tempValue;
			}else if(which==2){
				frontIdBitmap=tempValue;
			}else if(which==3){
				backIdBitmap=tempValue;
			}else if(which==4){
				premisesBitmap=tempValue;
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as setBitmapToImageView but takes an already decoded bitmap; initMerchantData uses it
	 * for the downloaded licence photo.
	 */
	private void setBitmapToImageView2(Bitmap tempValue,ImageView imageView,int which) {
		try {
			imageView.setImageBitmap(tempValue);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(imageView.getWidth(),imageView.getHeight()));
			if(which==1){
				licenseBitmap=tempValue;
			}else if(which==2){
				frontIdBitmap=tempValue;
			}else if(which==3){
				backIdBitmap=tempValue;
			}else if(which==4){
				premisesBitmap=tempValue;
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	String url = "https://www.merchant-portal.example/elproject/dl.php/updatempos/";
	String url2 = "https://www.merchant-portal.example/elproject/dl.php/mpos/";
    /**
     * Request maps, rebuilt on each submit or load call.
     */
    HashMap<String,Object> params = null;
    HashMap<String,Object> params2 = null;
    /**提交*/
    public void submit(){
    	// The text fields are read here on the UI thread, before the worker thread starts.
    	name = nameEdit.getText().toString();
		idNum = idNumEdit.getText().toString();
		address = addressEdit.getText().toString();
		licenseNum = licenseNumEdit.getText().toString();
		showLoadingDialog("正在提交");
		new Thread(new Runnable() {	
			@Override
			public void run() {
				try {
					params = new HashMap<String,Object>();
					// A slot is re-encoded only when it has a bitmap; otherwise its photoStr field
					// keeps any earlier value, and that value is put into the map.
					if(licenseBitmap!=null){//营业执照图片
						photoStr1 = BitmapUtil.Bitmap3String(licenseBitmap);
					}
					if(frontIdBitmap!=null){//申请人正面图片
						photoStr2 = BitmapUtil.Bitmap3String(frontIdBitmap);
					}
					if(backIdBitmap!=null){//申请人反面图片
						photoStr3 = BitmapUtil.Bitmap3String(backIdBitmap);
					}
					if(premisesBitmap!=null){//经营场所图片
						photoStr4 = BitmapUtil.Bitmap3String(premisesBitmap);
					}		
					params.put("pic_yyzz", photoStr1);
					params.put("pic_frdb1", photoStr2);
					params.put("pic_frdb2", photoStr3);
					params.put("pic_yycs", photoStr4);
					params.put("mno", merchantNo);//商户号
					params.put("frdb", name);//姓名
					params.put("frdbzjhm",idNum);//证件号
					params.put("zcdz", address);//证件地址
					params.put("yyzzhm", licenseNum);//营业执照号
					// post2 is called on the worker thread, and everything after it depends on its
					// returned string.
					String result = MyHttpClient.post2(url, params);
					dismissLoadingDialog();
					if(!TextUtils.isEmpty(result)){
						JSONObject jsonObject = new JSONObject(result);
						// A code of 0 means success: a toast is shown and the screen closes; any
						// other code shows the server's msg, or a generic failure text when msg is
						// empty.
						int code = jsonObject.optInt("code");
						final String msg = jsonObject.optString("msg");
						if(code==0){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showToast("提交成功");
								}
							});
							finish();
						}else{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(!TextUtils.isEmpty(msg)){
										showToast(msg);
									}else{
										showToast("提交失败");
									}
								}
							});
						}
					}else{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showToast("提交失败");
							}
						});
					}
				} catch (Exception e) {
					// Any exception here, from network or JSON parsing, closes the dialog on the
					// UI thread and shows the failure toast.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissLoadingDialog();
							showToast("提交失败");
						}
					});
				}
			}
		}).start();
    }

    /**获取商户上传的资料*/
    public void initMerchantData(){
    	// Posts mno with posttype "getattach" to url2; when the reply has code "00" and a
    	// non-empty pic_yyzz, that photo becomes the licence bitmap, so a later submit sends it
    	// again.
    	showLoadingDialog();
    	params2 = new HashMap<String,Object>();
    	params2.put("mno", merchantNo);
    	params2.put("posttype", "getattach");
    	new Thread(new Runnable() {	
			@Override
			public void run() {
				try {
					String result = MyHttpClient.post2(url2, params2);
					dismissLoadingDialog();
					if(!TextUtils.isEmpty(result)){
						JSONObject jsonObject = new JSONObject(result);
						// getString throws when "code" is missing, which lands in the catch block
						// below.
						if(jsonObject.getString("code").equals("00")){
								final String pic_yyzz = jsonObject.optString("pic_yyzz");
								if(!TextUtils.isEmpty(pic_yyzz)){
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// The string is decoded inside the UI-thread runnable,
											// just before it is placed in the first photo slot.
											Bitmap bit_yyzz = BitmapUtil.stringtoBitmap(pic_yyzz);
											setBitmapToImageView2(bit_yyzz, btn_photo1, 1);
										}
									});
								}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissLoadingDialog();
						}
					});
				}
			}
		}).start();
    }
    
}
