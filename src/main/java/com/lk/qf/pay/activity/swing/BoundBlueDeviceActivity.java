/*
 * Narrows the Bluetooth device scan of SwingCardByBlueActivity to the reader type passed in by the
 * caller. A reported device is kept only if its name starts with a prefix tied to Devtype. It is
 * added to devices once per address and then pushed to the list adapter on the UI thread.
 */
package com.lk.qf.pay.activity.swing;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙绑定设备界面
 * 
 */
public class BoundBlueDeviceActivity extends SwingCardByBlueActivity {
	private final String TAG = "BoundBlueDeviceActivity";
	public int Devtype;
	List<String> filtName = null;
	@Override
	public void setTitleName() {
		super.setTitleName();
		top_title.setText("绑定设备");
	}

	@Override
	public void initData() {
		// EquAddtypeActivity passes the chosen type as the extra "Devtype"
		Devtype = getIntent().getIntExtra("Devtype", Devtype);
	}
	
	@Override
	public void showDeviceList(final BluetoothDevice device) {
		String name = device.getName();
		filtName = new ArrayList<String>();
		// 按设备类型筛选蓝牙名称前缀
		if (Devtype == 3)
		{
			filtName.add("DB");
			filtName.add("BB");
		} else if (Devtype == 2)
		{
			filtName.add("ZCPA");
			filtName.add("ZCPB");
		} else if (Devtype == 4)
		{
			filtName.add("DHPB");
		}

		// Any other Devtype leaves the prefix list empty, so no device passes.
		if (isEquip(name)) {
			// 去掉重复添加
			boolean isExit = false;
			for (BluetoothDevice mdevice : devices) {
				if (mdevice.getAddress().equals(device.getAddress())) {
					isExit = true;
					break;
				}
			}
			if (!isExit) {
				devices.add(device);
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.addDevice(device);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	/**
	 * isEquip needs filtName already built by showDeviceList. Null or empty names never match.
	 */
	public boolean isEquip(String name) {
		if (!TextUtils.isEmpty(name)) {
			for (int i = 0; i < filtName.size(); i++) {
				if (name.startsWith(filtName.get(i))) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}
}
