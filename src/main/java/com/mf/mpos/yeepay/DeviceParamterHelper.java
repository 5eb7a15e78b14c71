package com.mf.mpos.yeepay;

import com.mf.mpos.message.MessageComm;
import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.message.MessageSend;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.util.Misc;
import com.yeepay.mpos.support.DeviceParamter;

import java.io.UnsupportedEncodingException;

/**
 * The reader's parameters under yeepay's names. Values are read from what Controler.GetDeviceParams
 * last fetched; a change is written to the reader and, once it took it, to that copy too.
 */
public class DeviceParamterHelper {

	/**
	 * Writes one parameter: its tag, then the value (LL). Next to Controler's read command
	 * (0x1D04); the reply is the result code alone.
	 */
	static final int CMD_SETDEVICEPARAM = 0x1D05;

	/** The reader's tag for a parameter. */
	static byte tagOf(DeviceParamter p) {
		switch (p) {
		case DeviceParamTrmnlNo:
			return 0x01;
		case DeviceParamFlowNo:
			return 0x02;
		default:
			throw new IllegalArgumentException(p.name());
		}
	}

	/** The parameter's value as text; "" when the reader did not give it. */
	public String getParameter(DeviceParamter p) {
		byte[] v;
		synchronized (Controler.deviceParams) {
			v = Controler.deviceParams.get(tagOf(p));
		}
		return v == null ? "" : Misc.BytesToStr(v, 0, v.length).trim();
	}

	/**
	 * Sets the parameter on the reader.
	 *
	 * @return whether the reader took it
	 */
	public boolean addParameter(DeviceParamter p, String value) {
		byte tag = tagOf(p);
		MessageSend send = new MessageSend(CMD_SETDEVICEPARAM);
		send.Add(tag);
		send.AddLL(value);
		MessageRecv recv = MessageComm.blue_comm_prc(send);
		if (recv.getCommRet() != CommEnum.COMMRET.NOERROR) {
			return false;
		}
		byte[] v;
		try {
			v = value == null ? new byte[0] : value.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			v = value.getBytes();
		}
		synchronized (Controler.deviceParams) {
			Controler.deviceParams.put(tag, v);
		}
		return true;
	}
}
