/*
 * Runs request and reply exchanges with a terminal over one of three channels (Bluetooth, audio or
 * BLE), held in static fields. init selects and initializes a channel, and connect then opens it.
 * blue_comm_prc builds the packet from a MessageSend, sends it through sendandrecv, and wraps the
 * reply or a negative error code in a MessageRecv. ReceiveData rebuilds a frame from its 'M','F'
 * header and BCD length. It passes step notifications to Controler.onstep until the reply matching
 * the sent ID arrives, and setcancel can end a pending wait.
 */
package com.mf.mpos.message;

import android.content.Context;
import android.util.Log;

import com.mf.mpos.audio.MfAudioRecord;
import com.mf.mpos.message.comm.CommAudio;
import com.mf.mpos.message.comm.CommBlE;
import com.mf.mpos.message.comm.CommBluetooth;
import com.mf.mpos.message.comm.IComm;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.util.Misc;

import java.io.IOException;
import java.text.SimpleDateFormat;

public class MessageComm {
	static String TAG = MessageComm.class.getSimpleName();
	static IComm commbluetooth = new CommBluetooth();
	static IComm commAudio = new CommAudio();
	static IComm commble = new CommBlE();
	/**
	 * The active channel, Bluetooth until init selects another; getmode derives the mode from this
	 * field's class.
	 */
	static IComm comm = commbluetooth;
	/**
	 * Cleared by destory so that the next init calls comm.init again.
	 */
	static boolean isInit = false;
	static Context s_context = null;
	public static Context s_appcontext = null;
	/**
	 * Checked on each pass of the receive loops; connect and sendandrecv reset it to false before
	 * they start.
	 */
	public static boolean iscancel = false;

	// 错误码:返回负数，均为发送端的错误
	enum TRANSERROR {
		CONNECTERROR(-1), // 连接错误
		SENDERROR(-2), // 发送错误
		RECVTIMEOUTERROR(-3), // 接收超时
		USERCANCELERROR(-4),// 用户取消交易
		DISCONNECTERROR(-5),// 连接断开
		OTHERERROR(-7); // 未知错误
		private int merr = -7;

		private TRANSERROR(int status) {
			this.merr = status;
		}

		public int toInt() {
			return this.merr;
		}

	}

	public static MessageRecv blue_comm_prc(MessageSend msg) {
		return blue_comm_prc(msg, 5000);
	}

	/**
	 * When no channel is connected nothing is sent and the reply gets length -2, which getCommRet
	 * maps through SENDERROR to CONNDISCONNECT. A disconnect during the wait also drops the
	 * terminal connection, and a CANCEL result resets the terminal.
	 */
	public static MessageRecv blue_comm_prc(MessageSend msg, int timeout) {
		MessageRecv ret;
		if (!isConnected()) {
			ret = new MessageRecv(null, -2);
		} else {
			byte[] send = new byte[2048];
			byte[] recv = new byte[2048];
			int len = 0;

			len = msg.createPacket(send);
			len = sendandrecv(send, len, recv, timeout);
			if (len == TRANSERROR.DISCONNECTERROR.toInt()) {
				Log.w(TAG, "TRANSERROR.DISCONNECTERROR disconnectPos");
				Controler.disconnectPos();
			}
			ret = new MessageRecv(recv, len);
			if (ret.getCommRet() == CommEnum.COMMRET.CANCEL) {
				Controler.ResetPos();
			}
		}
		return ret;
	}

	/**
	 * Repeats the exchange only while the result is TIMEOUT, at most trycount times, and any other
	 * result ends the loop at once. Returns null if trycount starts at zero or below.
	 */
	public static MessageRecv blue_comm_prc(MessageSend msg, int timeout, int trycount) {

		MessageRecv ret = null;
		while (trycount > 0) {
			ret = blue_comm_prc(msg, timeout);
			if (ret.getCommRet() != CommEnum.COMMRET.TIMEOUT) {
				break;
			} else {
				trycount--;
				Log.w(TAG, "blue_comm_prc TIMEOUT trycount " + trycount);
			}
		}
		return ret;
	}

	/**
	 * 初始化通道
	 * 
	 * @param context
	 *            上下文
	 * @param type
	 *            连接类型
	 */
	public static void init(Context context, CommEnum.CONNECTMODE type) {
		Log.w(TAG, "init " + context.toString() + " " + type.name());
		// A different context, compared by reference, first releases the channel bound to the old
		// one.
		if (s_context != context) {
			destory();
			s_context = context;
		}
		if (s_context != null) {
			s_appcontext = s_context.getApplicationContext();
		}
		CommEnum.CONNECTMODE lasttype = getmode();
		// The old channel is destroyed before switching, and because destory clears isInit the new
		// one is initialized below. Any mode other than BLUETOOTH or AUDIO selects BLE.
		if (lasttype != type) {
			destory();
			if (type == CommEnum.CONNECTMODE.BLUETOOTH) {
				comm = commbluetooth;
			} else if (type == CommEnum.CONNECTMODE.AUDIO) {
				comm = commAudio;
			} else {
				comm = commble;
			}
		}
		if (!isInit) {
			Log.w(TAG, "comm.init " + context.toString() + " " + type.name());
			comm.init(context);
			isInit = true;
		}
	}

