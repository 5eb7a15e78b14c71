/*
 * Runs a UDP client as an Android service, with four background threads sharing one socket bound
 * to local port 7894. One thread receives datagrams, keeps only those from the server host,
 * DES-decrypts them and dispatches by command. One resends a login packet until any login reply
 * arrives. One sends a heartbeat every ten seconds once that reply reported success. One drains a
 * queue of received message codes and sends one acknowledgement per code. Outgoing text is framed
 * as a four-digit UTF-8 byte length, then "|command|json", and the whole string is DES-encrypted
 * with the shared key. Sending an isStop extra through onStartCommand pauses every loop and resets
 * the login flags, so login starts over when the service resumes.
 */
package com.lk.qf.pay.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lk.qf.pay.activity.ZWTMessageActivity;
import com.lk.qf.pay.db.BankMessageManager;
import com.lk.qf.pay.db.BankMessageParseManager;
import com.lk.qf.pay.db.RegularManager;
import com.lk.qf.pay.db.entity.BankMessage;
import com.lk.qf.pay.db.entity.BankMessageParse;
import com.lk.qf.pay.db.entity.Regular;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.tool.GSONUtils;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.SMS;
import com.lk.qf.pay.utils.DESUtil;
import com.lk.qf.pay.utils.Utils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * UDP接收服务
 */

@SuppressLint("NewApi")
public class ServerHeartService extends Service {
	private static final String TAG = "ServerHeartService";// 日志标志
	private WifiManager wifiManager = null;
	private boolean isConnected;
	/**
	 * Set only by onStartCommand; while true, every worker thread sleeps in one-second steps
	 * instead of doing network work.
	 */
	private boolean isStop;// 是否暂停UDP业务
	public boolean controlFlag;
	private String getMsg = "";// 收到的消息文本
	private static int errorNum = 0;

	private String _partnerIP;
	/**
	 * Local port the socket binds to; every datagram is received on it and sent from it.
	 */
	private int _getPort = 7894;
	/**
	 * Destination port on the server for login, heartbeat and acknowledgement packets.
	 */
	private int _sendPort = 8090;
	private int num = 1;
	private Thread receiveThread;
	private Thread heartThread;
	private Thread loginThread;
	private Thread infoReceiveThread;

	private DatagramSocket socket;

	/**
	 * Set to true after each datagram received, from any sender.
	 */
	private boolean passFlag = false;
	/**
	 * Starts at 3, drops by one per heartbeat sent and rises by one per heartbeat reply, so 3
	 * minus its value is the number of heartbeats still unanswered.
	 */
	private int heartLength = 3;

	public String sendStr;
	/**
	 * Reused by each sender: it is cleared with setLength(0) before each packet is built.
	 */
	public StringBuffer sb = new StringBuffer();
	public Gson gson;

	// 全局标志
	public boolean loginSuccess = false;
	/**
	 * Set when an info message arrives; nothing in this class clears it.
	 */
	public boolean receiveInfo = false;

	// 登录密钥
	private String key = "CHANGEME";

	// Json数据
	HashMap<String, Object> datamap;

	// 特殊标志
	private boolean receiveLogin = false;
	private static boolean ServerFlag = false;
	/**
	 * Acquired before each socket operation and released after it; each catch block also releases,
	 * because the release at the end of the try block is skipped when an exception is thrown.
	 */
	public WifiManager.MulticastLock lock;

	/**
	 * Holds the message codes of received info messages until the acknowledgement thread sends
	 * them, one per pass.
	 */
	public Queue queue;


	@SuppressLint("HandlerLeak")
	// 线程接收

