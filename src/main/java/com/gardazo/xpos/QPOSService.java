package com.gardazo.xpos;

/*
 * Driver of the "DH" card reader (classic Bluetooth, serial-port profile) over the RFCOMM link in
 * com.gardazo.xpos.bt2mode.dbridge4.
 *
 * Frame (both directions):
 *
 *   STX   1 byte   0x02
 *   CMD   1 byte   command or event code
 *   LEN   2 bytes  payload length, big-endian
 *   DATA  LEN bytes
 *   CHK   1 byte   XOR of CMD, both LEN bytes and every DATA byte
 *
 * A frame is at most 1024 bytes (the link writes no more than that at once). A frame whose CHK does
 * not match is dropped and reported as Error.CRC_ERROR.
 *
 * Requests, phone to reader (CMD below 0x80). The reader answers each with a frame of the same CMD
 * whose DATA starts with a status byte: 0x00 = done, otherwise an Error code (see Error). The phone
 * waits 5 s for it (the work-key update: the caller's timeout) and reports Error.TIMEOUT if none.
 *   0x10 GET_POS_ID          -                                   reply: fields (posId, psamId, ...)
 *   0x11 GET_POS_INFO        -                                   reply: fields (versions, battery, ...)
 *   0x12 RESET               -  drop whatever the reader is doing
 *   0x20 DO_TRADE            timeout (s, 1 byte), CardTradeMode code
 *   0x21 SEND_TIME           14 ASCII digits yyyyMMddHHmmss
 *   0x22 SET_AMOUNT          TransactionType code, currency n4 (2 bytes BCD), amount n12 (6 bytes BCD),
 *                            cashback n12 (6 bytes BCD); amounts in cents
 *   0x23 DO_EMV_APP          EmvOption code
 *   0x24 SERVER_CONNECTED    1 = the host can be reached, 0 = not
 *   0x25 ONLINE_RESULT       the host's answer as EMV TLV bytes (e.g. 8A 02 30 30)
 *   0x30 UPDATE_WORK_KEY     key index, then pin key, pin check value, track key, track check value,
 *                            mac key, mac check value, each as length (1 byte) + bytes
 *                                                                reply: UpdateInformationResult code
 *
 * Events, reader to phone (CMD 0x80 and up), not answered except where noted:
 *   0x80 WAITING_USER              waiting for a card
 *   0x81 DISPLAY                   Display code
 *   0x82 REQUEST_TIME              phone answers with SEND_TIME
 *   0x83 REQUEST_AMOUNT            phone answers with SET_AMOUNT
 *   0x84 TRADE_RESULT              DoTradeResult code, then fields (card data for a swipe)
 *   0x85 REQUEST_SERVER_CONNECTED  phone answers with SERVER_CONNECTED
 *   0x86 ONLINE_PROCESS            fields of the chip card (handed to the app as hex, read back with
 *                                  anlysEmvIccData); phone answers with ONLINE_RESULT
 *   0x87 TRANSACTION_RESULT        TransactionResult code
 *   0x88 REVERSAL_DATA             TLV bytes
 *   0x89 BATCH_DATA                TLV bytes
 *   0x8A TRANSACTION_LOG           TLV bytes
 *   0x8F ERROR                     Error code
 *
 * Fields: tag (1 byte), length (BER: one byte below 0x80, or 0x81 LL, or 0x82 LL LL), value. Tags
 * 0x01-0x7F hold ASCII text, tags 0x80-0xFF binary data that the app gets as upper-case hex; the
 * names the app reads them under are in FIELD_NAMES.
 */

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.gardazo.xpos.bt2mode.dbridge4.BtConnector;
import com.gardazo.xpos.bt2mode.dbridge4.BtDebugLog;
import com.gardazo.xpos.bt2mode.dbridge4.BtDebugLog.DataListener;
import com.gardazo.xpos.bt2mode.dbridge4.BtDebugLog.MessageHandler;
import com.gardazo.xpos.bt2mode.dbridge4.RemoteDevice;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;

public class QPOSService {
	private static final String TAG = "QPOSService";
	private static final String SDK_VERSION = "1.0.0";

	private static final int STX = 0x02;
	private static final int HEADER_LEN = 4;
	private static final int MAX_FRAME = 1024;
	private static final int MAX_PAYLOAD = MAX_FRAME - HEADER_LEN - 1;

	private static final int CMD_GET_POS_ID = 0x10;
	private static final int CMD_GET_POS_INFO = 0x11;
	private static final int CMD_RESET = 0x12;
	private static final int CMD_DO_TRADE = 0x20;
	private static final int CMD_SEND_TIME = 0x21;
	private static final int CMD_SET_AMOUNT = 0x22;
	private static final int CMD_DO_EMV_APP = 0x23;
	private static final int CMD_SERVER_CONNECTED = 0x24;
	private static final int CMD_ONLINE_RESULT = 0x25;
	private static final int CMD_UPDATE_WORK_KEY = 0x30;
	private static final int[] REQUESTS = {CMD_GET_POS_ID, CMD_GET_POS_INFO, CMD_RESET, CMD_DO_TRADE,
			CMD_SEND_TIME, CMD_SET_AMOUNT, CMD_DO_EMV_APP, CMD_SERVER_CONNECTED, CMD_ONLINE_RESULT,
			CMD_UPDATE_WORK_KEY};