	/**
	 * 获取当前连接类型
	 * 
	 * @return
	 */
	public static CommEnum.CONNECTMODE getmode() {
		// Bluetooth is the fallback for any channel that is neither BLE nor audio.
		return comm instanceof CommBlE ? CommEnum.CONNECTMODE.BLE
				: comm instanceof CommAudio ? CommEnum.CONNECTMODE.AUDIO
						: CommEnum.CONNECTMODE.BLUETOOTH;
	}

	/**
	 * 释放当前通信通道
	 */
	public static void destory() {
		Log.w(TAG, "destory " + getmode().name());
		// Exceptions from the channel are only logged, so isInit is still cleared.
		try {
			comm.destory();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		isInit = false;

	}

	/**
	 * 判断当前通道是否连接
	 * 
	 * @return
	 */
	public static boolean isConnected() {
		return comm.isConnected();
	}

	public static boolean connect(String address) {
		iscancel = false;
		long startm = System.currentTimeMillis();
		boolean ret = comm.connect(address);
		Log.d(TAG, "comm.connect(address) = "+(System.currentTimeMillis()-startm));
		return ret;
	}

	public static void disconnect() {
		comm.disconnect();
	}

	/**
	 * Polls every 10 ms until exactly len bytes are stored from recvdata[index]. Returns false on
	 * timeout or cancel, and any partial bytes stay in place.
	 */
	static boolean recv(byte[] recvdata, int index, int len, int timeout)
			throws InterruptedException {
		int inCount = 0;
		long startm = System.currentTimeMillis();
		while (System.currentTimeMillis() - startm < timeout && !iscancel) {
			if (comm.available() <= 0) {
				Thread.sleep(10);
			} else {
				inCount += comm.recv(recvdata, index + inCount, len - inCount);
				if (inCount == len) {
					return true;
				}
			}
		}
		return false;
	}

	public static int ReceiveData(int timeout, byte[] buffer)
			throws IOException {

		int inCount = 0, len = 0;
		long startm = System.currentTimeMillis();
		// Each pass either sleeps 10 ms or consumes what is available, and the loop also stops if
		// the link drops.
		while (System.currentTimeMillis() - startm < timeout && !iscancel
				&& comm.isConnected()) {
			try {
				if (comm.available() <= 0) {
					Thread.sleep(10);
				} else {
					Log.w(TAG, "ReceiveData: available=" + comm.available());
					// Resynchronises on the 'M','F' header: a first byte other than 'M', or an 'M'
					// not followed by 'F', is consumed and dropped.
					if (0 == inCount) {
						if (1 == comm.recv(buffer, 0, 1) && buffer[0] == 'M') {
							if (1 == comm.recv(buffer, 1, 1)
									&& buffer[1] == 'F') {
								inCount = 2;
								len = 0;
							}
						}
					}

					// 获得返回包应该返回的数据长度
					if (inCount >= 2 && inCount < 4) {
						inCount += comm.recv(buffer, inCount, 4 - inCount);
						if (inCount == 4) {
							// 长度字段为BCD编码
							String d1 = String.format("%02X", 0xff & buffer[2]);
							String d2 = String.format("%02X", 0xff & buffer[3]);
							// Each length byte holds two decimal digits. For example 0x01 0x23
							// gives 1*100+23 = 123, so the frame is 2 header + 2 length + 123 + 2
							// trailing = 129 bytes.
							len = 2 + 2 + Integer.parseInt(d1) * 100
									+ Integer.parseInt(d2) + 1 + 1;
							// An oversized frame is abandoned and scanning starts again at the
							// header.
							if (len > buffer.length) {
								Log.e(TAG, "ReceiveData: packet length " + len
										+ " exceeds buffer size " + buffer.length);
								inCount = 0;
								len = 0;
								continue;
							}
						}
					}
					if (inCount >= 4) {
						inCount += comm.recv(buffer, inCount, len - inCount);
						if (inCount == len) {
							// A reply carries the sent ID plus one in byte 7. A Java byte cannot
							// hold 0x80, so when the ID is 0x7f the match is 0x00.
							boolean isid = MessageSend.ID + 1 == buffer[7];
							if (MessageSend.ID == 0x7f && buffer[7] == 0x00) {
								isid = true;
							}
							// A frame with any other ID is a step notification. Its byte at offset
							// 10 goes to Controler.onstep, the frame is discarded, and the wait
							// continues under the same timeout.
							if (!isid) {
								MessageRecv mrecv = new MessageRecv(buffer,
										inCount);
								byte stop = mrecv.readByte();
								if (Controler.onstep != null) {
									Controler.onstep.onStep(stop);
								}
								inCount = 0;
								continue;
							}
							return inCount;
						}
					}

				}
			} catch (Exception ex) {
				// A read exception does not end the wait: the loop pauses 300 ms and retries until
				// timeout, cancel or disconnect.
				Log.e(TAG, "socket read fail." + ex.getMessage());
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Cancel takes precedence over disconnect, and disconnect over timeout.
		if (iscancel) {
			return TRANSERROR.USERCANCELERROR.toInt();
		}
		if (!comm.isConnected()) {
			return TRANSERROR.DISCONNECTERROR.toInt();
		}
		return TRANSERROR.RECVTIMEOUTERROR.toInt();
	}

	public static void setcancel(boolean cancel) {
		iscancel = cancel;
	}

	/**
	 * 当前数据传输错误转换为CommRet错误。目前主要用于，当无线传输错误时，CommRet为非数字。
	 * 要转为可理解的CommRet返回值。 TRANSERROR.CONNECTERROR
	 * CommRet.CONNFAIL;//连接失败；
	 * 
	 * @param err
	 * @return
	 */
	public static CommEnum.COMMRET convertBluetoothCommErr(int err) {
		// SENDERROR and DISCONNECTERROR both map to CONNDISCONNECT, while -7 and any unlisted
		// value give OTHERERR.
		return err == TRANSERROR.CONNECTERROR.toInt() ? CommEnum.COMMRET.CONNFAIL
				: err == TRANSERROR.SENDERROR.toInt() ? CommEnum.COMMRET.CONNDISCONNECT
						: err == TRANSERROR.RECVTIMEOUTERROR.toInt() ? CommEnum.COMMRET.TIMEOUT
								: err == TRANSERROR.USERCANCELERROR.toInt() ? CommEnum.COMMRET.CANCEL
										: err == TRANSERROR.DISCONNECTERROR
												.toInt() ? CommEnum.COMMRET.CONNDISCONNECT
												: CommEnum.COMMRET.OTHERERR;
	}

	public static int sendandrecv(byte[] _send, int sendlen, byte[] revrecv,
			int timeout) {
		int ret = 0;
		// Clears any earlier cancel so that it does not abort this exchange.
		setcancel(false);
		try {
			int nSendLen = 0;

			// Drops stale input so that an old frame is not taken as this reply.
			comm.clear();

			long startm = System.currentTimeMillis();
			while (nSendLen < sendlen) {
				int nsleep = 0;
				int nLenTmp = 0;

				// Long packets go out in 512-byte chunks with a 300 ms pause after each. For
				// example 1100 bytes are sent as 512, 512 and 76, with two pauses.
				if ((sendlen - nSendLen) > 512) {
					nsleep = 300;
					nLenTmp = 512;
					nSendLen += comm.send(_send, nSendLen, nLenTmp);
					Misc.Sleep(nsleep);
					nLenTmp = 0;
				} else {
					nLenTmp = sendlen - nSendLen;
					nSendLen += comm.send(_send, nSendLen, nLenTmp);
					nLenTmp = 0;
				}

			}

			if (nSendLen == sendlen) {
				SimpleDateFormat simpleFormat3 = new SimpleDateFormat(
						"HH:mm:ss");
				if (Controler.openlog) {
					Misc.traceHex(TAG,
							"MFM60SEND("
									+ simpleFormat3.format(new java.util.Date())
									+ "):", _send, sendlen);
				}
				ret = ReceiveData(timeout, revrecv);
				if (ret > 0 && Controler.openlog) {
					Misc.traceHex(TAG,
							"MFM60RECV("
									+ simpleFormat3.format(new java.util.Date())
									+ "):", revrecv, ret);
				}
				long t = System.currentTimeMillis() - startm;
				String s = String.format("t=%d sendlen=%d recvlen=%d  d= %d ", t,
						sendlen, ret, (sendlen + ret) * 1000 / Math.max(t, 1));
				s += " recvheaderdata=" + MfAudioRecord.recvheaderdata;
				Log.w(TAG, s);
			} else {
				return TRANSERROR.SENDERROR.toInt();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			// Any exception during the send or the receive is reported as OTHERERROR, -7.
			ret = TRANSERROR.OTHERERROR.toInt();
		}

		return ret;
	}
}
