/*
 * Lists bank accounts related to the user's main card and returns the tapped one to the caller.
 * onCreate gets the BankAccountManager and binds the views once. onResume calls initData, which
 * shows the main card's bank and number from MApplication's user and asks the manager for related
 * accounts. Tapping a row puts the adapter item in the result under "item" with RESULT_OK and
 * closes the screen; the add button opens AddBankAccountActivity.
 */
package com.lk.qf.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.adapter.OtherAccountAdapter;
import com.lk.qf.pay.db.BankAccountManager;
import com.lk.qf.pay.db.entity.BankAccount;
import com.lk.qf.pay.golbal.MApplication;

import java.util.List;

public class OtherAccountActivity extends BaseActivity {

	public TextView bankText;
	public TextView cardNumText;
	public Button addButton;
	public LinearLayout relateTipLayout;
	public BankAccountManager bankAccountManager;
	public OtherAccountAdapter adapter;
	public List<BankAccount> dataList;
	public LinearLayout listLayout;
	public LinearLayout binkCardLayout;
	public ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_account);
		// Must be set before onResume, because initData queries it.
		bankAccountManager = BankAccountManager.getInstance(this);
		initView();
	}

	private void initTopTitle() {
		View mView = findViewById(R.id.bound_top);
		Button topBack = (Button) mView.findViewById(R.id.top_back);
		TextView title = (TextView) mView.findViewById(R.id.top_title);

		title.setText("其他账户");
		topBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void initView() {
		initTopTitle();
		listLayout = (LinearLayout) findViewById(R.id.listLayout);
		relateTipLayout = (LinearLayout) findViewById(R.id.relateTipLayout);
		binkCardLayout = (LinearLayout) findViewById(R.id.binkCardLayout);
		listView = (ListView) findViewById(R.id.listView);
		addButton = (Button) findViewById(R.id.addButton);
		// No result is awaited; the new account appears through the reload in onResume.
		addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(OtherAccountActivity.this,
						AddBankAccountActivity.class));
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// adapter is assigned only when initData finds rows, and the list has no items
				// before that, so a tap always has an adapter to read from.
				intent.putExtra("item", adapter.getItem(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		bankText = (TextView) findViewById(R.id.bankText);
		cardNumText = (TextView) findViewById(R.id.cardNumText);
	}

	public void initData() {
		try {
			// Nothing is shown or queried when the user has no card info; an exception such as one
			// from a missing user is caught below and leaves the views unchanged.
			if (MApplication.getInstance().getUser_2().cardInfo != null) {
				if (!TextUtils.isEmpty(MApplication.getInstance().getUser_2()
						.cardInfo.getBank())) {
					bankText.setText(MApplication.getInstance().getUser_2()
							.cardInfo.getBank());
				}
				if (!TextUtils.isEmpty(MApplication.getInstance().getUser_2()
						.cardInfo.getCardNo())) {
					cardNumText.setText(MApplication.getInstance().getUser_2()
							.cardInfo.getCardNo());
				}
				// The query key is built from the user's account, stored as phone, and the main
				// card number.
				BankAccount bankAccount = new BankAccount();
				bankAccount.phone = MApplication.getInstance().getUser_2()
						.uAccount;
				bankAccount.mainCard = MApplication.getInstance().getUser_2()
						.cardInfo.getCardNo();
				dataList = bankAccountManager.queryRelate(bankAccount);
				// Null and empty results are treated alike and hide the list; relateTipLayout is
				// only ever made visible here and is never hidden again by this class.
				if (dataList != null && dataList.size() > 0) {
					listLayout.setVisibility(View.VISIBLE);
					// A new adapter is built on each resume rather than refreshing the old one.
					adapter = new OtherAccountAdapter(OtherAccountActivity.this,
							dataList);
					listView.setAdapter(adapter);
					relateTipLayout.setVisibility(View.VISIBLE);
				} else {
					listLayout.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// loaded on each return, so an account just added on AddBankAccountActivity is listed
		initData();
	}

}