	private static final int EVT_WAITING_USER = 0x80;
	private static final int EVT_DISPLAY = 0x81;
	private static final int EVT_REQUEST_TIME = 0x82;
	private static final int EVT_REQUEST_AMOUNT = 0x83;
	private static final int EVT_TRADE_RESULT = 0x84;
	private static final int EVT_REQUEST_SERVER_CONNECTED = 0x85;
	private static final int EVT_ONLINE_PROCESS = 0x86;
	private static final int EVT_TRANSACTION_RESULT = 0x87;
	private static final int EVT_REVERSAL_DATA = 0x88;
	private static final int EVT_BATCH_DATA = 0x89;
	private static final int EVT_TRANSACTION_LOG = 0x8A;
	private static final int EVT_ERROR = 0x8F;

	private static final int STATUS_OK = 0x00;
	private static final long REPLY_TIMEOUT_MS = 5000;
	private static final int DEFAULT_TRADE_TIMEOUT = 30;
	private static final byte[] NO_DATA = new byte[0];

	/** Handler messages of this class; the link itself uses 1, 2, 4 and 32. */
	private static final int MSG_FRAME = 0x40;
	private static final int MSG_BAD_FRAME = 0x41;
	private static final int MSG_CONNECT_TIMEOUT = 0x42;
	private static final int MSG_ERROR = 0x43;
	private static final int MSG_NO_QPOS = 0x44;
	/** Plus the request code: one pending reply timer per request. */
	private static final int MSG_REPLY_TIMEOUT = 0x100;

	private static final String[] FIELD_NAMES = new String[256];

	static {
		// text
		FIELD_NAMES[0x01] = "formatID";
		FIELD_NAMES[0x02] = "maskedPAN";
		FIELD_NAMES[0x03] = "expiryDate";
		FIELD_NAMES[0x04] = "cardholderName";
		FIELD_NAMES[0x05] = "serviceCode";
		FIELD_NAMES[0x06] = "psamId";
		FIELD_NAMES[0x07] = "posId";
		FIELD_NAMES[0x08] = "type";
		FIELD_NAMES[0x09] = "track1Length";
		FIELD_NAMES[0x0A] = "track2Length";
		FIELD_NAMES[0x0B] = "track3Length";
		FIELD_NAMES[0x0C] = "partialTrack";
		FIELD_NAMES[0x0D] = "cardSquNo";
		FIELD_NAMES[0x0E] = "activateCode";
		FIELD_NAMES[0x10] = "isSupportedTrack1";
		FIELD_NAMES[0x11] = "isSupportedTrack2";
		FIELD_NAMES[0x12] = "isSupportedTrack3";
		FIELD_NAMES[0x13] = "bootloaderVersion";
		FIELD_NAMES[0x14] = "firmwareVersion";
		FIELD_NAMES[0x15] = "hardwareVersion";
		FIELD_NAMES[0x16] = "isUsbConnected";
		FIELD_NAMES[0x17] = "isCharging";
		FIELD_NAMES[0x18] = "batteryLevel";
		FIELD_NAMES[0x19] = "batteryPercentage";
		// binary
		FIELD_NAMES[0x80] = "trackblock";
		FIELD_NAMES[0x81] = "pinblock";
		FIELD_NAMES[0x82] = "macblock";
		FIELD_NAMES[0x83] = "trackRandomNumber";
		FIELD_NAMES[0x84] = "pinRandomNumber";
		FIELD_NAMES[0x85] = "encTracks";
		FIELD_NAMES[0x86] = "encTrack1";
		FIELD_NAMES[0x87] = "encTrack2";
		FIELD_NAMES[0x88] = "encTrack3";
		FIELD_NAMES[0x89] = "encPAN";
		FIELD_NAMES[0x8A] = "ksn";
		FIELD_NAMES[0x8B] = "trackksn";
		FIELD_NAMES[0x8C] = "pinKsn";
		FIELD_NAMES[0x8D] = "pinBlock";
		FIELD_NAMES[0x8E] = "iccdata";
	}

	private static QPOSService instance;

	private Context context;
	private volatile QPOSServiceListener listener;
	private volatile MessageHandler linkHandler;
	private BtConnector connector;
	private final Object writeLock = new Object();

	/** The reader being connected or connected; null when idle. Guarded by this. */
	private RemoteDevice device;
	private boolean connected;
	/** Set while waiting for pairing to finish before the link is opened. Guarded by this. */
	private BluetoothDevice bondingDevice;
	private BroadcastReceiver bondReceiver;

	private CardTradeMode cardTradeMode = CardTradeMode.UNALLOWED_LOW_TRADE;
	private int tradeTimeout = DEFAULT_TRADE_TIMEOUT;

	private QPOSService() {
	}

	/**
	 * One service per process; a new one is made after onDestroy.
	 */
	public static synchronized QPOSService getInstance(CommunicationMode mode) {
		if (mode == null) {
			throw new IllegalArgumentException("mode");
		}
		if (instance == null) {
			instance = new QPOSService();
		}
		return instance;
	}

	public static String getSdkVersion() {
		return SDK_VERSION;
	}

	/**
	 * Needed for pairing (the bond state broadcasts); without it connectBluetoothDevice connects
	 * without pairing first.
	 */
	public void setConext(Context context) {
		Context app = context != null ? context.getApplicationContext() : null;
		this.context = app != null ? app : context;
	}