	Runnable receiveRunnable = new Runnable() {
		@Override
		public void run() {
			// The try wraps the whole loop, so any exception, including an interrupt during the
			// pause sleep, ends this thread.
			try {
				while (!Thread.interrupted()) {
					if (isStop) {
						Thread.sleep(1000);
					} else {
						GetMsg();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// 登录线程
	Runnable loginRunnable = new Runnable() {
		@Override
		public void run() {
			// The try wraps the whole loop, so an exception ends the thread; once receiveLogin
			// becomes true the loop stops sending login packets.
			try {
				while (!Thread.interrupted()) {
					if (isStop) {
						Thread.sleep(1000);
					} else {
						if (!receiveLogin) {
							SendLoginMsg();
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// 心跳包
	Runnable heartRunnable = new Runnable() {
		@Override
		public void run() {
			while (!Thread.interrupted()) {
				// The try sits inside the loop, so a failed pass is logged and the loop continues;
				// SendHeartMsg restores the interrupt flag so onDestroy still stops the loop.
				try {
					if (isStop) {
						Thread.sleep(1000);
					} else {
						// Heartbeats start only after the login reply reported code 0; a failed
						// login leaves this thread idle.
						if (receiveLogin && loginSuccess) {
							SendHeartMsg();
						}
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}
	};

	// 消息
	Runnable infoReceiveRunnable = new Runnable() {
		@Override
		public void run() {
			// Acknowledgements need only a login reply, not a successful login.
			while (!Thread.interrupted()) {
				try {
					if (isStop) {
						Thread.sleep(1000);
					} else {
						if (receiveLogin) {
							SendInfoMsg();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	Handler heartHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		}
	};

	boolean isnotify = true;

	@Override
	public IBinder onBind(Intent intent) {
		Log.v(TAG, "onBind");
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		Log.v(TAG, "In Server onCreate");

		gson = new GsonBuilder().serializeNulls().create();

		WifiManager manager = (WifiManager) this.getSystemService(this.WIFI_SERVICE);
		// Multicast lock taken here and used around each send and receive.
		lock = manager.createMulticastLock("test wifi");

		// Created before the threads start, since the receive and acknowledgement threads use it
		// right away.
		queue = new LinkedBlockingQueue();

		// The managers must exist before the receive thread can call dealGetMsg, which stores
		// messages through them.
		regularManager = RegularManager.getInstance(this);
		bankMessageManager = BankMessageManager.getInstance(this);
		bankMessageParseManager=BankMessageParseManager.getInstance(this);

		// A single socket serves all four threads, receiving on port 7894 and sending from it.
		if (socket == null) {
			try {
				socket = new DatagramSocket(_getPort);
			} catch (SocketException se) {
				se.printStackTrace();
			}
		}

		receiveThread = new Thread(receiveRunnable);
		loginThread = new Thread(loginRunnable);
		infoReceiveThread = new Thread(infoReceiveRunnable);
		heartThread = new Thread(heartRunnable);
		receiveThread.start();
		loginThread.start();
		infoReceiveThread.start();
		heartThread.start();

	}

	@Override
	public void onDestroy() {
		Log.v(TAG, "onDestroy");
		super.onDestroy();
		// Interrupting first and then closing the socket wakes the receive thread blocked in
		// receive(); GetMsg catches the resulting SocketException and the loop then sees its
		// interrupt flag.
		receiveThread.interrupt();
		loginThread.interrupt();
		infoReceiveThread.interrupt();
		heartThread.interrupt();
		socket.close();
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v(TAG, "onStartCommand");
		// A null intent, as when the system restarts the service, counts as not stopped.
		isStop = intent != null && intent.getBooleanExtra("isStop", false);
		Log.v(TAG, "isStop" + isStop);
		// Clearing both flags makes the login thread send login packets again after the service
		// resumes, and keeps heartbeats off until a new successful reply.
		if (isStop) {
			// 重置登录服务器的开关
			receiveLogin = false;
			loginSuccess = false;
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private boolean isWifiConnect() {
		boolean isConnected = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Any exception, including a null NetworkInfo, leaves the result false.
			isConnected = mWifi.isConnected();

		} catch (Exception e) {

		}

		return isConnected;
	}

	/**
	 * 传递心跳包通讯状态
	 * 
	 * @param isRight
	 */
	private void ServerHeartMsg(String isRight) {
		// Broadcasts the heartbeat status string as an intent extra for receivers registered on
		// this action.
		Intent intent = new Intent();
		intent.setAction("com.callatro.pay.UDP_BORADCAST");
		intent.putExtra("UDP_HEART_ERROR", isRight);
		sendBroadcast(intent);
	}

	public void GetMsg() throws IOException, InterruptedException {
		try {
			lock.acquire();
			// Datagrams longer than 548 bytes are cut to the buffer size, since DatagramSocket
			// drops the excess.
			byte[] data = new byte[548];
			DatagramPacket packet = new DatagramPacket(data, data.length);
			// Blocks until a datagram arrives or the socket is closed.
			socket.receive(packet);
			InetAddress serverAddress = InetAddress
					.getByName(Urls.address("203.0.113.10"));
			controlFlag = true;
			passFlag = true;
			// Empty datagrams and datagrams from any other host are dropped without decryption.
			if (packet.getLength() > 0 && serverAddress.equals(packet.getAddress())) {
				getMsg = new String(packet.getData(), packet.getOffset(),
						packet.getLength());

				Log.d(TAG, "app接收到信息:" + getMsg);

				try {
					// If decryption throws, getMsg keeps the raw received text and that is still
					// passed to dealGetMsg.
					getMsg = DESUtil.decrypt(getMsg, key);

				} catch (Exception e1) {
					e1.printStackTrace();
				}

				Log.d(TAG, "app接收到信息:解密" + getMsg);

				dealGetMsg(getMsg);
			}
			lock.release();
		} catch (SocketException e) {
			Log.d(TAG, "Server未找到服务器");
			lock.release();
			controlFlag = false;
			e.printStackTrace();
		} catch (UnknownHostException e) {
			Log.d(TAG, "Server未连接到服务器");
			lock.release();
			controlFlag = false;
			e.printStackTrace();
		} catch (IOException e) {
			Log.d(TAG, "Server消息未接收成功");
			lock.release();
			controlFlag = false;
			e.printStackTrace();
		}

	}

	/**
	 * 发送心跳包
	 * 
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public void SendHeartMsg() throws IOException, InterruptedException {
		try {
			Log.d(TAG, "SendHeartMsg");
			lock.acquire();
			InetAddress serverAddress = InetAddress
					.getByName(Urls.address("203.0.113.10"));
			datamap = new HashMap<>();
			datamap.put("yid", MApplication.getInstance().getUser_2().uAccount);
			String json = gson.toJson(datamap);
			sb.setLength(0);

			// Example: a body of {"yid":"abc"} gives "|hbsend|{"yid":"abc"}", which is 21 bytes,
			// so the framed text is "0021|hbsend|{"yid":"abc"}".
			String jsonNoLength = "|" + COMMAND_HEART + "|" + json;
			byte[] bs = jsonNoLength.getBytes("utf8");
			int length = bs.length;
			String len = String.valueOf(length);
			len = addZeroStart(len, 4);
			sb.append(len);
			sb.append(jsonNoLength);
			sendStr = sb.toString();
			// Undone by dealGetMsg when the matching heartbeat reply arrives.
			heartLength -= 1;
			Log.d(TAG, "sendStr:" + sendStr);
			String encryptSendStr = null;
			try {
				Log.d(TAG, "明文:" + sendStr);
				encryptSendStr = DESUtil.encrypt(sendStr, key);

				Log.d(TAG, "密文:" + encryptSendStr);
				Log.d(TAG, "解密后:" + DESUtil.decrypt(encryptSendStr, key));
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.d(TAG, "encryptSendStr:" + encryptSendStr);
			if (encryptSendStr.length() > 0) {
				byte[] strBuffer = encryptSendStr.getBytes();
				DatagramPacket packet = new DatagramPacket(strBuffer,
						strBuffer.length, serverAddress, _sendPort);
				socket.send(packet);
				Log.d(TAG, "SendHeartMsg发送成功");
			}
			lock.release();
			// This ten-second sleep sets the heartbeat interval.
			Thread.sleep(10000);
		} catch (SocketException e) {
			Log.d(TAG, "Server未找到服务器");
			lock.release();

			e.printStackTrace();
		} catch (UnknownHostException e) {
			Log.d(TAG, "Server未连接到服务器");
			lock.release();

			e.printStackTrace();
		} catch (IOException e) {
			Log.d(TAG, "Server消息未发送成功");
			lock.release();

			e.printStackTrace();
		} catch (InterruptedException e) {
			// Restoring the interrupt flag lets the heartbeat loop end on its next check.
			lock.release();
			Thread.currentThread().interrupt();
			Log.d(TAG, "Sleep线程");
			e.printStackTrace();
		}
	}

	public BankMessageManager bankMessageManager;

	public BankMessageParseManager bankMessageParseManager;

	public RegularManager regularManager;

	/**
	 * 发送登陆信息
	 * 
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public void SendLoginMsg() throws IOException, InterruptedException {

		try {
			Log.d(TAG, "SendLoginMsg");
			lock.acquire();
			InetAddress serverAddress = InetAddress
					.getByName(Urls.address("203.0.113.10"));
			datamap = new HashMap<>();
			datamap.put("username", MApplication.getInstance().getUser_2().uAccount);
			// The login body carries account, password and app version; after framing and
			// encryption it is sent to the server like the other commands.
			datamap.put("password",  MApplication.getInstance().getUser_2().password);
			datamap.put("appVersion", Utils.getVersion(getApplicationContext()));
			String json = gson.toJson(datamap);
			sb.setLength(0);
			String jsonNoLength = "|" + COMMAND_LOGIN + "|" + json;
			byte[] bs = jsonNoLength.getBytes("utf8");
			int length = bs.length;
			String len = String.valueOf(length);
			len = addZeroStart(len, 4);
			sb.append(len);
			sb.append(jsonNoLength);
			sendStr = sb.toString();

			String encryptSendStr = null;
			try {
				encryptSendStr = DESUtil.encrypt(sendStr, key);
				Log.d(TAG, "密文:" + encryptSendStr);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (encryptSendStr.length() > 0) {
				byte[] strBuffer = encryptSendStr.getBytes();
				DatagramPacket packet = new DatagramPacket(strBuffer,
						strBuffer.length, serverAddress, _sendPort);
				socket.send(packet);
				Log.d(TAG, "SendLoginMsg发送成功");
			}

			// Sleeping before release spaces login attempts about one second apart until a login
			// reply sets receiveLogin.
			Thread.sleep(1000);
			lock.release();
		} catch (SocketException e) {
			Log.d(TAG, "Server未找到服务器");
			lock.release();
			e.printStackTrace();
		} catch (UnknownHostException e) {
			Log.d(TAG, "Server未连接到服务器");
			lock.release();
			e.printStackTrace();
		} catch (IOException e) {
			Log.d(TAG, "Server消息未发送成功");
			lock.release();
			e.printStackTrace();
		} catch (Exception e) {
			Log.d(TAG, "Server消息未发送成功");
			lock.release();
			e.printStackTrace();
		}

	}

	/**
	 * 发送接受消息成功标志
	 * 
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public void SendInfoMsg() throws IOException, InterruptedException {
		try {
			// A short pause on each pass keeps an empty-queue loop from polling without rest.
			Thread.sleep(10);
			lock.acquire();
			InetAddress serverAddress = InetAddress
					.getByName(Urls.address("203.0.113.10"));
			// At most one queued code is acknowledged per pass; an empty queue sends nothing.
			Object o = queue.poll();
			if (o != null) {
				Log.d(TAG, "SendInfoMsg");
				String msgcode = String.valueOf(o);
				datamap = new HashMap<>();
				datamap.put("messagecode", msgcode);
				String json = gson.toJson(datamap);
				json.getBytes("utf8");
				sb.setLength(0);
				String jsonNoLength = "|" + COMMAND_INFO_RECEIVE + "|" + json;
				byte[] bs = jsonNoLength.getBytes("utf8");
				int length = bs.length;
				String len = String.valueOf(length);
				len = addZeroStart(len, 4);
				sb.append(len);
				sb.append(jsonNoLength);
				sendStr = sb.toString();
				Log.d(TAG, "sendStr:" + sendStr);
				String encryptSendStr = null;
				try {
					Log.d(TAG, "明文:" + sendStr);
					encryptSendStr = DESUtil.encrypt(sendStr, key);

					Log.d(TAG, "密文:" + encryptSendStr);
					Log.d(TAG, "解密后:" + DESUtil.decrypt(encryptSendStr, key));
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.d(TAG, "encryptSendStr:" + encryptSendStr);
				if (encryptSendStr.length() > 0) {
					byte[] strBuffer = encryptSendStr.getBytes();
					DatagramPacket packet = new DatagramPacket(strBuffer,
							strBuffer.length, serverAddress, _sendPort);
					socket.send(packet);
					Log.d(TAG, "SendInfoMsg发送成功");
				}
			}

			lock.release();
		} catch (SocketException e) {
			Log.d(TAG, "Server未找到服务器");
			lock.release();
			e.printStackTrace();
		} catch (UnknownHostException e) {
			Log.d(TAG, "Server未连接到服务器");
			lock.release();
			e.printStackTrace();
		} catch (IOException e) {
			Log.d(TAG, "Server消息未发送成功");
			lock.release();
			e.printStackTrace();
		} catch (InterruptedException e) {
			lock.release();
			Thread.currentThread().interrupt();
			Log.d(TAG, "Sleep线程");
			e.printStackTrace();
		}
	}

	public String msgCode;

	public String messageContent;

	/**
	 * 处理接收的消息
	 * 
	 * @param msg
	 */
	public void dealGetMsg(String msg) {


		try {
			// Expects exactly three fields: length, command and JSON. A JSON body that itself
			// contains '|' splits into more fields and the message is ignored, and the length
			// field is not checked.
			String[] split = msg.split("\\|");
			if (split != null && split.length == 3) {

				String len = split[0];
				String command = split[1];
				String json = split[2];


				if (TextUtils.isEmpty(command) || TextUtils.isEmpty(json)) {

				} else {
					if (command.equals(COMMAND_LOGIN)) {
						receiveLogin = true;
						JSONObject jsonObject = new JSONObject(json);
						// optInt yields 0 when "code" is absent, so a reply without a code counts
						// as a successful login.
						int code = jsonObject.optInt("code");
						if (code == 0) {
							loginSuccess = true;
						} else {
							loginSuccess = false;
						}
						Log.d(TAG, "dealGetMsg:login:" + msg);
					} else if (command.equals(COMMAND_HEART_RECEIVE)) {
						Log.d(TAG, "dealGetMsg:heart:" + msg);
						// Each heartbeat reply offsets one heartbeat sent.
						heartLength += 1;
					} else if (command.equals(COMMAND_INFO)) {
						Log.d(TAG, "dealGetMsg:info:" + msg);

						JSONObject jsonObject = new JSONObject(json);
						String phone = jsonObject.optString("Phone");
						// optString yields an empty string for a missing key, so absent fields are
						// stored as empty strings.
						msgCode = jsonObject.optString("MessageCode");
						messageContent = jsonObject.optString("Message");
						receiveInfo = true;
						// Queued for the acknowledgement thread, which sends an inforeceive packet
						// with this code.
						queue.offer(msgCode);


						BankMessage bankMessage = new BankMessage();
						bankMessage.phone = phone;
						bankMessage.messageCode = msgCode;
						bankMessage.message = messageContent;
						bankMessageManager.insertOne(bankMessage);

						// The parse rule is looked up by the bank id of the current user's card;
						// with no rule, only the raw message is stored.
						Regular regular = regularManager.queryOne(MApplication.getInstance().getUser_2().cardInfo.getBankId());
						if (regular != null) {
							Logger.i("messageParse:" + GSONUtils.toJson(regular));
							BankMessageParse bankMessageParse = SMS.parseMsg(messageContent, regular);
							bankMessageParse.phone = phone;
							bankMessageParse.BankCode = MApplication.getInstance().getUser_2().cardInfo.getBankId();
							bankMessageParse.MessageCode = msgCode;
							Gson gson = new GsonBuilder().serializeNulls().create();
							String bankmess = gson.toJson(bankMessageParse);
							Logger.i("BankMessage:" + bankmess);
							bankMessageParseManager.insertOne(bankMessageParse);
						}

						// The notification is shown whether or not a parse rule was found.
						Utils.showNotification(this, "金卡包账务通", messageContent, ZWTMessageActivity.class);
					}

				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public final static String COMMAND_LOGIN = "login";
	public final static String COMMAND_HEART = "hbsend";
	public final static String COMMAND_HEART_RECEIVE = "hbreceive";
	public final static String COMMAND_INFO = "info";
	public final static String COMMAND_INFO_RECEIVE = "inforeceive";

	/**
	 * Left-pads with zeros up to count characters: "21" with count 4 gives "0021", and a string
	 * already count or more characters long, such as "12345", comes back unchanged.
	 */
	public String addZeroStart(String old, int count) {
		StringBuffer sb = new StringBuffer();
		if (old.length() < count) {
			for (int i = 0; i < count - old.length(); i++) {
				sb.append("0");
			}
		}
		sb.append(old);
		return sb.toString();
	}

}
