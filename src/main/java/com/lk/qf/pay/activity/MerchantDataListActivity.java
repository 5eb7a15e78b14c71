/*
 * Lists the merchants that have uploaded data and opens the data form, MerchantDataActivity, for
 * them. The title's "+上传" action opens the form with no extras, so the user picks a merchant from
 * its spinner. Tapping a row passes that merchant under "item", which locks the form to it. The
 * list is rebuilt in onResume, so it is current again when the user comes back from the form.
 */
package com.lk.qf.pay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.callatro.pay.R;
import com.lk.qf.pay.adapter.MerchantAdapter2;
import com.lk.qf.pay.db.entity.MerchantInfo;
import com.lk.qf.pay.tool.MerchantInfoTools;
import com.lk.qf.pay.wedget.CommonTitleBar;

import java.util.List;

/**
 * 文件资料的商户列表activity
 */
public class MerchantDataListActivity extends BaseActivity{

	private Context context;
	ListView lv;
	MerchantAdapter2 adapter;
	MerchantInfoTools merchantInfoTools;
	private CommonTitleBar title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_list);
		context = this;
		initView();
		initData();
	}
	
	private void initView(){
		try {
			title = (CommonTitleBar)findView(R.id.titlebar_banklist);
			title.setActName("商户列表").setCanClickDestory(this,true);
			title.tv_more.setVisibility(View.VISIBLE);
			title.tv_more.setText("+上传");
			title.tv_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MerchantDataListActivity.this.startActivity(new Intent(context,MerchantDataActivity.class));
				}
			});
			lv = (ListView) findView(R.id.merchantList);
			lv.setOnItemClickListener(onitemClick);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int id){
		// Unchecked cast: the caller's expected type decides the result, and a mismatch fails with
		// ClassCastException at the call site.
		return (T) findViewById(id);
	}
	
	public void initData(){
		try {
			// onCreate runs initData before onResume, which needs this helper; if construction
			// throws, the exception is caught in onResume and the list is not filled.
			merchantInfoTools = new MerchantInfoTools(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// A null result leaves the previous adapter in place.
			List<MerchantInfo> allMerchant = merchantInfoTools.getHaveDataMerchant();
			if(allMerchant!=null){
				adapter = new MerchantAdapter2(this, allMerchant);
				lv.setAdapter(adapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	AdapterView.OnItemClickListener onitemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			// Passing the item as the "item" extra makes the form load that merchant's uploaded
			// files and lock the spinner.
			// the list's header (pull-to-refresh) is row 0, so row N is adapter item N-1
			if(position>=1){
				MerchantDataListActivity.this.startActivity(
						new Intent(context,MerchantDataActivity.class).putExtra("item", adapter.getItem(position - 1)));
			}
		}
	};
	
}