	/**
	 * Every listener call is made on the handler's thread.
	 */
	public void initListener(Handler handler, QPOSServiceListener listener) {
		this.listener = listener;
		if (linkHandler != null) {
			return;
		}
		Looper looper = handler != null ? handler.getLooper() : Looper.getMainLooper();
		linkHandler = new MessageHandler(looper) {
			@Override
			public void handleMessage(Message msg) {
				onMessage(msg);
			}
		};
		connector = new BtConnector(linkHandler, new FrameReceiver());
	}

	// ------------------------------------------------------------------ connection

	/**
	 * Opens the link to the reader at address; success is reported with onRequestQposConnected,
	 * failure with onRequestNoQposDetected. With autoBond an unpaired reader is paired first
	 * (onBluetoothBonding, then onBluetoothBonded or onBluetoothBondFailed). If pairing and opening
	 * take longer than timeout seconds the attempt is dropped (onBluetoothBondTimeout while pairing,
	 * else onRequestNoQposDetected). An earlier link is closed first.
	 */
	public void connectBluetoothDevice(boolean autoBond, int timeout, String address) {
		if (!isReady()) {
			return;
		}
		disconnectBT();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		String addr = address != null ? address.toUpperCase(Locale.US) : null;
		try {
			if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(addr)) {
				linkHandler.sendEmptyMessage(MSG_NO_QPOS);
				return;
			}
			BluetoothDevice bt = adapter.getRemoteDevice(addr);
			if (timeout > 0) {
				linkHandler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, timeout * 1000L);
			}
			if (autoBond && context != null && bt.getBondState() == BluetoothDevice.BOND_NONE) {
				startBond(bt);
			} else {
				openLink(bt);
			}
		} catch (SecurityException e) {
			Log.e(TAG, "no Bluetooth permission", e);
			synchronized (this) {
				bondingDevice = null;
			}
			unregisterBondReceiver();
			linkHandler.removeMessages(MSG_CONNECT_TIMEOUT);
			linkHandler.sendEmptyMessage(MSG_NO_QPOS);
		}
	}

	private void openLink(BluetoothDevice bt) {
		synchronized (this) {
			// Held while the attempt starts so its first message is matched against this device.
			device = connector.connect(bt);
			connected = false;
		}
	}

	private void startBond(BluetoothDevice bt) {
		synchronized (this) {
			bondingDevice = bt;
		}
		bondReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				onBondStateChanged(intent);
			}
		};
		context.registerReceiver(bondReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED),
				null, linkHandler);
		if (!bt.createBond()) {
			synchronized (this) {
				bondingDevice = null;
			}
			unregisterBondReceiver();
			linkHandler.removeMessages(MSG_CONNECT_TIMEOUT);
			linkHandler.post(new Runnable() {
				@Override
				public void run() {
					QPOSServiceListener l = listener;
					if (l != null) {
						l.onBluetoothBondFailed();
					}
				}
			});
		}
	}

	/** On the handler's thread. */
	private void onBondStateChanged(Intent intent) {
		BluetoothDevice bt = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
		synchronized (this) {
			if (bt == null || bondingDevice == null || !bondingDevice.getAddress().equals(bt.getAddress())) {
				return;
			}
			if (state != BluetoothDevice.BOND_BONDING) {
				bondingDevice = null;
			}
		}
		QPOSServiceListener l = listener;
		if (state == BluetoothDevice.BOND_BONDING) {
			if (l != null) {
				l.onBluetoothBonding();
			}
		} else if (state == BluetoothDevice.BOND_BONDED) {
			unregisterBondReceiver();
			if (l != null) {
				l.onBluetoothBonded();
			}
			openLink(bt);
		} else {
			unregisterBondReceiver();
			linkHandler.removeMessages(MSG_CONNECT_TIMEOUT);
			if (l != null) {
				l.onBluetoothBondFailed();
			}
		}
	}

	private void unregisterBondReceiver() {
		if (bondReceiver != null) {
			try {
				context.unregisterReceiver(bondReceiver);
			} catch (IllegalArgumentException e) {
				// already gone
			}
			bondReceiver = null;
		}
	}

	/**
	 * Closes the link or drops the attempt in progress. Asked for by the app, so no
	 * onRequestQposDisconnected follows.
	 */
	public void disconnectBT() {
		if (!isReady()) {
			return;
		}
		RemoteDevice d;
		synchronized (this) {
			d = device;
			device = null;
			connected = false;
			bondingDevice = null;
		}
		linkHandler.removeMessages(MSG_CONNECT_TIMEOUT);
		clearReplyTimers();
		unregisterBondReceiver();
		if (d != null) {
			connector.disconnect(d);
		}
	}

	/**
	 * Closes the link and lets the service go; getInstance makes a new one afterwards.
	 */
	public void onDestroy() {
		if (!isReady()) {
			return;
		}
		disconnectBT();
		synchronized (QPOSService.class) {
			if (instance == this) {
				instance = null;
			}
		}
		connector.release();
		linkHandler.removeCallbacksAndMessages(null);
		connector = null;
		linkHandler = null;
		listener = null;
	}

	// ------------------------------------------------------------------ requests

	public void getQposId() {
		request(CMD_GET_POS_ID, NO_DATA, REPLY_TIMEOUT_MS);
	}

	public void getQposInfo() {
		request(CMD_GET_POS_INFO, NO_DATA, REPLY_TIMEOUT_MS);
	}

	/**
	 * Tells the reader to drop the current trade. Quiet when there is no link, since it is also
	 * used just before disconnecting.
	 */
	public void resetPosStatus() {
		if (isReady()) {
			send(CMD_RESET, NO_DATA, 0);
		}
	}

	/**
	 * Used by the next doTrade.
	 */
	public void setCardTradeMode(CardTradeMode mode) {
		if (mode != null) {
			cardTradeMode = mode;
		}
	}

	/**
	 * Waits up to the last doTrade(int) timeout (30 s at first) for a card.
	 */
	public void doTrade() {
		doTrade(tradeTimeout);
	}

	/**
	 * Starts waiting timeout seconds (1-255) for a card to be swiped or inserted. The reader then
	 * asks for time and amount and ends with onDoTradeResult (NONE when no card came).
	 */
	public void doTrade(int timeout) {
		if (timeout < 1 || timeout > 255) {
			postError(Error.INPUT_OUT_OF_RANGE);
			return;
		}
		tradeTimeout = timeout;
		request(CMD_DO_TRADE, new byte[]{(byte) timeout, (byte) cardTradeMode.code}, REPLY_TIMEOUT_MS);
	}

	public void doEmvApp(EmvOption option) {
		if (option == null) {
			postError(Error.INPUT_INVALID);
			return;
		}
		request(CMD_DO_EMV_APP, new byte[]{(byte) option.code}, REPLY_TIMEOUT_MS);
	}

	/**
	 * Answer to onRequestTime: yyyyMMddHHmmss.
	 */
	public void sendTime(String terminalTime) {
		if (terminalTime == null || terminalTime.length() != 14 || !isDigits(terminalTime)) {
			postError(Error.INPUT_INVALID_FORMAT);
			return;
		}
		request(CMD_SEND_TIME, terminalTime.getBytes(StandardCharsets.US_ASCII), REPLY_TIMEOUT_MS);
	}

	/**
	 * Answer to onRequestSetAmount. Amounts in cents, at most 12 digits; none (0) when empty;
	 * currencyCode ISO 4217 numeric ("156").
	 */
	public void setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType transactionType) {
		if (transactionType == null) {
			postError(Error.INPUT_INVALID);
			return;
		}
		String cashback = cashbackAmount == null || cashbackAmount.length() == 0 ? "0" : cashbackAmount;
		if (amount != null && amount.length() == 0) {
			amount = "0"; // a card read or balance query sends no amount
		}
		if (amount == null || !isDigits(amount) || !isDigits(cashback)
				|| currencyCode == null || !isDigits(currencyCode)) {
			postError(Error.INPUT_INVALID_FORMAT);
			return;
		}
		if (amount.length() > 12 || cashback.length() > 12 || currencyCode.length() > 4) {
			postError(Error.INPUT_OUT_OF_RANGE);
			return;
		}
		if (transactionType == TransactionType.PAYMENT && Long.parseLong(amount) == 0) {
			postError(Error.INPUT_ZERO_VALUES);
			return;
		}
		byte[] payload = new byte[1 + 2 + 6 + 6];
		payload[0] = (byte) transactionType.code;
		putBcd(payload, 1, 2, currencyCode);
		putBcd(payload, 3, 6, amount);
		putBcd(payload, 9, 6, cashback);
		request(CMD_SET_AMOUNT, payload, REPLY_TIMEOUT_MS);
	}

	/**
	 * Answer to onRequestIsServerConnected.
	 */
	public void isServerConnected(boolean isConnected) {
		request(CMD_SERVER_CONNECTED, new byte[]{(byte) (isConnected ? 1 : 0)}, REPLY_TIMEOUT_MS);
	}

	/**
	 * Answer to onRequestOnlineProcess: the host's reply as hex EMV TLV, e.g. "8A023030".
	 */
	public void sendOnlineProcessResult(String tlv) {
		byte[] data = fromHex(tlv);
		if (data == null || data.length == 0) {
			postError(Error.INPUT_INVALID_FORMAT);
			return;
		}
		request(CMD_ONLINE_RESULT, data, REPLY_TIMEOUT_MS);
	}

	/**
	 * Reads the hex string given to onRequestOnlineProcess into its named fields; empty when it is
	 * not valid hex.
	 */
	public Hashtable<String, String> anlysEmvIccData(String tlv) {
		byte[] data = fromHex(tlv);
		if (data == null) {
			return new Hashtable<String, String>();
		}
		return decodeFields(data, 0);
	}

	/**
	 * Loads the three work keys (hex, encrypted under the main key) into key set keyIndex; the result
	 * comes to onRequestUpdateWorkKeyResult within timeout seconds, else Error.TIMEOUT.
	 */
	public void udpateWorkKey(String pinKey, String pinKeyCheckValue, String trackKey, String trackKeyCheckValue,
			String macKey, String macKeyCheckValue, int keyIndex, int timeout) {
		if (keyIndex < 0 || keyIndex > 255) {
			postError(Error.INPUT_OUT_OF_RANGE);
			return;
		}
		String[] parts = {pinKey, pinKeyCheckValue, trackKey, trackKeyCheckValue, macKey, macKeyCheckValue};
		byte[][] values = new byte[parts.length][];
		int size = 1;
		for (int i = 0; i < parts.length; i++) {
			values[i] = fromHex(parts[i] == null ? "" : parts[i]);
			// keys (even positions) may not be empty; check values may
			if (values[i] == null || (i % 2 == 0 && values[i].length == 0)) {
				postError(Error.INPUT_INVALID_FORMAT);
				return;
			}
			if (values[i].length > 255) {
				postError(Error.INPUT_OUT_OF_RANGE);
				return;
			}
			size += 1 + values[i].length;
		}
		byte[] payload = new byte[size];
		int p = 0;
		payload[p++] = (byte) keyIndex;
		for (byte[] v : values) {
			payload[p++] = (byte) v.length;
			System.arraycopy(v, 0, payload, p, v.length);
			p += v.length;
		}
		request(CMD_UPDATE_WORK_KEY, payload, timeout > 0 ? timeout * 1000L : REPLY_TIMEOUT_MS);
	}

	// ------------------------------------------------------------------ sending

	private boolean isReady() {
		if (connector == null) {
			Log.w(TAG, "initListener not called or service destroyed");
			return false;
		}
		return true;
	}

	/**
	 * Sends a request and reports Error.COMM_ERROR when there is no link.
	 */
	private void request(int cmd, byte[] payload, long replyTimeoutMs) {
		if (!isReady()) {
			return;
		}
		if (payload.length > MAX_PAYLOAD) {
			postError(Error.INPUT_OUT_OF_RANGE);
			return;
		}
		if (!send(cmd, payload, replyTimeoutMs)) {
			postError(Error.COMM_ERROR);
		}
	}

	/**
	 * False when there is no open link. With replyTimeoutMs above 0 a missing reply is reported
	 * as Error.TIMEOUT.
	 */
	private boolean send(int cmd, byte[] payload, long replyTimeoutMs) {
		RemoteDevice d;
		synchronized (this) {
			d = connected ? device : null;
		}
		if (d == null) {
			return false;
		}
		byte[] frame = buildFrame(cmd, payload);
		if (replyTimeoutMs > 0) {
			linkHandler.removeMessages(MSG_REPLY_TIMEOUT + cmd);
			linkHandler.sendMessageDelayed(linkHandler.obtainMessage(MSG_REPLY_TIMEOUT + cmd, d), replyTimeoutMs);
		}
		BtDebugLog.log("send " + toHex(frame, 0, frame.length));
		// ConnectedThread stages every write in one shared buffer, so writes must not overlap.
		synchronized (writeLock) {
			connector.write(d, frame, frame.length);
		}
		return true;
	}

	private void clearReplyTimers() {
		for (int cmd : REQUESTS) {
			linkHandler.removeMessages(MSG_REPLY_TIMEOUT + cmd);
		}
	}

	private void postError(Error error) {
		if (isReady()) {
			linkHandler.obtainMessage(MSG_ERROR, error).sendToTarget();
		}
	}

	private static byte[] buildFrame(int cmd, byte[] payload) {
		int n = payload.length;
		byte[] frame = new byte[HEADER_LEN + n + 1];
		frame[0] = (byte) STX;
		frame[1] = (byte) cmd;
		frame[2] = (byte) (n >> 8);
		frame[3] = (byte) n;
		System.arraycopy(payload, 0, frame, HEADER_LEN, n);
		frame[frame.length - 1] = checksum(frame, 1, 3 + n);
		return frame;
	}

	private static byte checksum(byte[] b, int from, int count) {
		int x = 0;
		for (int i = from; i < from + count; i++) {
			x ^= b[i];
		}
		return (byte) x;
	}

	// ------------------------------------------------------------------ receiving

	private static final class Frame {
		final RemoteDevice device;
		final int cmd;
		final byte[] data;

		Frame(RemoteDevice device, int cmd, byte[] data) {
			this.device = device;
			this.cmd = cmd;
			this.data = data;
		}
	}

	/**
	 * Runs on the link's reader thread: joins the chunks into frames and posts each whole frame
	 * to the handler.
	 */
	private final class FrameReceiver implements DataListener {
		private final byte[] buf = new byte[MAX_FRAME * 2];
		private int len = 0;
		private RemoteDevice owner;

		@Override
		public synchronized void onDataReceived(RemoteDevice from, byte[] data, int length) {
			MessageHandler h = linkHandler;
			if (h == null || length <= 0) {
				return;
			}
			if (from != owner) {
				// a new link: leftovers of the old one are no use
				owner = from;
				len = 0;
			}
			if (len + length > buf.length) {
				len = 0;
				if (length > buf.length) {
					return;
				}
			}
			System.arraycopy(data, 0, buf, len, length);
			len += length;

			int pos = 0;
			while (true) {
				while (pos < len && buf[pos] != STX) {
					pos++;
				}
				if (len - pos < HEADER_LEN) {
					break;
				}
				int n = ((buf[pos + 2] & 0xff) << 8) | (buf[pos + 3] & 0xff);
				if (n > MAX_PAYLOAD) {
					pos++;
					continue;
				}
				int total = HEADER_LEN + n + 1;
				if (len - pos < total) {
					break;
				}
				BtDebugLog.log("recv " + toHex(buf, pos, total));
				if (checksum(buf, pos + 1, 3 + n) != buf[pos + total - 1]) {
					h.obtainMessage(MSG_BAD_FRAME, from).sendToTarget();
					// resynchronise on the next STX
					pos++;
					continue;
				}
				byte[] payload = Arrays.copyOfRange(buf, pos + HEADER_LEN, pos + HEADER_LEN + n);
				h.obtainMessage(MSG_FRAME, new Frame(from, buf[pos + 1] & 0xff, payload)).sendToTarget();
				pos += total;
			}
			System.arraycopy(buf, pos, buf, 0, len - pos);
			len -= pos;
		}
	}

	private synchronized RemoteDevice currentDevice() {
		return device;
	}

	/** On the handler's thread. */
	private void onMessage(Message msg) {
		QPOSServiceListener l = listener;
		switch (msg.what) {
			case MessageHandler.CONNECTED:
				synchronized (this) {
					if (msg.obj != device || connected) {
						return;
					}
					connected = true;
				}
				linkHandler.removeMessages(MSG_CONNECT_TIMEOUT);
				if (l != null) {
					l.onRequestQposConnected();
				}
				break;
			case MessageHandler.CONNECT_FAILED:
				synchronized (this) {
					if (msg.obj != device || connected) {
						return;
					}
					device = null;
				}
				linkHandler.removeMessages(MSG_CONNECT_TIMEOUT);
				if (l != null) {
					l.onRequestNoQposDetected();
				}
				break;
			case MessageHandler.CONNECTION_LOST:
				synchronized (this) {
					if (msg.obj != device || !connected) {
						return;
					}
					device = null;
					connected = false;
				}
				clearReplyTimers();
				if (l != null) {
					l.onRequestQposDisconnected();
				}
				break;
			case MessageHandler.WRITE_FAILED:
				if (msg.obj != currentDevice()) {
					return;
				}
				clearReplyTimers();
				if (l != null) {
					l.onError(Error.COMM_ERROR);
				}
				break;
			case MSG_FRAME: {
				Frame frame = (Frame) msg.obj;
				if (frame.device == currentDevice() && l != null) {
					onFrame(l, frame.cmd, frame.data);
				}
				break;
			}
			case MSG_BAD_FRAME:
				if (msg.obj == currentDevice() && l != null) {
					l.onError(Error.CRC_ERROR);
				}
				break;
			case MSG_CONNECT_TIMEOUT:
				onConnectTimeout(l);
				break;
			case MSG_ERROR:
				if (l != null) {
					l.onError((Error) msg.obj);
				}
				break;
			case MSG_NO_QPOS:
				if (l != null) {
					l.onRequestNoQposDetected();
				}
				break;
			default:
				if (msg.what >= MSG_REPLY_TIMEOUT && msg.obj == currentDevice() && l != null) {
					l.onError(Error.TIMEOUT);
				}
				break;
		}
	}

	private void onConnectTimeout(QPOSServiceListener l) {
		RemoteDevice d;
		boolean bonding;
		synchronized (this) {
			if (connected) {
				return;
			}
			d = device;
			bonding = bondingDevice != null;
			device = null;
			bondingDevice = null;
		}
		if (bonding) {
			unregisterBondReceiver();
			if (l != null) {
				l.onBluetoothBondTimeout();
			}
		} else if (d != null) {
			connector.disconnect(d);
			if (l != null) {
				l.onRequestNoQposDetected();
			}
		}
	}

	private void onFrame(QPOSServiceListener l, int cmd, byte[] data) {
		if (cmd < 0x80) {
			linkHandler.removeMessages(MSG_REPLY_TIMEOUT + cmd);
			int status = data.length > 0 ? data[0] & 0xff : -1;
			if (status != STATUS_OK) {
				l.onError(Error.fromCode(status));
				return;
			}
			switch (cmd) {
				case CMD_GET_POS_ID:
					l.onQposIdResult(decodeFields(data, 1));
					break;
				case CMD_GET_POS_INFO:
					l.onQposInfoResult(decodeFields(data, 1));
					break;
				case CMD_UPDATE_WORK_KEY:
					l.onRequestUpdateWorkKeyResult(
							UpdateInformationResult.fromCode(data.length > 1 ? data[1] & 0xff : -1));
					break;
				default:
					// a plain acknowledgement
					break;
			}
			return;
		}
		int code = data.length > 0 ? data[0] & 0xff : -1;
		switch (cmd) {
			case EVT_WAITING_USER:
				l.onRequestWaitingUser();
				break;
			case EVT_DISPLAY: {
				Display display = Display.fromCode(code);
				if (display != null) {
					l.onRequestDisplay(display);
				} else {
					BtDebugLog.log("unknown display " + code);
				}
				break;
			}
			case EVT_REQUEST_TIME:
				l.onRequestTime();
				break;
			case EVT_REQUEST_AMOUNT:
				l.onRequestSetAmount();
				break;
			case EVT_TRADE_RESULT: {
				DoTradeResult result = DoTradeResult.fromCode(code);
				if (result != null) {
					l.onDoTradeResult(result, decodeFields(data, 1));
				} else {
					l.onError(Error.UNKNOWN);
				}
				break;
			}
			case EVT_REQUEST_SERVER_CONNECTED:
				l.onRequestIsServerConnected();
				break;
			case EVT_ONLINE_PROCESS:
				l.onRequestOnlineProcess(toHex(data, 0, data.length));
				break;
			case EVT_TRANSACTION_RESULT: {
				TransactionResult result = TransactionResult.fromCode(code);
				if (result != null) {
					l.onRequestTransactionResult(result);
				} else {
					l.onError(Error.UNKNOWN);
				}
				break;
			}
			case EVT_REVERSAL_DATA:
				l.onReturnReversalData(toHex(data, 0, data.length));
				break;
			case EVT_BATCH_DATA:
				l.onRequestBatchData(toHex(data, 0, data.length));
				break;
			case EVT_TRANSACTION_LOG:
				l.onRequestTransactionLog(toHex(data, 0, data.length));
				break;
			case EVT_ERROR:
				l.onError(Error.fromCode(code));
				break;
			default:
				BtDebugLog.log("unknown event " + cmd);
				break;
		}
	}

	/**
	 * Fields from offset on; a truncated field ends the list. Unknown tags are skipped.
	 */
	private static Hashtable<String, String> decodeFields(byte[] b, int offset) {
		Hashtable<String, String> table = new Hashtable<String, String>();
		int p = offset;
		while (p + 1 < b.length) {
			int tag = b[p++] & 0xff;
			int n = b[p++] & 0xff;
			if (n == 0x81) {
				if (p >= b.length) {
					break;
				}
				n = b[p++] & 0xff;
			} else if (n == 0x82) {
				if (p + 1 >= b.length) {
					break;
				}
				n = ((b[p] & 0xff) << 8) | (b[p + 1] & 0xff);
				p += 2;
			} else if (n > 0x7f) {
				break;
			}
			if (p + n > b.length) {
				break;
			}
			String name = FIELD_NAMES[tag];
			if (name != null) {
				table.put(name, tag < 0x80 ? new String(b, p, n, StandardCharsets.US_ASCII) : toHex(b, p, n));
			}
			p += n;
		}
		return table;
	}

	// ------------------------------------------------------------------ helpers

	private static boolean isDigits(String s) {
		if (s.length() == 0) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	/** Right-aligned packed BCD, zero-padded on the left; digits must fit. */
	private static void putBcd(byte[] out, int offset, int bytes, String digits) {
		StringBuilder sb = new StringBuilder();
		for (int i = digits.length(); i < bytes * 2; i++) {
			sb.append('0');
		}
		sb.append(digits);
		for (int i = 0; i < bytes; i++) {
			out[offset + i] = (byte) (((sb.charAt(2 * i) - '0') << 4) | (sb.charAt(2 * i + 1) - '0'));
		}
	}

	private static String toHex(byte[] b, int offset, int length) {
		char[] digits = "0123456789ABCDEF".toCharArray();
		StringBuilder sb = new StringBuilder(length * 2);
		for (int i = offset; i < offset + length; i++) {
			sb.append(digits[(b[i] >> 4) & 0x0f]).append(digits[b[i] & 0x0f]);
		}
		return sb.toString();
	}

	/** Null when s is null, of odd length or not hex. */
	private static byte[] fromHex(String s) {
		if (s == null || s.length() % 2 != 0) {
			return null;
		}
		byte[] out = new byte[s.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(s.charAt(2 * i), 16);
			int lo = Character.digit(s.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				return null;
			}
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}

	// ------------------------------------------------------------------ types

	public enum CommunicationMode {
		/** Classic Bluetooth, serial-port profile. */
		BLUETOOTH_2Mode
	}

	/** Sent with SET_AMOUNT; the codes are the EMV transaction types (tag 9C). */
	public enum TransactionType {
		PAYMENT(0x00),
		INQUIRY(0x31);

		final int code;

		TransactionType(int code) {
			this.code = code;
		}
	}

	public enum CardTradeMode {
		/** Swipe or insert; a chip card's stripe is refused and the chip asked for (MAG_TO_ICC_TRADE). */
		UNALLOWED_LOW_TRADE(0x01);

		final int code;

		CardTradeMode(int code) {
			this.code = code;
		}
	}

	public enum EmvOption {
		START(0x00);

		final int code;

		EmvOption(int code) {
			this.code = code;
		}
	}

	public enum DoTradeResult {
		/** No card within the timeout. */
		NONE(0x00),
		ICC(0x01),
		/** Something was inserted but it is not a chip card. */
		NOT_ICC(0x02),
		BAD_SWIPE(0x03),
		/** Magnetic stripe read. */
		MCR(0x04),
		/** The chip does not answer. */
		NO_RESPONSE(0x05);

		final int code;

		DoTradeResult(int code) {
			this.code = code;
		}

		static DoTradeResult fromCode(int code) {
			for (DoTradeResult r : values()) {
				if (r.code == code) {
					return r;
				}
			}
			return null;
		}
	}

	public enum Display {
		CLEAR_DISPLAY_MSG(0x00),
		PLEASE_WAIT(0x01),
		REMOVE_CARD(0x02),
		TRY_ANOTHER_INTERFACE(0x03),
		PROCESSING(0x04),
		INPUT_PIN_ING(0x05),
		MAG_TO_ICC_TRADE(0x06);

		final int code;

		Display(int code) {
			this.code = code;
		}

		static Display fromCode(int code) {
			for (Display d : values()) {
				if (d.code == code) {
					return d;
				}
			}
			return null;
		}
	}

	/**
	 * Status codes of the reader's replies and ERROR events. TIMEOUT (no reply), COMM_ERROR (no
	 * link or a failed write) and CRC_ERROR (a bad incoming frame) are also raised on the phone.
	 */
	public enum Error {
		CMD_NOT_AVAILABLE(0x01),
		DEVICE_BUSY(0x02),
		INPUT_OUT_OF_RANGE(0x03),
		INPUT_INVALID_FORMAT(0x04),
		INPUT_ZERO_VALUES(0x05),
		INPUT_INVALID(0x06),
		CASHBACK_NOT_SUPPORTED(0x07),
		CRC_ERROR(0x08),
		MAC_ERROR(0x09),
		/** An operation on the reader (e.g. PIN entry) ran out of time. */
		CMD_TIMEOUT(0x0A),
		DEVICE_RESET(0x0B),
		COMM_ERROR(0x0C),
		/** The reader did not answer a request. */
		TIMEOUT(0x0D),
		UNKNOWN(0xFF);

		final int code;

		Error(int code) {
			this.code = code;
		}

		static Error fromCode(int code) {
			for (Error e : values()) {
				if (e.code == code) {
					return e;
				}
			}
			return UNKNOWN;
		}
	}

	public enum TransactionResult {
		APPROVED(0x00),
		TERMINATED(0x01),
		DECLINED(0x02),
		CANCEL(0x03),
		CAPK_FAIL(0x04),
		NOT_ICC(0x05),
		SELECT_APP_FAIL(0x06),
		DEVICE_ERROR(0x07),
		CARD_NOT_SUPPORTED(0x08),
		MISSING_MANDATORY_DATA(0x09),
		CARD_BLOCKED_OR_NO_EMV_APPS(0x0A),
		INVALID_ICC_DATA(0x0B);

		final int code;

		TransactionResult(int code) {
			this.code = code;
		}

		static TransactionResult fromCode(int code) {
			for (TransactionResult r : values()) {
				if (r.code == code) {
					return r;
				}
			}
			return null;
		}
	}

	public enum UpdateInformationResult {
		UPDATE_SUCCESS(0x00),
		UPDATE_FAIL(0x01),
		UPDATE_PACKET_VEFIRY_ERROR(0x02),
		UPDATE_PACKET_LEN_ERROR(0x03);

		final int code;

		UpdateInformationResult(int code) {
			this.code = code;
		}

		/** An unknown code counts as a failure. */
		static UpdateInformationResult fromCode(int code) {
			for (UpdateInformationResult r : values()) {
				if (r.code == code) {
					return r;
				}
			}
			return UPDATE_FAIL;
		}
	}

	/**
	 * Everything the service reports; see the event list at the top for which frame raises what.
	 * Callbacks for features this driver does not drive are part of the interface but never called.
	 */
	public interface QPOSServiceListener {
		void onRequestWaitingUser();

		void onDoTradeResult(DoTradeResult result, Hashtable<String, String> decodeData);

		void onRequestTime();

		void onRequestDisplay(Display displayMsg);

		void onRequestSelectEmvApp(ArrayList<String> appList);

		void onRequestSetAmount();

		void onRequestIsServerConnected();

		void onRequestFinalConfirm();

		void onRequestOnlineProcess(String tlv);

		void onQposInfoResult(Hashtable<String, String> posInfoData);

		void onQposIdResult(Hashtable<String, String> posIdTable);

		void onRequestUpdateWorkKeyResult(UpdateInformationResult result);

		void onReturnReversalData(String tlv);

		void onRequestNoQposDetected();

		void onRequestQposConnected();

		void onRequestQposDisconnected();

		void onError(Error errorState);

		void onRequestTransactionResult(TransactionResult transactionResult);

		void onReturnGetPinResult(Hashtable<String, String> result);

		void onRequestSignatureResult(byte[] signature);

		void onRequestCalculateMac(String calMac);

		void onReturnCustomConfigResult(boolean isSuccess, String result);

		void onRequestSetPin();

		void onReturnSetMasterKeyResult(boolean isSuccess);

		void onBluetoothBondFailed();

		void onBluetoothBondTimeout();

		void onBluetoothBonded();

		void onBluetoothBonding();

		void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLen);

		void onReturnPowerOffIccResult(boolean isSuccess);

		void onReturnApduResult(boolean isSuccess, String apdu, int apduLen);

		void onRequestBatchData(String tlv);

		void onReturniccCashBack(Hashtable<String, String> result);

		void onGetCardNoResult(String cardNo);

		void onLcdShowCustomDisplay(boolean isSuccess);

		void onUpdatePosFirmwareResult(UpdateInformationResult result);

		void onReturnDownloadRsaPublicKey(HashMap<String, String> map);

		void onGetPosComm(int amount, String posId, String nfcLog);

		void onRequestTransactionLog(String tlv);

		void onPinKey_TDES_Result(String result);

		void onUpdateMasterKeyResult(boolean isSuccess, Hashtable<String, String> result);

		void onEmvICCExceptionData(String tlv);

		void onSetParamsResult(boolean isSuccess, Hashtable<String, Object> result);

		void onGetInputAmountResult(boolean isSuccess, String amount);

		void onReturnNFCApduResult(boolean isSuccess, String apdu, int apduLen);

		void onReturnPowerOnNFCResult(boolean isSuccess, String ksn, String atr, int atrLen);

		void onReturnPowerOffNFCResult(boolean isSuccess);

		void onCbcMacResult(String result);

		void onReadBusinessCardResult(boolean isSuccess, String data);

		void onWriteBusinessCardResult(boolean isSuccess);

		void onReturnSetSleepTimeResult(boolean isSuccess);

		void onConfirmAmountResult(boolean isSuccess);

		void onReturnBatchSendAPDUResult(LinkedHashMap<Integer, String> batchAPDUResult);
	}
}
