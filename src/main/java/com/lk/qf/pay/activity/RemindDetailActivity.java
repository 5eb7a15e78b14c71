/*
 * Shows a reminder's title and content passed in the launching intent, cancels the notification
 * whose integer id arrives as the "id" extra, and reports that id to a server over UDP. The send
 * runs on a background thread: it takes a Wi-Fi multicast lock, binds a datagram socket to local
 * port 7894 if none exists yet, and sends the id's bytes to port 60051 of the host given by
 * Urls.address. The socket is kept in a field so it can be closed in onDestroy.
 */
package com.lk.qf.pay.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.wedget.CommonTitleBar;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class RemindDetailActivity extends BaseActivity{

	private CommonTitleBar title;
	private TextView titleText;
	private TextView contentText;
	public WifiManager.MulticastLock lock;
	NotificationManager nm; 
	public String TAG = "sendReback";
	private DatagramSocket socket; 
	private String url= ""; 
	private int _sendPort = 60051 ; 
	private int _getPort = 7894 ; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_detail);
		initView();
		initData();
	}

	public void initView() {
		title = (CommonTitleBar)findView(R.id.titlebar_notice_detail);
		title.setActName("提醒详情").setCanClickDestory(this, true);
		titleText = (TextView) findView(R.id.tv_msg_title);
		contentText = (TextView) findView(R.id.tv_msg_content);
	}

	public void initData() {
		nm = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// With no extras at all nothing below runs: the views keep their layout text, no datagram
		// is sent and no notification is cancelled.
		if(getIntent().getExtras()!=null){
			String title = getIntent().getStringExtra("title");
			if(!TextUtils.isEmpty(title)){
				titleText.setText(title);
			}
			String content = getIntent().getStringExtra("content");
			if(!TextUtils.isEmpty(content)){
				contentText.setText(content);
			}
			
			final String id = getIntent().getStringExtra("id");
			// The send goes on its own thread because Android rejects network I/O on the main
			// thread. Exceptions are caught inside, so a failed send never reaches the UI.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						sendReback(id);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
			try {
				// The notification is cancelled only when the id parses as an int. For example
				// "42" cancels notification 42. A non-numeric or null id throws
				// NumberFormatException, which is caught and logged.
				int tempId = Integer.valueOf(id);
				nm.cancel(tempId);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void sendReback(String id) { 
		try { 
		Logger.d(TAG, "SendLoginMsg"); 
		WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE); 
		lock = wifiMgr.createMulticastLock("test wifi"); 
		// The socket is bound once to local port 7894 and reused by later sends. If binding fails,
		// the exception is only printed and socket stays null.
		if(socket==null){
			try { 
				socket = new DatagramSocket(_getPort); 
			} 
			catch (SocketException e) { 
				e.printStackTrace(); 
			} 
		}
		lock.acquire(); 
		InetAddress 
		serverAddress = InetAddress.getByName(Urls.address("203.0.113.10"));
		
		
		String sendStr = id;
		Logger.d(TAG, "sendStr:" + sendStr); 
		// The payload is just the id string encoded with the platform default charset; no framing
		// or length prefix is added.
		byte [] data = sendStr.getBytes(); 
		DatagramPacket dp = new DatagramPacket(data, data.length, serverAddress,_sendPort); 
		socket.send(dp); 
		Log.d(TAG, "SendLoginMsg发送成功"); 
		// The lock is released here after a successful send, and each catch branch below releases
		// it as well, so every exit from the try gives it back.
		lock.release(); 
		} 
		catch (SocketException e) { 
			Logger.d(TAG, "Server未找到服务器"); 
			lock.release(); 
			e.printStackTrace(); 
		} catch (UnknownHostException e) { 
			Log.d(TAG, "Server未连接到服务器"); 
			lock.release(); 
			e.printStackTrace(); 
			} catch (IOException e) { 
				Logger.d(TAG, "Server消息未发送成功"); 
				lock.release(); 
				e.printStackTrace (); 
			} 
		catch (Exception e) { 
			Logger.d(TAG, "Server消息未发送成功"); 
			lock.release(); 
			e.printStackTrace (); 
		} 
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The socket may never have been created if no send happened, hence the null check before
		// closing.
		if (socket != null) {
			socket.close();
		}
	}

}
