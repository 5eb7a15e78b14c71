/*
 * Runs an EMV chip-card transaction through a native kernel and passes choices and results to the
 * registered listeners. emvProcess first loads the kernel parameters and applications and
 * refreshes a counter from the reader. process then goes through application selection, processing
 * options, record reading, CAPK and revocation loading, card authentication, PIN entry, action
 * analysis and, when needed, the online step, checking cancelFlag and status after each kernel
 * call. Each run starts an ApduExchangeTask thread and ends with finishProcess, and whileFlag
 * makes a new run wait until the previous one has finished. When online GAC is on, the online
 * result is applied later through setOnlineTransData; afterwards the getters read card data by tag
 * and build or encrypt field 55 and track 2.
 */
package com.symevan.emv;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.symevan.ApduExchangeTask;
import com.symevan.ErrMsg;
import com.symevan.JsonParser;
import com.symevan.Settings;
import com.symevan.SwipeHandler;
import com.symevan.enums.PayCompany;
import com.symevan.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class EMVHandler extends SwipeHandler {
	private static final String TAG = "EMVHandler";
	/**
	 * Holds EMVListener objects in a raw list, in insertion order; each callback loop below walks
	 * them in that order.
	 */
	private List _listeners = new ArrayList();
	/**
	 * Refreshed from the reader by icReset, or raised by one when the reader's reply cannot be
	 * used; only its last four decimal digits are passed to the kernel before processing options.
	 */
	private long counter = 0L;
	/**
	 * process and setOnlineTransData spin until this is false and then set it, and only
	 * finishProcess clears it; icOff waits on it too, so every exit path of those two methods must
	 * call finishProcess.
	 */
	public boolean whileFlag = false;
	/**
	 * icOff spins until this is false, so any code that sets it must clear it before the card can
	 * be powered off.
	 */
	public boolean sendFlag = false;
	/**
	 * Set by cancel and checked after each kernel step; emvProcess, icReset and process reset it
	 * at their start, so a cancel made before a run begins has no effect on that run.
	 */
	public boolean cancelFlag = false;
	private boolean showFlag = false;
	/**
	 * True only while pinEntryProcess runs inside process.
	 */
	public boolean verfityFlag = false;
	private EMVParam param;
	/**
	 * The 16-character prefix split off an encrypted result by the encryption getters; stays empty
	 * until one of those splits happens.
	 */
	private String icRandom = "";
	private String encrypedField55;
	public boolean isBlueTooth = false;
	public boolean isUsbOTG = false;
	/**
	 * When true the listeners are bypassed: the first application after sorting is taken, read
	 * data is accepted, a fixed PIN and a fixed approving online response are used, and no confirm
	 * or reversal callbacks are made.
	 */
	private boolean isAutoRead = true;
	/**
	 * When true, process stops after action analysis and stores the AC type, leaving the online
	 * result to setOnlineTransData; it also makes getIcField55 take tag 40743 from the kernel.
	 */
	private boolean onlineGAC = false;
	/**
	 * AC type from actionAnalyse, kept from an online-GAC run of process for setOnlineTransData;
	 * it stays -1 until such a run gets that far.
	 */
	private int _ucACType = -1;
	/**
	 * Read right after each kernel call to judge that step; STATUS_OK means success, and process
	 * returns this value as is on most failures.
	 */
	public int status = 255;
	/**
	 * Short outcome text of the last run, returned by getMessage and logged by icOff.
	 */
	private String msg = "";
	public Settings settings = new Settings(this);

	/**
	 * Called first by emvProcess, before any application is added and before the card is reset.
	 */
	private native void kernelInit(EMV_Param emvParam, EMV_TransData transData);

	/**
	 * Gives the candidate applications as JSON strings; process parses them for their priority
	 * flag and sorts them through AppBean.
	 */
	private native List appSelect(int slot);

	private native void finalSelect(int index);

	private native void getFinalApp();

	private native void readAppData();

	private native void getProcessOption();

	private native int transProcess();

	private native void pinVerify(int type, String pin);

	private native int actionAnalyse();

	private native void cardAuth();

	/**
	 * Takes the trimmed issuer script, the AC type and one of ONLINE_APPROVE, ONLINE_DENIAL or
	 * ONLINE_FAILED; the status seen afterwards decides whether to confirm or reverse.
	 */
	private native void onlineDataProcess(String script, int acType, int onlineStatus);

	/**
	 * Called by cancel and finishProcess to end the exchange that exchangeAPDU started.
	 */
	private native void finishExchangeAPDU();

	private native void addApp(EMVApp app);

	private native void addCapk(EMVCapk capk);

	private native void addRevoc(EMVRevoc revoc);

	public final native Apdu_Send getApduCommand();

	public final native void setApduResult(Apdu_Resp resp);

	public native void setTLVData(int tag, String value);

	public native String getScriptResult();

	public native String getCapkCheckSum(EMVCapk capk);

	private native String getTLVDataByTag(int tag);

	public EMVHandler(Context context) {
		super(context);
	}

	@Override
	public void addEMVListener(EMVListener listener) {
		// contains compares with equals, so adding the same listener twice keeps a single entry
		// and it is called once per event.
		if (!this._listeners.contains(listener)) {
			this._listeners.add(listener);
		}

	}

	public void removeEMVListener(EMVListener listener) {
		this._listeners.remove(listener);
	}

	public void setShowAPDU(boolean isShow) {
		this.showFlag = isShow;
	}

	public boolean isBlueTooth() {
		return this.isBlueTooth;
	}

	public void setBlueTooth(boolean isBlueTooth) {
		this.isBlueTooth = isBlueTooth;
	}

	public boolean isUsbOTG() {
		return this.isUsbOTG;
	}

	public void setUsbOTG(boolean isUsbOTG) {
		this.isUsbOTG = isUsbOTG;
	}

	public boolean isShowAPDU() {
		return this.showFlag;
	}

	@Override
	public boolean isRunning() {
		return this.whileFlag;
	}

	public boolean isAutoRead() {
		return this.isAutoRead;
	}

	@Override
	public void setAutoRead(boolean isAutoRead) {
		this.isAutoRead = isAutoRead;
	}

	public boolean isOnlineGAC() {
		return this.onlineGAC;
	}

	@Override
	public void setOnlineGAC(boolean onlineGAC) {
		this.onlineGAC = onlineGAC;
	}

	/**
	 * Only sets the flag and stops the exchange; process sees the flag after its current kernel
	 * step, calls finishProcess and returns EMV_USER_CANCEL.
	 */
	public void cancel() {
		this.cancelFlag = true;
		this.finishExchangeAPDU();
	}

	public int getStatus() {
		return this.status;
	}

	public String getMessage() {
		return this.msg;
	}

	public String getTLVData(int tag) {
		return this.getTLVDataByTag(tag);
	}

	/**
	 * The kernel must be set up and the applications added before icReset and process run;
	 * synchronized keeps two callers from mixing these setup calls. The result is
	 * EMV_READER_DISCONN when no reader is connected, otherwise the result of process.
	 */
	@Override
	public synchronized int emvProcess(EMVParam param) {
		int result;
		this.param = param;
		this.kernelInit(param.getKernelParam(), param.getTransData());
		List apps = param.getApps();
		Iterator iterator = apps.iterator();

		while (iterator.hasNext()) {
			EMVApp app = (EMVApp) iterator.next();
			this.addApp(app);
		}

		this.msg = "";
		this.cancelFlag = false;
		result = this.icReset();

		// A failed reset returns at once, so process and its exchange thread never start.
		if (result == 0) {
			result = this.process();
		}

		return result;
	}

	/**
	 * Returns 0 after refreshing counter when a reader is connected, else EMV_READER_DISCONN with
	 * counter left as it was.
	 */
	private int icReset() {
		int result = 0;
		if (!this.isConnected()) {
			result = EMVConstants.EMV_READER_DISCONN;
		} else {
			this.msg = "";
			this.cancelFlag = false;
			if (this.isShowAPDU()) {
				Log.d("EMVHandler", "GET COUNT");
			}

			// Asks the reader for its count with a fixed command; the reply is a string of hex
			// bytes separated by spaces.
			String response = this.getDataWithCipherCode("03 07 0d 00");
			if (this.isShowAPDU()) {
				Log.d("EMVHandler", "Response <= " + response);
			}

			if (response != null && response.startsWith("38 ")
					&& response.length() > 14) {
				String[] temps = response.split(" ");
				this.counter = (long) (Integer.parseInt(temps[1], 16)
						+ Integer.parseInt(temps[2], 16) * 255
						+ Integer.parseInt(temps[3], 16) * '\uffff' + Integer
						.parseInt(temps[4], 16) * 16777215);
			} else {
				// Any other reply, null included, just raises the previous value so the sequence
				// still changes between runs.
				++this.counter;
			}
		}

		return result;
	}

	/**
	 * Every return below calls finishProcess first; cancels return EMV_USER_CANCEL and failures
	 * mostly return the kernel status, with msg set to match.
	 */
	private int process() {
		// Spins until any earlier run or online completion has called finishProcess.
		while (this.whileFlag) {
			;
		}

		this.whileFlag = true;
		this.msg = "";
		this.cancelFlag = false;
		this.verfityFlag = false;
		// The exchange thread has to be running before appSelect, the first kernel step that talks
		// to the card.
		this.exchangeAPDU();
		if (this.isShowAPDU()) {
			Log.d("EMVHandler", "App Slt...");
		}

		List appList = this.appSelect(this.param.getSlot());
		// Cancel is checked first, so it wins over a failed selection; a null or empty list, or a
		// non-OK status, ends the run with that status.
		if (this.cancelFlag) {
			if (this.isShowAPDU()) {
				Log.d("EMVHandler", "Cancel the process");
			}

			this.finishProcess();
			this.msg = "Trans Terminated!";
			return EMVConstants.EMV_USER_CANCEL;
		} else if (this.status != EMVConstants.STATUS_OK || appList == null
				|| appList.isEmpty()) {
			if (this.isShowAPDU()) {
				Log.d("EMVHandler", "App Slt Fail!");
			}

			this.finishProcess();
			this.msg = "Trans Terminated!";
			return this.status;
		} else {
			if (this.isShowAPDU()) {
				Log.d("EMVHandler", "App Slt Ok!");
			}

			if (this.isShowAPDU()) {
				Log.d("EMVHandler", "Final Slt...");
			}

			List displayAppList = null;

			// Runs again only after the card asks for reselection or processing options fail with
			// a retryable code; each retry has removed the application that failed.
			while (true) {
				int selectFlg;
				// A single application is taken directly unless bit 8 of its priority indicator is set
				if (appList.size() != 1) {
					selectFlg = -1;
				} else {
					try {
						if (this.isShowAPDU()) {
							Log.d("EMVHandler",
									"App: " + (String) appList.get(0));
						}

						JSONObject app = new JSONObject(
								(String) appList.get(0));
						if (app.getInt("priorityExistFlg") == 0
								|| (app.getInt("priority") & 128) == 0) {
							selectFlg = 0;
						} else {
							selectFlg = -1;
						}
					} catch (Exception e) {
						if (this.isShowAPDU()) {
							Log.d("EMVHandler",
									"Final Slt Fail["
											+ e.getLocalizedMessage()
											+ "]");
						}

						selectFlg = -1;
					}
				}

				// Several applications, or one whose priority asks for confirmation, need a choice
				// made by the listeners or by auto-read.
				if (selectFlg < 0 && appList.size() > 0) {
					// Built once per run: each JSON string is parsed into an AppBean, the beans
					// are sorted by AppBean's own ordering, and the strings are kept in that
					// sorted order so later removals only drop one entry.
					if (displayAppList == null) {
						JsonParser parser = new JsonParser();
						ArrayList beans = new ArrayList();
						Iterator iterator = appList.iterator();

						while (iterator.hasNext()) {
							String str = (String) iterator.next();
							if (this.isShowAPDU()) {
								Log.d("EMVHandler", "App: " + str);
							}

							AppBean bean = (AppBean) parser.fromJson(str,
									AppBean.class);
							bean.content = str;
							beans.add(bean);
						}

						Collections.sort(beans);
						displayAppList = new ArrayList();
						Iterator beanIterator = beans.iterator();

						while (beanIterator.hasNext()) {
							AppBean sortedBean = (AppBean) beanIterator.next();
							displayAppList.add(sortedBean.content);
						}

						beans.clear();
					}

					// The first listener that returns an index within the display list decides; if
					// none does, the last value returned is rejected below and selection ends.
					if (!this.isAutoRead) {
						Iterator listenerIterator = this._listeners.iterator();

						while (listenerIterator.hasNext()) {
							EMVListener listener = (EMVListener) listenerIterator
									.next();
							selectFlg = listener.onSelectApp(displayAppList);
							if (selectFlg >= 0 && selectFlg < displayAppList.size()) {
								break;
							}
						}
					} else {
						selectFlg = 0;
					}

					// Maps the display index back to the kernel's index: with appList [A, B] shown
					// as [B, A], choosing 0 gives appList.indexOf(B) = 1.
					if (selectFlg >= 0 && selectFlg < displayAppList.size()) {
						selectFlg = appList
								.indexOf(displayAppList.get(selectFlg));
					} else {
						selectFlg = -1;
					}

					if (this.isShowAPDU()) {
						Log.d("EMVHandler", "Sel Idx " + selectFlg);
					}
				}

				if (this.cancelFlag) {
					if (this.isShowAPDU()) {
						Log.d("EMVHandler", "Cancel the process");
					}

					this.finishProcess();
					this.msg = "Trans Terminated!";
					return EMVConstants.EMV_USER_CANCEL;
				}

				// No valid choice, for example after reselection has removed every application
				// (size 0 leaves selectFlg at -1), leaves the loop and ends the run as a user
				// cancel.
				if (selectFlg < 0 || selectFlg >= appList.size()) {
					break;
				}

				this.finalSelect(selectFlg);
				if (this.cancelFlag) {
					if (this.isShowAPDU()) {
						Log.d("EMVHandler", "Cancel the process");
					}

					this.finishProcess();
					this.msg = "Trans Terminated!";
					return EMVConstants.EMV_USER_CANCEL;
				}

				// The card turned this application down: it is removed from both lists and
				// selection starts again; with one left it may be taken without asking.
				if (this.status == EMVConstants.EMV_RESELECT_APP) {
					if (this.isShowAPDU()) {
						Log.d("EMVHandler", "ReSel App");
					}

					String removed = (String) appList.remove(selectFlg);
					if (displayAppList != null) {
						displayAppList.remove(removed);
					}

					continue;
				}

				if (this.status != EMVConstants.STATUS_OK) {
					if (this.isShowAPDU()) {
						Log.d("EMVHandler", "Final Slt Fail");
					}

					this.finishProcess();
					this.msg = "Trans Terminated!";
					return this.status;
				}

				if (this.isShowAPDU()) {
					Log.d("EMVHandler", "Get Final Slt");
				}

				this.getFinalApp();
				if (this.cancelFlag) {
					if (this.isShowAPDU()) {
						Log.d("EMVHandler",
								"Cancel the process");
					}

					this.finishProcess();
					this.msg = "Trans Terminated!";
					return EMVConstants.EMV_USER_CANCEL;
				}

				if (this.status != EMVConstants.STATUS_OK) {
					if (this.isShowAPDU()) {
						Log.d("EMVHandler",
								"GetFinalApp Fail!");
					}

					this.finishProcess();
					this.msg = "Trans Terminated!";
					return this.status;
				}

				if (this.isShowAPDU()) {
					Log.d("EMVHandler", "Account Slt...");
				}

				if (this.isShowAPDU()) {
					Log.d("EMVHandler", "GPO Proccess...");
				}

				// Sequence counter, left-padded with zeros to 8 digits
				StringBuffer sbSeq = new StringBuffer();
				// Example: counter 1234567 gives 4567, then four zeros are inserted at the front
				// to give "00004567".
				sbSeq.append(Long.toString(this.counter % 10000L));
				int icSeqLen = sbSeq.length();

				int i;
				for (i = 0; i < 8 - icSeqLen; ++i) {
					sbSeq.insert(0, "0");
				}

				// The padded counter and the fixed "05" are set before getProcessOption, so they
				// are in place for that step.
				this.setTLVData(40769, sbSeq.toString());
				this.setTLVData(40761, "05");
				this.getProcessOption();
				if (this.cancelFlag) {
					if (this.isShowAPDU()) {
						Log.d("EMVHandler",
								"Cancel the process");
					}

					this.finishProcess();
					this.msg = "Trans Terminated!";
					return EMVConstants.EMV_USER_CANCEL;
				}

				if (this.status != EMVConstants.STATUS_OK) {
					// Only ICC_RSP_6985 and EMV_RSP_ERR lead to a retry with another application;
					// any other failure ends the run.
					if (this.status != EMVConstants.ICC_RSP_6985
							&& this.status != EMVConstants.EMV_RSP_ERR) {
						if (this.isShowAPDU()) {
							Log.d("EMVHandler",
									"GPO Proc Fail!");
						}

						this.finishProcess();
						this.msg = "Trans Terminated!";
						return this.status;
					}

					if (this.isShowAPDU()) {
						Log.d("EMVHandler", "ReSel App");
					}

					String removed = (String) appList
							.remove(selectFlg);
					if (displayAppList != null) {
						displayAppList.remove(removed);
					}

					continue;
				}

				// Once processing options succeed the application is fixed, so the display list is
				// no longer needed.
				if (displayAppList != null) {
					displayAppList.clear();
				}

				if (this.isShowAPDU()) {
					Log.d("EMVHandler", "Read Data...");
				}

				this.readAppData();
				if (this.cancelFlag) {
					if (this.isShowAPDU()) {
						Log.d("EMVHandler",
								"Cancel the process");
					}

					this.finishProcess();
					this.msg = "Trans Terminated!";
					return EMVConstants.EMV_USER_CANCEL;
				}

				if (this.status != EMVConstants.STATUS_OK) {
					if (this.isShowAPDU()) {
						Log.d("EMVHandler", "Read Data Fail!");
					}

					this.finishProcess();
					this.msg = "Trans Terminated!";
					return this.status;
				}

				if (this.isShowAPDU()) {
					Log.d("EMVHandler", "Read Data OK!");
					Log.d("EMVHandler",
							"Terminal Capabilities: "
									+ this.getTLVDataByTag(40755));
					Log.d("EMVHandler",
							"Additional Terminal Capabilities: "
									+ this.getTLVDataByTag(40768));
					Log.d("EMVHandler", "Card No: "
							+ this.getTLVDataByTag(90));
					// The cardholder value is hex; it is turned into bytes and logged as text, and
					// an empty or null value logs a blank name.
					String holder = this.getTLVDataByTag(24352);
					if (holder != null && !"".equals(holder)) {
						Log.d("EMVHandler", "Card Holder: "
								+ new String(StringUtils.convertHexToBytes(holder)));
					} else {
						Log.d("EMVHandler", "Card Holder: ");
					}

					Log.d("EMVHandler",
							"Expiration Date: "
									+ this.getTLVDataByTag(24356));
					Log.d("EMVHandler",
							"Service Code: "
									+ this.getTLVDataByTag(24368));
				}

				// Read-only runs stop here with STATUS_OK once the records are read, so the
				// getters can be used without authentication, PIN or action analysis.
				if (this.param.isReadOnly()) {
					this.finishProcess();
					return EMVConstants.STATUS_OK;
				}

				// Lets the listeners stop the run after seeing the card data; with auto-read on it
				// always goes on.
				if (!this.display()) {
					if (this.isShowAPDU()) {
						Log.d("EMVHandler",
								"Cancel the process");
					}

					this.finishProcess();
					this.msg = "Trans Terminated!";
					return EMVConstants.EMV_USER_CANCEL;
				}

				if (this.isShowAPDU()) {
					Log.d("EMVHandler", "Add CAPK...");
				}

				// The card's key index and RID pick the matching entries from param; if either is
				// missing or status is not OK, no key is loaded and the run goes on.
				String keyId = this.getTLVDataByTag(143);
				if (this.isShowAPDU()) {
					Log.d("EMVHandler", "keyId:" + keyId);
				}

				if (this.status == EMVConstants.STATUS_OK
						&& keyId != null) {
					String rid = this.getTLVDataByTag(40710);
					if (this.status == EMVConstants.STATUS_OK
							&& rid != null) {
						this.addCapk(keyId, rid);
						if (this.status != EMVConstants.STATUS_OK) {
							if (this.isShowAPDU()) {
								Log.d("EMVHandler",
										"Add CAPK Fail!");
							}

							this.finishProcess();
							this.msg = "Add CAPK Fail, Trans Terminated!";
							return this.status;
						}

						if (this.isShowAPDU()) {
							Log.d("EMVHandler", "Add Revoc...");
						}

						this.addRevoc(keyId, rid);
						if (this.status != EMVConstants.STATUS_OK) {
							if (this.isShowAPDU()) {
								Log.d("EMVHandler",
										"Add Revoc Fail!");
							}

							this.finishProcess();
							this.msg = "Add Revoc Fail, Trans Terminated!";
							return this.status;
						}
					}
				}

				if (this.cancelFlag) {
					if (this.isShowAPDU()) {
						Log.d("EMVHandler",
								"Cancel the process");
					}

					this.finishProcess();
					this.msg = "Trans Terminated!";
					return EMVConstants.EMV_USER_CANCEL;
				}

				if (this.isShowAPDU()) {
					Log.d("EMVHandler", "Card Auth...");
				}

				this.cardAuth();
				if (this.cancelFlag) {
					if (this.isShowAPDU()) {
						Log.d("EMVHandler",
								"Cancel the process");
					}

					this.finishProcess();
					this.msg = "Trans Terminated!";
					return EMVConstants.EMV_USER_CANCEL;
				}

				if (this.status != EMVConstants.STATUS_OK) {
					if (this.isShowAPDU()) {
						Log.d("EMVHandler", "Card Auth Fail!");
					}

					this.finishProcess();
					this.msg = "Trans Terminated!";
					return this.status;
				}

				if (this.isShowAPDU()) {
					Log.d("EMVHandler", "TransProcess...");
				}

				// The value from transProcess is reused here as the PIN try count.
				selectFlg = this.transProcess();
				if (this.cancelFlag) {
					if (this.isShowAPDU()) {
						Log.d("EMVHandler",
								"Cancel the process");
					}

					this.finishProcess();
					this.msg = "Trans Terminated!";
					return EMVConstants.EMV_USER_CANCEL;
				}

				if (this.status < EMVConstants.STATUS_OK) {
					if (this.isShowAPDU()) {
						Log.d("EMVHandler",
								"TransProcess Fail!");
					}

					this.finishProcess();
					this.msg = "Trans Terminated!";
					return this.status;
				}

				// PIN entry runs only for the three PIN CVM statuses; offline PIN needs at least
				// one try left, while online PIN also accepts zero.
				if (this.status > EMVConstants.STATUS_OK
						&& ((this.status == EMVConstants.EMV_CVM_OFF_PLAIN_PIN
						|| this.status == EMVConstants.EMV_CVM_OFF_ENCRYPT_PIN)
						&& selectFlg > 0
						|| this.status == EMVConstants.EMV_CVM_ONLINE_PIN
						&& selectFlg >= 0)) {
					if (this.isShowAPDU()) {
						Log.d("EMVHandler", "PINEntryProc...");
					}

					this.verfityFlag = true;
					this.pinEntryProcess(selectFlg);
					this.verfityFlag = false;
					if (this.cancelFlag) {
						if (this.isShowAPDU()) {
							Log.d("EMVHandler",
									"Cancel the process");
						}

						this.finishProcess();
						this.msg = "Trans Terminated!";
						return EMVConstants.EMV_USER_CANCEL;
					}

					// EMV_USER_CANCEL from PIN entry, with cancelFlag unset, is let through to
					// action analysis.
					if (this.status != EMVConstants.STATUS_OK
							&& this.status != EMVConstants.EMV_USER_CANCEL) {
						if (this.isShowAPDU()) {
							Log.d("EMVHandler",
									"PINEntryProc Fail!");
						}

						this.finishProcess();
						this.msg = "Trans Terminated!";
						return this.status;
					}
				}

				if (this.isShowAPDU()) {
					Log.d("EMVHandler", "ActionAnalyse...");
				}

				// The return of actionAnalyse is reused as the AC type for the checks below and
				// for onlineDataProcess.
				selectFlg = this.actionAnalyse();
				if (this.cancelFlag) {
					if (this.isShowAPDU()) {
						Log.d("EMVHandler",
								"Cancel the process");
					}

					this.finishProcess();
					this.msg = "Trans Terminated!";
					return EMVConstants.EMV_USER_CANCEL;
				}

				if (this.status == EMVConstants.EMV_DENIAL) {
					if (this.isShowAPDU()) {
						Log.d("EMVHandler", "Trans Declined!");
					}

					this.finishProcess();
					this.msg = "Trans Declined!";
					return this.status;
				}

				if (this.status == EMVConstants.EMV_NOT_ACCEPT) {
					if (this.isShowAPDU()) {
						Log.d("EMVHandler", "Not Accept!");
					}

					this.finishProcess();
					this.msg = "Not Accept!";
					return this.status;
				}

				if (this.status != EMVConstants.STATUS_OK) {
					if (this.isShowAPDU()) {
						Log.d("EMVHandler",
								"Trans Terminated!");
					}

					this.finishProcess();
					this.msg = "Trans Terminated!";
					return this.status;
				}

				// Offline approval: listeners are told to confirm and no online step takes place.
				if (selectFlg == EMVConstants.EMV_AC_TC) {
					if (this.isShowAPDU()) {
						Log.d("EMVHandler", "Trans Approved!");
					}

					this.confirmMsgProcess();
					this.finishProcess();
					this.msg = "Trans Approved!";
					return EMVConstants.STATUS_OK;
				}

				// Goes online now unless online GAC is set, in which case only the AC type is kept
				// for setOnlineTransData.
				if (!this.isOnlineGAC()) {
					if (this.isShowAPDU()) {
						Log.d("EMVHandler", "Trans Online...");
					}

					EMVResponse response = this.onlineMsgProcess();
					if (this.cancelFlag) {
						if (this.isShowAPDU()) {
							Log.d("EMVHandler",
									"Cancel the process");
						}

						this.finishProcess();
						this.msg = "Trans Terminated!";
						return EMVConstants.EMV_USER_CANCEL;
					}

					// These flags record how the online reply ended, so the choice to reverse can
					// depend on both the reply and the kernel's final status.
					boolean approved = false;
					boolean arcInvalid = false;
					boolean noResponse = false;
					if (response != null) {
						int onlineStatus = EMVConstants.ONLINE_DENIAL;
						if (response.getStatus() == EMVConstants.ONLINE_APPROVE) {
							onlineStatus = EMVConstants.ONLINE_APPROVE;
							approved = true;
						}

						// Only a four-character response code is passed to the kernel; anything
						// else counts as a failed online step, even when the host approved.
						if (response.getARC() != null
								&& response.getARC().trim().length() == 4) {
							this.setTLVData(138, response.getARC()
									.trim());
						} else {
							onlineStatus = EMVConstants.ONLINE_FAILED;
							approved = false;
							arcInvalid = true;
						}

						// Issuer data is passed only when its trimmed length is 16 to 32
						// characters; otherwise it is left out and the run goes on.
						if (response.getIAD() != null
								&& response.getIAD().trim().length() >= 16
								&& response.getIAD().trim().length() <= 32) {
							this.setTLVData(145, response.getIAD()
									.trim());
						}

						String script = response.getScript();
						if (script == null) {
							script = "";
						}

						this.onlineDataProcess(script.trim(),
								selectFlg, onlineStatus);
					} else {
						this.onlineDataProcess("", selectFlg,
								EMVConstants.ONLINE_FAILED);
						noResponse = true;
					}

					// Puts the script result under tag 57137 so it can be read back through
					// getTLVData after the run.
					String scriptResult = this.getScriptResult();
					if (scriptResult != null) {
						this.setTLVData(57137, scriptResult);
					}

					if (this.cancelFlag) {
						if (this.isShowAPDU()) {
							Log.d("EMVHandler",
									"Cancel the process");
						}

						this.finishProcess();
						this.msg = "Trans Terminated!";
						return EMVConstants.EMV_USER_CANCEL;
					}

					// Kernel OK but host not approved, for example with the fixed reply missing or
					// a bad code: listeners get a reversal and then a confirm, and msg reads
					// "Trans Approved!".
					if (this.status == EMVConstants.STATUS_OK) {
						if (approved) {
							if (this.isShowAPDU()) {
								Log.d("EMVHandler",
										"Txn Online Approved!");
							}

							this.msg = "Txn Online Approved!";
						} else {
							this.reversalMsgProcess();
							if (this.isShowAPDU()) {
								Log.d("EMVHandler",
										"Trans Approved!");
							}

							this.msg = "Trans Approved!";
						}

						this.confirmMsgProcess();
					} else if (this.status == EMVConstants.EMV_DENIAL) {
						if (this.isShowAPDU()) {
							Log.d("EMVHandler",
									"Txn Online Declined!");
						}

						// On a decline a reversal goes out when the host had approved, sent no
						// reply, or sent an invalid code.
						if (approved || noResponse || arcInvalid) {
							this.reversalMsgProcess();
						}

						this.msg = "Txn Online Declined!";
					} else if (this.status
							== EMVConstants.EMV_NOT_ACCEPT) {
						if (this.isShowAPDU()) {
							Log.d("EMVHandler", "Not Accept!");
						}

						this.msg = "Not Accept!";
						// For not-accepted and other results a reversal goes out only when the
						// host had approved or sent no reply.
						if (approved || noResponse) {
							this.reversalMsgProcess();
						}
					} else {
						if (this.isShowAPDU()) {
							Log.d("EMVHandler",
									"Trans Terminated!");
						}

						this.msg = "Trans Terminated!";
						if (approved || noResponse) {
							this.reversalMsgProcess();
						}
					}
				} else {
					// The run ends here with the status from action analysis; setOnlineTransData
					// finishes it later.
					this._ucACType = selectFlg;
				}

				this.finishProcess();
				return this.status;
			}

			// Reached only through the break above, when no valid application choice is left.
			if (this.isShowAPDU()) {
				Log.d("EMVHandler", "Final Slt Cancel");
			}

			this.finishProcess();
			this.msg = "Trans Terminated!";
			return EMVConstants.EMV_USER_CANCEL;
		}
	}

	/**
	 * Mirrors the online branch of process for a run that stopped under online GAC, using the
	 * stored _ucACType; it waits for whileFlag and must end in finishProcess like process does.
	 */
	@Override
	public int setOnlineTransData(EMVResponse response) {
		while (this.whileFlag) {
			;
		}

		this.whileFlag = true;
		// finishProcess stopped the earlier exchange, so a new exchange thread is needed before
		// onlineDataProcess.
		this.exchangeAPDU();
		if (this.isShowAPDU()) {
			Log.d("EMVHandler", "Trans Online...");
		}

		boolean approved = false;
		boolean arcInvalid = false;
		boolean noResponse = false;
		if (response != null) {
			int onlineStatus = EMVConstants.ONLINE_DENIAL;
			if (response.getStatus() == EMVConstants.ONLINE_APPROVE) {
				onlineStatus = EMVConstants.ONLINE_APPROVE;
				approved = true;
			}

			if (response.getARC() != null
					&& response.getARC().trim().length() == 4) {
				this.setTLVData(138, response.getARC().trim());
			} else {
				onlineStatus = EMVConstants.ONLINE_FAILED;
				approved = false;
				arcInvalid = true;
			}

			if (response.getIAD() != null
					&& response.getIAD().trim().length() >= 16
					&& response.getIAD().trim().length() <= 32) {
				this.setTLVData(145, response.getIAD().trim());
			}

			String str = response.getScript();
			if (str == null) {
				str = "";
			}

			// A null script becomes empty, so the kernel always gets a string.
			this.onlineDataProcess(str.trim(), this._ucACType, onlineStatus);
		} else {
			this.onlineDataProcess("", this._ucACType, EMVConstants.ONLINE_FAILED);
			noResponse = true;
		}

		String scriptResult = this.getScriptResult();
		if (scriptResult != null) {
			this.setTLVData(57137, scriptResult);
		}

		if (this.cancelFlag) {
			if (this.isShowAPDU()) {
				Log.d("EMVHandler", "Cancel the process");
			}

			this.finishProcess();
			this.msg = "Trans Terminated!";
			return EMVConstants.EMV_USER_CANCEL;
		} else {
			if (this.status == EMVConstants.STATUS_OK) {
				if (approved) {
					if (this.isShowAPDU()) {
						Log.d("EMVHandler", "Txn Online Approved!");
					}

					this.msg = "Txn Online Approved!";
				} else {
					this.reversalMsgProcess();
					if (this.isShowAPDU()) {
						Log.d("EMVHandler", "Trans Approved!");
					}

					this.msg = "Trans Approved!";
				}

				this.confirmMsgProcess();
			} else if (this.status == EMVConstants.EMV_DENIAL) {
				if (this.isShowAPDU()) {
					Log.d("EMVHandler", "Txn Online Declined!");
				}

				if (approved || noResponse || arcInvalid) {
					this.reversalMsgProcess();
				}

				this.msg = "Txn Online Declined!";
			} else if (this.status == EMVConstants.EMV_NOT_ACCEPT) {
				if (this.isShowAPDU()) {
					Log.d("EMVHandler", "Not Accept!");
				}

				this.msg = "Not Accept!";
				if (approved || noResponse) {
					this.reversalMsgProcess();
				}
			} else {
				if (this.isShowAPDU()) {
					Log.d("EMVHandler", "Trans Terminated!");
				}

				this.msg = "Trans Terminated!";
				if (approved || noResponse) {
					this.reversalMsgProcess();
				}
			}

			this.finishProcess();
			return this.status;
		}
	}

	/**
	 * Waits for any run and any send to end before powering the card off through settings.
	 */
	@Override
	public void icOff() {
		while (this.whileFlag) {
			;
		}

		while (this.sendFlag) {
			;
		}

		if (this.isShowAPDU()) {
			Log.d("EMVHandler", "IC Off");
		}

		String response = this.settings.icOff();
		if (this.isShowAPDU()) {
			Log.d("EMVHandler", "Response <= " + response);
		}

		if (this.isShowAPDU() && this.msg != null && !"".equals(this.msg)) {
			Log.d("EMVHandler", "MSG = " + this.msg);
		}

	}

	/**
	 * Starts a new thread per call; the task gets this handler, and finishProcess or cancel stop
	 * it through finishExchangeAPDU.
	 */
	private void exchangeAPDU() {
		(new Thread(new ApduExchangeTask(this))).start();
	}

	/**
	 * Returns false for a null reply or one that starts with any of the three listed prefixes, and
	 * true otherwise.
	 */
	public final boolean checkResponse(String response) {
		return response != null && !response.startsWith("ff3f")
				&& !response.startsWith("323f") && !response.startsWith("333f");
	}

	/**
	 * Returns true under auto-read; otherwise it needs at least one listener whose onReadData
	 * returns true, so with no listeners it returns false and process cancels.
	 */
	private boolean display() {
		if (!this.isAutoRead) {
			Iterator iterator = this._listeners.iterator();

			while (iterator.hasNext()) {
				EMVListener listener = (EMVListener) iterator.next();
				if (listener.onReadData()) {
					return true;
				}
			}

			return false;
		} else {
			return true;
		}
	}

	/**
	 * Parses the key index as hex into a byte (e.g. "08" gives 8) and loads only the first CAPK
	 * whose index matches and whose RID is a case-insensitive prefix of the card's RID. An empty
	 * or null checksum is first set to forty zeros; when nothing matches, no key is loaded.
	 */
	private void addCapk(String keyId, String rid) {
		byte keyIndex = (byte) Integer.parseInt(keyId.trim(), 16);
		List capks = this.param.getCapks();
		Iterator iterator = capks.iterator();

		while (iterator.hasNext()) {
			EMVCapk capk = (EMVCapk) iterator.next();
			if (keyIndex == capk.getKeyID()
					&& rid.toLowerCase().startsWith(capk.getRID().toLowerCase())) {
				if (capk.getCheckSum() == null || "".equals(capk.getCheckSum())) {
					capk.setCheckSum("0000000000000000000000000000000000000000");
				}

				if (this.isShowAPDU()) {
					Log.d("EMVHandler", "Add CAPK[" + capk.getKeyID() + ","
							+ capk.getRID() + "," + capk.getExponent() + ","
							+ capk.getModul() + "," + capk.getCheckSum() + "]");
				}

				this.addCapk(capk);
				break;
			}
		}

	}

	/**
	 * Same matching rules as addCapk, for revocation entries; only the first match is loaded.
	 */
	private void addRevoc(String keyId, String rid) {
		byte keyIndex = (byte) Integer.parseInt(keyId.trim(), 16);
		List revocs = this.param.getRevocs();
		Iterator iterator = revocs.iterator();

		while (iterator.hasNext()) {
			EMVRevoc revoc = (EMVRevoc) iterator.next();
			if (keyIndex == revoc.getUCIndex()
					&& rid.toLowerCase().startsWith(revoc.getUCRID().toLowerCase())) {
				if (this.isShowAPDU()) {
					Log.d("EMVHandler", "Add Revoc[" + revoc.getUCIndex() + ","
							+ revoc.getUCRID() + "," + revoc.getUCCertSn() + "]");
				}

				this.addRevoc(revoc);
				break;
			}
		}

	}

	/**
	 * Repeats PIN entry and verification while the status asks for a PIN and tries remain,
	 * counting down from the given try count. Example: offline plain PIN with 3 tries and a wrong
	 * PIN each time that keeps the status asks three times, and the loop stops when the count
	 * reaches 0.
	 */
	private void pinEntryProcess(int times) {
		int ret = this.status;
		int selectFlg = times;
		if (this.isShowAPDU()) {
			Log.d("EMVHandler", "Start Pin Verfity Pin Type=" + ret
					+ " Try Cnt=" + times);
		}

		// The online PIN case tests the starting count, so it ends through the break below when
		// the count runs out or the status changes.
		while (ret != EMVConstants.STATUS_OK
				&& ((ret == EMVConstants.EMV_CVM_OFF_PLAIN_PIN
				|| ret == EMVConstants.EMV_CVM_OFF_ENCRYPT_PIN)
				&& selectFlg > 0
				|| ret == EMVConstants.EMV_CVM_ONLINE_PIN && times >= 0)) {
			if (this.isShowAPDU()) {
				Log.d("EMVHandler", "Pin Verfity Pin Type=" + ret
						+ " Try Cnt=" + selectFlg);
			}

			String pin;
			if (ret == EMVConstants.EMV_CVM_ONLINE_PIN) {
				pin = this.readPin(EMVConstants.EMV_CVM_ONLINE_PIN, selectFlg);
				// A PIN that is null or shorter than four characters is sent as empty; if the
				// kernel still reports online PIN after that, status is set to STATUS_OK so the
				// step counts as done.
				if (pin != null && pin.length() >= 4) {
					this.pinVerify(EMVConstants.EMV_CVM_ONLINE_PIN, pin);
				} else {
					this.pinVerify(EMVConstants.EMV_CVM_ONLINE_PIN, "");
					if (this.status == EMVConstants.EMV_CVM_ONLINE_PIN) {
						this.status = EMVConstants.STATUS_OK;
					}
				}

				--selectFlg;
				if (this.isShowAPDU()) {
					Log.d("EMVHandler", "EMV_CVM_ONLINE_PIN Pin Len="
							+ (pin == null ? 0 : pin.length()) + " Status="
							+ this.status);
				}
			} else if (ret == EMVConstants.EMV_CVM_OFF_PLAIN_PIN) {
				pin = this.readPin(EMVConstants.EMV_CVM_OFF_PLAIN_PIN, selectFlg);
				if (pin != null && pin.length() >= 4) {
					this.pinVerify(EMVConstants.EMV_CVM_OFF_PLAIN_PIN, pin);
				} else {
					this.pinVerify(EMVConstants.EMV_CVM_OFF_PLAIN_PIN, "");
					if (this.status == EMVConstants.EMV_CVM_ONLINE_PIN) {
						this.status = EMVConstants.STATUS_OK;
					}
				}

				--selectFlg;
				if (this.isShowAPDU()) {
					Log.d("EMVHandler", "EMV_CVM_OFF_PLAIN_PIN Pin Len="
							+ (pin == null ? 0 : pin.length()) + " Status="
							+ this.status);
				}
			} else {
				// Any other status ends PIN entry at once.
				if (ret != EMVConstants.EMV_CVM_OFF_ENCRYPT_PIN) {
					if (this.isShowAPDU()) {
						Log.d("EMVHandler", "EMV_CVM_CMD_CANCEL");
					}
					break;
				}

				pin = this.readPin(EMVConstants.EMV_CVM_OFF_ENCRYPT_PIN, selectFlg);
				if (pin != null && pin.length() >= 4) {
					this.pinVerify(EMVConstants.EMV_CVM_OFF_ENCRYPT_PIN, pin);
				} else {
					this.pinVerify(EMVConstants.EMV_CVM_OFF_ENCRYPT_PIN, "");
					if (this.status == EMVConstants.EMV_CVM_ONLINE_PIN) {
						this.status = EMVConstants.STATUS_OK;
					}
				}

				--selectFlg;
				if (this.isShowAPDU()) {
					Log.d("EMVHandler", "EMV_CVM_OFF_ENCRYPT_PIN Pin Len="
							+ (pin == null ? 0 : pin.length()) + " Status="
							+ this.status);
				}
			}

			ret = this.status;
			// Ends on success, on user cancel, or when the tries are used up; otherwise ret takes
			// the new status and the loop checks it again.
			if (this.status == EMVConstants.STATUS_OK
					|| this.status == EMVConstants.EMV_USER_CANCEL
					|| selectFlg <= 0) {
				break;
			}
		}

	}

	/**
	 * Under auto-read a fixed PIN is returned; otherwise the first non-null answer from the
	 * listeners, or null when none gives one.
	 */
	private String readPin(int type, int times) {
		Iterator iterator;
		if (this.isAutoRead) {
			return "123456";

		} else {
			iterator = this._listeners.iterator();

			String pin;
			do {
				if (!iterator.hasNext()) {
					return null;
				}

				EMVListener listener = (EMVListener) iterator.next();
				pin = listener.onReadPin(type, times);
			} while (pin == null);

			return pin;

		}
	}

	/**
	 * Returns the first non-null listener reply, or null when none gives one, which process treats
	 * as no response; under auto-read a fixed approving reply is built.
	 */
	private EMVResponse onlineMsgProcess() {
		Iterator res;
		EMVListener listener;
		EMVResponse res1;
		if (!this.isAutoRead) {
			res = this._listeners.iterator();

			do {
				if (!res.hasNext()) {
					return null;
				}

				listener = (EMVListener) res.next();
				res1 = listener.onSubmitData();
			} while (res1 == null);

			return res1;
		} else {
			res1 = new EMVResponse();
			res1.setARC("3030");
			res1.setIAD("");
			res1.setScript("");
			res1.setStatus(EMVConstants.ONLINE_APPROVE);
			return res1;
		}
	}

	/**
	 * Calls every listener, and none under auto-read.
	 */
	private void confirmMsgProcess() {
		if (!this.isAutoRead) {
			Iterator iterator = this._listeners.iterator();

			while (iterator.hasNext()) {
				EMVListener listener = (EMVListener) iterator.next();
				listener.onConfirmData();
			}

		}
	}

	/**
	 * Like confirmMsgProcess: every listener, none under auto-read.
	 */
	private void reversalMsgProcess() {
		if (!this.isAutoRead) {
			Iterator iterator = this._listeners.iterator();

			while (iterator.hasNext()) {
				EMVListener listener = (EMVListener) iterator.next();
				listener.onReversalData();
			}

		}
	}

	@Override
	public void onExceptionData(ErrMsg msg) {
	}

	/**
	 * Stops the exchange before clearing whileFlag, so a waiting caller only goes on after the old
	 * exchange has been told to end.
	 */
	public final void finishProcess() {
		this.finishExchangeAPDU();
		this.whileFlag = false;
	}

	@Override
	public String getIcField55() {
		// The order of this list is the order of entries in field 55; the first tag's entry must
		// come first for the check in getIcField55 to pass.
		int[] tagList = new int[]{40742, 40743, 40720, 40759, 40758, 149,
				154, 156, 40706, 24362, 130, 40730, 40707, 40755, 40756,
				40757, 40734, 132, 40713, 40769, 40803};
		return this.getIcField55(tagList);
	}

	/**
	 * Appends tag, length and value for each tag the kernel has; the length is half the hex
	 * length, e.g. a 12-character value gives 6. Missing tags are skipped, except 40707, which
	 * gets a zero-filled six-byte entry; with online GAC off, tag 40743 gets a fixed entry instead
	 * of the kernel's value.
	 */
	public String getIcField55(int[] tags) {
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < tags.length; ++i) {
			int tag = tags[i];
			String value;
			if (!this.isOnlineGAC() && tag == 40743) {
				sb.append("9f27");
				sb.append("01");
				sb.append("80");
			} else {
				value = this.getTLVDataByTag(tag);
				if (value != null) {
					sb.append(Settings.getHexString(tag));
					sb.append(Settings.getHexString(value.length() / 2));
					sb.append(value);
				} else if (tag == 40707) {
					sb.append("9f03");
					sb.append("06");
					sb.append("000000000000");
				}
			}
		}

		// A result that does not start with "9f26" is reported through onExceptionData, which does
		// nothing here, and is still returned.
		if (sb.toString().startsWith("9f26")) {
			return sb.toString();
		} else {
			String result = sb.toString();
			this.onExceptionData(new ErrMsg(ErrMsg.ERR_1013, "55域异常!;"
					+ sb.toString()));
			return result;
		}
	}

	@Override
	public String getIcSeq() {
		return "0" + this.getTLVDataByTag(24372);
	}

	@Override
	public String getIcPan() {
		// Drops one trailing lowercase "f" pad digit, e.g. "1234567f" becomes "1234567"; an
		// uppercase pad stays.
		String pan = this.getTLVDataByTag(90);
		if (pan != null && pan.endsWith("f")) {
			pan = pan.substring(0, pan.length() - 1);
		}

		return pan;
	}

	@Override
	public String getICTrack2Data() {
		String track2 = this.getTLVDataByTag(87);
		if (track2 != null && track2.endsWith("f")) {
			track2 = track2.substring(0, track2.length() - 1);
		}

		return track2;
	}

	@Override
	public String getICTrack1Data() {
		// The track 1 value is hex with spaces; spaces are removed, it is turned into ASCII, and
		// then one trailing "f" is dropped.
		String track1 = this.getTLVDataByTag(40735);
		if (track1 != null) {
			track1 = StringUtils.covertHexToASCII(track1.replaceAll(" ", ""));
			if (track1 != null && track1.endsWith("f")) {
				track1 = track1.substring(0, track1.length() - 1);
			}
		}

		return track1;
	}

	@Override
	public String getICEncryptedTrack2Data(PayCompany type) {
		String track2 = null;
		// XMPAY and SHBF pad track 2 and split off a 16-character prefix; PAD_SLC and PAD_NJ
		// encrypt a fixed value; PAD_SHBF, PAD_XMPAY and YFT have their own handling; any other
		// type encrypts the plain track 2.
		if (type != PayCompany.XMPAY && type != PayCompany.SHBF) {
			if (type != PayCompany.PAD_SLC && type != PayCompany.PAD_NJ) {
				// After the first 16 characters are cut, icRandom takes the next 16, which stay at
				// the front of the returned value.
				if (type == PayCompany.PAD_SHBF) {
					track2 = this.settings.getEncryptedData(type, "1234");
					if (!TextUtils.isEmpty(track2) && track2.length() >= 16) {
						track2 = track2.substring(16);
						this.icRandom = track2.trim().substring(0, 16);
					}
				} else if (type == PayCompany.PAD_XMPAY) {
					track2 = null;
				} else if (type == PayCompany.YFT) {
					track2 = this.getICTrack2Data();
					if (track2 != null && track2.length() >= 30) {
						String track2_0;
						int index;
						// Example: 37 characters gives index 36 and an "F" to reach 38, so
						// characters 20 to 35 are encrypted; 30 characters gives index 28 and
						// characters 12 to 27.
						if (track2.length() % 2 == 0) {
							index = track2.length() - 2;
						} else {
							index = track2.length() - 1;
							track2 = track2 + "F";
						}

						// Only the 16 characters before the last digit pair are encrypted
						track2_0 = track2.substring(index - 16, index);
						String track2_1 = this.settings.getEncryptedData(PayCompany.NJ, track2_0);
						// replace swaps every occurrence of the plain slice, not only the one at
						// index.
						track2 = track2.replace(track2_0, track2_1);
					}
				} else {
					track2 = this.settings.getEncryptedData(type, this.getICTrack2Data());
				}
			} else {
				track2 = this.settings.getEncryptedData(type, "1234");
			}
		} else {
			String track = this.getICTrack2Data();
			StringBuffer sb = new StringBuffer();
			sb.append(track);
			// Pads to whole bytes, then with "FF" to a multiple of 16: 37 characters become 38, 38
			// % 16 = 6, so five "FF" pairs give 48.
			if (sb.length() % 2 != 0) {
				sb.append("F");
			}

			if (sb.length() % 16 != 0) {
				int count = 16 - sb.length() % 16;

				for (int i = 0; i < count / 2; ++i) {
					sb.append("FF");
				}
			}

			track2 = this.settings.getEncryptedData(type, sb.toString());
			// The first 16 characters of the trimmed result go to icRandom and the rest is
			// returned; a shorter or empty result is returned as it came.
			if (!TextUtils.isEmpty(track2) && track2.length() >= 16) {
				this.icRandom = track2.trim().substring(0, 16);
				track2 = track2.trim().substring(16);
			}
		}

		return track2;
	}

	@Override
	public String getICRandom() {
		return this.icRandom;
	}

	@Override
	public String getICEncryptedField55(PayCompany type) {
		String field55 = null;
		// PAD_SLC, PAD_NJ and PAD_SHBF get null; PAD_XMPAY encrypts a fixed value and other types
		// encrypt field 55. The first 16 characters go to icRandom and the rest is returned, and a
		// result shorter than 16 gives null with icRandom left as it was.
		if (type != PayCompany.PAD_SLC && type != PayCompany.PAD_NJ && type != PayCompany.PAD_SHBF) {
			if (type == PayCompany.PAD_XMPAY) {
				this.encrypedField55 = this.settings.getEncryptedData(type, "1234");
			} else {
				this.encrypedField55 = this.settings.getEncryptedData(type, this.getIcField55());
			}

			if (!TextUtils.isEmpty(this.encrypedField55) && this.encrypedField55.length() >= 16) {
				this.icRandom = this.encrypedField55.trim().substring(0, 16);
				field55 = this.encrypedField55.trim().substring(16);
			}
		}

		return field55;
	}

	@Override
	public String getIcExpDate() {
		return this.getTLVData(24356);
	}

	@Override
	public String getIcEffDate() {
		return this.getTLVData(24357);
	}

	static {
		// Loaded when the class is initialised, so the native methods are bound before any
		// instance can call them.
		System.loadLibrary("JNIEMV");
	}
}
