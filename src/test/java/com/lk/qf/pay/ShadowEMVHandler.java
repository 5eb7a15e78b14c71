package com.lk.qf.pay;

import com.symevan.emv.Apdu_Resp;
import com.symevan.emv.Apdu_Send;
import com.symevan.emv.EMVApp;
import com.symevan.emv.EMVCapk;
import com.symevan.emv.EMVHandler;
import com.symevan.emv.EMVRevoc;
import com.symevan.emv.EMV_Param;
import com.symevan.emv.EMV_TransData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.reader.EmvKernel;

/**
 * The symevan EMV kernel (libJNIEMV) cannot be had: EMVHandler's static block loads it, and every SPP and BLE
 * link handler extends EMVHandler. This shadow takes the place of that static block and of the kernel's
 * native methods, which it hands to the kernel stand-in (standin.reader.EmvKernel), setting EMVHandler's
 * status after each step. The kernel's APDUs go out as the native kernel's do: EMVHandler's
 * ApduExchangeTask takes each from getApduCommand, sends it through the reader and gives the card's answer
 * back with setApduResult.
 */
@Implements(EMVHandler.class)
public class ShadowEMVHandler {

	@RealObject
	private EMVHandler real;

	private final EmvKernel kernel = new EmvKernel(this::transmit);
	private final LinkedBlockingQueue<byte[]> commands = new LinkedBlockingQueue<byte[]>();
	private final LinkedBlockingQueue<byte[]> answers = new LinkedBlockingQueue<byte[]>();

	@Implementation
	protected static void __staticInitializer__() {
		// no native library to load
	}

	/** the kernel's APDU to the card: waits for the exchange task to carry it and bring the answer */
	private byte[] transmit(byte[] command) {
		answers.clear();
		commands.offer(command);
		try {
			while (real.whileFlag && !real.cancelFlag) {
				byte[] answer = answers.poll(50, TimeUnit.MILLISECONDS);
				if (answer != null) {
					return answer;
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		commands.clear();
		return null;
	}

	@Implementation
	public Apdu_Send getApduCommand() {
		try {
			while (real.whileFlag && !real.cancelFlag) {
				byte[] c = commands.poll(50, TimeUnit.MILLISECONDS);
				if (c != null) {
					Apdu_Send send = new Apdu_Send();
					send.command = Arrays.copyOf(c, 4);
					send.lc = 0;
					send.le = -1;
					if (c.length == 5) {
						send.le = c[4] & 0xFF;
					} else if (c.length > 5) {
						send.lc = c[4] & 0xFF;
						send.dataIn = Arrays.copyOfRange(c, 5, 5 + send.lc);
						if (c.length > 5 + send.lc) {
							send.le = c[5 + send.lc] & 0xFF;
						}
					}
					return send;
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return null;
	}

	@Implementation
	public void setApduResult(Apdu_Resp resp) {
		byte[] answer = Arrays.copyOf(resp.dataOut == null ? new byte[0] : resp.dataOut, resp.lenOut + 2);
		answer[resp.lenOut] = resp.swa;
		answer[resp.lenOut + 1] = resp.swb;
		answers.offer(answer);
	}

	@Implementation
	protected void finishExchangeAPDU() {
		commands.clear();
	}

	@Implementation
	protected void kernelInit(EMV_Param p, EMV_TransData t) {
		kernel.init(p.terminalType, p.capability, p.exCapability, p.countryCode, p.transCurrCode, p.transCurrExp, t.amount,
				t.otherAmount, t.transType, t.transDate, t.transTime);
		real.status = kernel.status;
	}

	@Implementation
	protected void addApp(EMVApp app) {
		kernel.addApp(app.aid, app.partialMatch, app.appVersion, app.tacDenial, app.tacOnline, app.tacDefault, app.floorLimit);
	}

	@Implementation
	protected List appSelect(int slot) {
		List<String> list = kernel.appSelect();
		real.status = kernel.status;
		return list;
	}

	@Implementation
	protected void finalSelect(int index) {
		kernel.finalSelect(index);
		real.status = kernel.status;
	}

	@Implementation
	protected void getFinalApp() {
		kernel.getFinalApp();
		real.status = kernel.status;
	}

	@Implementation
	protected void getProcessOption() {
		kernel.getProcessOption();
		real.status = kernel.status;
	}

	@Implementation
	protected void readAppData() {
		kernel.readAppData();
		real.status = kernel.status;
	}

	@Implementation
	protected void cardAuth() {
		kernel.cardAuth();
		real.status = kernel.status;
	}

	@Implementation
	protected int transProcess() {
		int r = kernel.transProcess();
		real.status = kernel.status;
		return r;
	}

	@Implementation
	protected void pinVerify(int type, String pin) {
		kernel.pinVerify(type, pin);
		real.status = kernel.status;
	}

	@Implementation
	protected int actionAnalyse() {
		int r = kernel.actionAnalyse();
		real.status = kernel.status;
		return r;
	}

	@Implementation
	protected void onlineDataProcess(String script, int acType, int onlineStatus) {
		kernel.onlineDataProcess(script, acType, onlineStatus);
		real.status = kernel.status;
	}

	/** without CA keys or a revocation list loaded (EMVConfigure has none) nothing is kept */
	@Implementation
	protected void addCapk(EMVCapk capk) {
	}

	@Implementation
	protected void addRevoc(EMVRevoc revoc) {
	}

	@Implementation
	public void setTLVData(int tag, String value) {
		kernel.setTLV(tag, value);
	}

	@Implementation
	public String getScriptResult() {
		return kernel.getScriptResult();
	}

	@Implementation
	public String getCapkCheckSum(EMVCapk capk) {
		return EmvKernel.capkCheckSum(capk.getRID(), capk.getKeyID(), capk.getModul(), capk.getExponent());
	}

	@Implementation
	protected String getTLVDataByTag(int tag) {
		return kernel.getTLV(tag);
	}
}
