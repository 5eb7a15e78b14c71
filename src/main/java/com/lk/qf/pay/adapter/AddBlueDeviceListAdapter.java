package com.lk.qf.pay.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.callatro.pay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List of the readers found by a Bluetooth scan. Each row shows the device name and address and a
 * connect button; the button reports the row position through Callback.itemBtClick. Devices are
 * kept once per address, in the order found, so positions match the screen's own device list.
 */
public class AddBlueDeviceListAdapter extends ItemsAdapter<BluetoothDevice> {

	public interface Callback {
		void itemBtClick(int pos);
	}

	private Callback callback;

	public AddBlueDeviceListAdapter(Context context, Callback callback) {
		super(context, new ArrayList<BluetoothDevice>());
		this.callback = callback;
	}

	/**
	 * Adds a found device unless one with the same address is already listed.
	 */
	public void addDevice(BluetoothDevice device) {
		if (device == null) {
			return;
		}
		for (BluetoothDevice d : dataList) {
			if (d.getAddress().equals(device.getAddress())) {
				return;
			}
		}
		dataList.add(device);
		notifyDataSetChanged();
	}

	public void clear() {
		dataList.clear();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_add_blue_device, null);
			holder.deviceName = (TextView) convertView.findViewById(R.id.tv_device_name);
			holder.deviceAddress = (TextView) convertView.findViewById(R.id.tv_device_address);
			holder.connect = (Button) convertView.findViewById(R.id.btn_connect);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BluetoothDevice device = dataList.get(position);
		String name = device.getName();
		holder.deviceName.setText(TextUtils.isEmpty(name) ? "未知设备" : name);
		holder.deviceAddress.setText(device.getAddress());
		holder.connect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.itemBtClick(position);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView deviceName, deviceAddress;
		Button connect;
	}
}
