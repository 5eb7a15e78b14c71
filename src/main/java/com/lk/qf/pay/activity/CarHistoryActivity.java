/*
 * Lists the signed-in user's saved vehicle payment history and lets the user pick one record or
 * clear them all. onCreate loads the current account's records through CarHistoryManager into a
 * CarHistoryAdapter. Tapping a row hands that record back as the activity result and closes the
 * screen. After a confirmation dialog, the title bar's more icon deletes the account's records and
 * reloads the list.
 */
package com.lk.qf.pay.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.adapter.CarHistoryAdapter;
import com.lk.qf.pay.db.CarHistoryManager;
import com.lk.qf.pay.db.entity.CarHistory;
import com.lk.qf.pay.golbal.MApplication;

import java.util.List;

public class CarHistoryActivity extends BaseActivity implements
		View.OnClickListener {
	public ListView listView;
	public CarHistoryAdapter adapter;
	public CarHistoryManager carHistoryManager;
	public List<CarHistory> dataList;
	public ImageView deleteImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_history);
		carHistoryManager = CarHistoryManager.getInstance(this);
		TextView titleTextView = (TextView) findViewById(R.id.common_title_name);
		titleTextView.setText("历史缴费车辆");

		TextView checkstand_btnback_textview = (TextView) findViewById(R.id.common_title_tv_btnback_des);
		checkstand_btnback_textview.setOnClickListener(this);

		deleteImage = ((ImageView) findViewById(R.id.common_title_more));
		deleteImage.setOnClickListener(this);

		listView = ((ListView) findViewById(R.id.carList));
		// Records are keyed by the current user's account. The adapter is attached only when at
		// least one record comes back, so a null or empty result leaves the list with no adapter
		// and no rows.
		try {
			dataList = carHistoryManager.queryAll(MApplication.getInstance()
					.getUser_2().uAccount);
			if (dataList != null && dataList.size() > 0) {
				adapter = new CarHistoryAdapter(CarHistoryActivity.this,
						dataList);
				listView.setAdapter(adapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the adapter's list directly, so the record returned is the
				// one drawn in the tapped row.
				CarHistory carHistory = adapter.getItem(position);
				Intent intent = new Intent();
				// putExtra with an object needs CarHistory to be Serializable or Parcelable; the
				// receiver reads it back under the key "CarHistory".
				intent.putExtra("CarHistory", carHistory);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_tv_btnback_des:
			finish();
			break;
		case R.id.common_title_more:
			new AlertDialog.Builder(this).setTitle("确定要清空历史缴费车辆吗？")
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Deleting and then querying again, instead of clearing
									// dataList in memory, makes the list show whatever the store
									// still holds for this account. A fresh adapter replaces the
									// old one.
									try {
										carHistoryManager
												.deleteAll(MApplication
														.getInstance()
														.getUser_2().uAccount);
										dataList = carHistoryManager
												.queryAll(MApplication
														.getInstance()
														.getUser_2().uAccount);
										adapter = new CarHistoryAdapter(
												CarHistoryActivity.this,
												dataList);
										listView.setAdapter(adapter);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							})
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
			break;
		default:
			break;
		}
	}

}
