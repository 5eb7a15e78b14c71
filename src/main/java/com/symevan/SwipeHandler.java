/*
 * Drives a card reader plugged into the audio jack. It powers the reader with a tone on one stereo
 * channel, sends commands as audio on the other channel, and records the reader's replies, which
 * it turns into magnetic-stripe track fields and listener events. Connection state comes in
 * through onConnected and onDisconnected, and every power-up is gated on it. powerOn either reuses
 * the audio parameters held in a ReaderSettings object or searches for working ones through
 * test(), then starts recorder, command and power threads; off stops them. getDataWithCipherCode
 * sends a command and polls _lastResponse, which onParseData fills in.
 */
package com.symevan;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.util.Log;

import com.symevan.emv.EMVListener;
import com.symevan.emv.EMVParam;
import com.symevan.emv.EMVResponse;
import com.symevan.enums.PayCompany;
import com.symevan.env.EnvBeans;
import com.symevan.env.EnvParameters;
import com.symevan.env.EnvPojo;
import com.symevan.env.EnvTester;
import com.symevan.env.EnvTesterFactory;
import com.symevan.utils.AudioUtils;
import com.symevan.utils.DeviceUtils;
import com.symevan.utils.JsonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SwipeHandler {
    private static final String TAG = "SwipeHandler";
    /**
     * Stream type passed to every AudioUtils stream call in this class (prepare, adjust, restore),
     * so they all act on the same stream.
     */
    public static final int STREAM_TYPE = 3;
    public static final int MODE_MAG_CARD = 1;
    public static final int MODE_IC_CARD = 2;
    /**
     * Defaults to magnetic-card mode; writeCipherCode switches it to IC mode when one particular
     * command is sent, and nothing in this class switches it back.
     */
    private int _mode = MODE_MAG_CARD;
    /**
     * Changed only by onConnected and onDisconnected; isConnected ignores it when connection
     * checking is turned off.
     */
    private boolean _isConnected = false;
    private boolean _isPowerOn = false;
    /**
     * Set by powerOff and cleared at the start of powerOn and the test runs; the wait loops and
     * the test sweeps stop early once it is set.
     */
    private boolean _cancelFlag = false;
    private boolean _readonly = false;
    /**
     * Busy marker shared by powerOn and off: each spins while it is set and holds it for the whole
     * of its start or stop sequence, so the two sequences do not interleave.
     */
    private boolean _startingFlag = false;
    private boolean _debug = false;
    private boolean _highSpeed = false;
    private boolean _checkConnection = true;
    /**
     * getDataWithCipherCode makes retryCount + 1 attempts, so the default of 1 gives two attempts.
     */
    private int _retryCount = 1;
    /**
     * Seconds to wait per attempt; replies are polled every 20 ms, so the default of 5 allows up
     * to 250 polls.
     */
    private int _timeout = 5;
    /**
     * Last raw reply stored by onParseData; getDataWithCipherCode sets it to null before each send
     * and then waits for it to become non-null.
     */
    private String _lastResponse = null;

    // 磁道卡数据
    private String _pan = "";
    /**
     * The track fields are reset to "" at the start of each non-IC parse and stay "" for any track
     * the reply does not contain.
     */
    private String _track1 = "";
    private String _track2 = "";
    private String _track3 = "";

    /**
     * A reply ending with this marker carries its tracks as character bytes framed by sentinel
     * characters; a reply ending with the next marker carries length-prefixed digit tracks.
     */
    private String _magP = "3f 4d 41 47 50 00 00 00 00 00 00 00 00"; // MAGP
    private String _magE = "3f 4d 41 47 45 00 00 00 00 00 00 00 00"; // MAGE

    /**
     * When true, the successful paths of test() report through _app.commitServer(1).
     */
    private boolean _isUpload = true;
    /**
     * Holds the current audio parameters and the readable/writable flags. powerOff saves it only
     * when it is readable, onDestroy always saves it, and clearEnvironment resets the flags.
     */
    private ReaderSettings _env;
    /**
     * These three workers exist only between powerOn and off, which sets them back to null;
     * _command is also null whenever powerOn ran without a command signal.
     */
    private PowerGenerator _power;
    private CommandSender _command;
    private DataRecorder _dataRecord;
    private HeadsetReceiver _receiver;
    /**
     * Untyped list whose entries are cast to SwipeListener when events are fired; addSwipeListener
     * keeps out duplicates.
     */
    private List _listeners = new ArrayList();
    Context _context;
    private AppContext _app;

    /**
     * Instances whose class simple name starts with either prefix skip receiver registration,
     * AudioUtils initialisation and AppContext creation, so _app stays null for them; every
     * instance gets a ReaderSettings.
     */
    public SwipeHandler(final Context context) {
        this._context = context;
        String relClazz = this.getClass().getSimpleName();
        if (!relClazz.startsWith("BleHandler") && !relClazz.startsWith("SppHandler")) {
            initialization();
            _app = new AppContext(context, this);
        }
        _env = new ReaderSettings(context);
    }

    /**
     * 初始化组件
     */
    private void initialization() {
        registerReceiver();
        AudioUtils.init(_context);
    }

    /**
     * Routes headset plug and audio-becoming-noisy broadcasts to a HeadsetReceiver built around
     * this handler; each call replaces the _receiver reference with a new one.
     */
    public void registerReceiver() {
        _receiver = new HeadsetReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        _context.registerReceiver(_receiver, filter);
    }

    public void unregisterReceiver() {
        _context.unregisterReceiver(_receiver);
    }

    public void addSwipeListener(final SwipeListener listener) {
        // contains uses equals, so adding the same listener twice has no effect.
        if (!_listeners.contains(listener)) {
            _listeners.add(listener);
        }
    }

    public void removeSwipeListener(final SwipeListener listener) {
        _listeners.remove(listener);
    }

    /**
     * 获取读卡的模式
     */
    public int getMode() {
        return _mode;
    }

    /**
     * 配置读卡的模式
     */
    public void setMode(int mode) {
        // Any value other than the two mode constants throws, and the current mode stays
        // unchanged.
        if (mode != MODE_MAG_CARD
                && mode != MODE_IC_CARD) {
            throw new IllegalArgumentException("The mode must be SwipeHandler.MODE_MAG_CARD or SwipeHandler.MODE_IC_CARD");
        }
        _mode = mode;
    }

    public boolean isDebug() {
        return _debug;
    }

    public void setDebug(boolean debug) {
        this._debug = debug;
    }

    public boolean isUpload() {
        return _isUpload;
    }

    public void setUpload(boolean isUpload) {
        this._isUpload = isUpload;
    }

    public boolean isCheckConnection() {
        return _checkConnection;
    }

    public void setCheckConnection(final boolean checkConnection) {
        _checkConnection = checkConnection;
    }

    public int getRetryCount() {
        return _retryCount;
    }

    public void setRetryCount(final int retryCount) {
        _retryCount = retryCount;
    }

    public int getTimeout() {
        return _timeout;
    }

    public void setTimeout(final int timeout) {
        _timeout = timeout;
    }

    public boolean isReadonly() {
        return _readonly;
    }

    public void setReadonly(final boolean chk) {
        _readonly = chk;
    }

    public boolean isHighSpeed() {
        return _highSpeed;
    }

    /**
     * 设置高速模式<br />
     * 注意：必须设置在powerOn前使用
     * 
     * @param highSpeed
     */
    public void setHighSpeed(final boolean highSpeed) {
        // Read when powerOn builds the command sender and recorder, and by test(), which then
        // skips the first sample rate in its sweep.
        _highSpeed = highSpeed;
    }

    public boolean detect() {
        // True only when the reader is powered and the settings are marked readable; the
        // connection itself is not checked here.
        return isPowerOn() && isReadable();
    }

    public boolean isPowerOn() {
        return _isPowerOn;
    }

    public synchronized void powerOn() {
        // Stops any running session first. If the stored settings are not proven for the current
        // readonly mode, a full test() is run; if the settings are still not readable after that,
        // the first probe options are used. Power is then applied with the _env values, with
        // commands enabled unless readonly. Example: readonly false and writable false always
        // triggers test(), which returns false at once when disconnected.
        powerOff();
        _cancelFlag = false;
        if ((this.isConnected() && this.isReadonly() && !this.isReadable())
                || (!this.isReadonly() && !this.isWritable())) {
            this.test();
            // test() ends with powerOff(), which sets _cancelFlag again.
            _cancelFlag = false;
        }
        if (!this.isReadable()) {
            EnvTester tester = EnvTesterFactory.getEnvTester();
            // Fallback to the first entry of each probe list and the first signal pair;
            // filterSignal keeps its current value.
            _env.powerFrequency = tester.getPowerHertzs()[0];
            _env.powerChannel = tester.getChannels()[0];
            short[][] signals = tester.getSignals();
            _env.defaultCommandSignal = signals[0][0];
            _env.otherCommandSignal = signals[0][1];
            _env.sampleRate = tester.getSampleRates()[0];
        } else {
            // Readable but not writable while commands are needed: only the signal pair is
            // replaced, so the frequency, channel and rate that proved readable are kept.
            if (!this.isReadonly() && !this.isWritable()) {
                EnvTester tester = EnvTesterFactory.getEnvTester();
                short[][] signals = tester.getSignals();
                _env.defaultCommandSignal = signals[0][0];
                _env.otherCommandSignal = signals[0][1];
            }
        }

        // Skips the start when the device is disconnected or when a powerOff has set the cancel
        // flag since it was cleared.
        if (this.isConnected() && !_cancelFlag) {
            this.powerOn(_env.powerFrequency, _env.powerChannel, !this.isReadonly(),
                    _env.defaultCommandSignal, _env.otherCommandSignal, _env.sampleRate,
                    _env.filterSignal);
        }

        // One specific device model gets its stream adjusted again after the start.
        if (DeviceUtils.getModel().equals("SM-T111")) {
            AudioUtils.adjustStream(_context, STREAM_TYPE);
        }
        Log.d(TAG, new StringBuilder().append(_env.powerFrequency).append(",").append(
                _env.powerChannel).append(",").append(!this.isReadonly()).append(",").append(
                _env.defaultCommandSignal).append(",").append(_env.otherCommandSignal).append(",")
                .append(_env.sampleRate).toString());
    }

    public synchronized void powerOnWithDefaultEnvironment() {
        // Starts with the first probe options and commands enabled; the readable/writable flags
        // and the current filterSignal are left as they are.
        EnvTester tester = EnvTesterFactory.getEnvTester();
        short[][] signals = tester.getSignals();
        SwipeHandler.this.powerOn(tester.getPowerHertzs()[0], tester.getChannels()[0],
                true, // 是否使用命令信号
                signals[0][0], signals[0][1], tester.getSampleRates()[0], _env.filterSignal);
    }

    public synchronized void powerOn(final int powerHz, final int channel,
            final short defaultCommandSignal, final short otherCommandSignal, final int sampleRate) {
        // Equal levels give the command sender nothing to tell apart, so commands are disabled.
        // Example: (0, 0) starts without a sender, while (0, 32767) starts with one.
        if (defaultCommandSignal == otherCommandSignal) {
            this.powerOn(powerHz, channel, false, // 是否使用命令信号
                    defaultCommandSignal, otherCommandSignal, sampleRate, _env.filterSignal);
        } else {
            this.powerOn(powerHz, channel, true, // 是否使用命令信号
                    defaultCommandSignal, otherCommandSignal, sampleRate, _env.filterSignal);
        }
    }

    /**
     * 初始化，连接读卡线程
     * 
     * @param powerHz
     * @param channel
     * @param commandSignal
     * @param defaultCommandSignal
     * @param otherCommandSignal
     * @param sampleRate
     * @param filterSignal
     */
    protected synchronized void powerOn(final int powerHz, final int channel,
            final boolean commandSignal, final short defaultCommandSignal,
            final short otherCommandSignal, final int sampleRate, final short filterSignal) {
        // off() comes first so the audio objects of any earlier session are released before new
        // ones are created.
        _cancelFlag = false;
        this.off();

        // 首先检查设备是否已经连接上
        if (!isConnected()) {
            return;
        }

        // 判断是否已经启动了设备
        if (isPowerOn()) {
            return;
        }

        // 有其它线程正在启动设备时,当前线程需要等待其完成
        while (_startingFlag) {
        }

        // The session is marked powered before the threads start, because delay(), delayReadable()
        // and writeCipherCode all require isPowerOn.
        _isPowerOn = true;
        _startingFlag = true;
        // These values are copied into _env so that powerOff can save the combination that worked
        // once the reader becomes readable.
        _env.powerFrequency = powerHz;
        _env.powerChannel = channel;
        _env.defaultCommandSignal = defaultCommandSignal;
        _env.otherCommandSignal = otherCommandSignal;
        _env.sampleRate = sampleRate;
        _env.filterSignal = filterSignal;

        // 连接线程部分代码
        AudioManager localAudioManager = (AudioManager) _context
                .getSystemService(Context.AUDIO_SERVICE);
        // Turning the speakerphone off keeps the power and command tones from being routed to the
        // built-in speaker.
        if (localAudioManager.isSpeakerphoneOn()) {
            localAudioManager.setSpeakerphoneOn(false);
        }
        AudioUtils.prepareStream(_context, SwipeHandler.STREAM_TYPE);

        try {
            int ch = channel;
            // High-speed mode is on when it was requested or when the recording rate is at least
            // 16000. Example: 22050 turns it on, while 8000 leaves it off unless
            // setHighSpeed(true) was called.
            boolean flag = this.isHighSpeed();
            if (this.isHighSpeed() || sampleRate >= 16000) {
                flag = true;
            }
            // Power goes out on the chosen channel and commands on the opposite one; both outputs
            // are built at 44100 Hz, whatever recording rate was chosen.
            if (ch == AudioUtils.CHANNEL_LEFT) {
                _power = new PowerGenerator(powerHz, 44100, AudioUtils.CHANNEL_LEFT);
                if (commandSignal) {
                    _command = new CommandSender(this, 1320, 44100, AudioUtils.CHANNEL_RIGHT,
                            defaultCommandSignal, otherCommandSignal, flag);
                } else {
                    _command = null;
                }
            } else {
                _power = new PowerGenerator(powerHz, 44100, AudioUtils.CHANNEL_RIGHT);
                if (commandSignal) {
                    _command = new CommandSender(this, 1320, 44100, AudioUtils.CHANNEL_LEFT,
                            defaultCommandSignal, otherCommandSignal, flag);
                } else {
                    _command = null;
                }
            }
            _dataRecord = new DataRecorder(this, sampleRate, filterSignal, "0", 6, flag);
            DataRecorder recorder = _dataRecord;
            // running and stopped are set before the thread starts, so a quick off() sees a
            // running worker and waits for it to report stopped.
            if (!recorder.running) {
                recorder.running = true;
                recorder.stopped = false;
                recorder.ready = false;
                new Thread(new RecordRunnable(recorder)).start();
            }

        } catch (Exception e) {
            // A failure is only logged; the wait loop below ends at once when no recorder was
            // created, and the power thread starts only if _power exists.
            Log.e(TAG, "Power on fail!", e);
        }
        // Maximum wait, in milliseconds, for the recorder to become ready: 50 by default, or 1000
        // for the listed manufacturers or any device on API level 14 or higher. Example: an
        // unlisted device on API level 10 waits at most 50 ms.
        int n = 50;
        String manufacturer = DeviceUtils.getManufacturer();
        int sdkVersion = DeviceUtils.getSDKVersion();
        if (("samsung").equalsIgnoreCase(manufacturer)
                || ("coolpad").equalsIgnoreCase(manufacturer)
                || ("yulong").equalsIgnoreCase(manufacturer)
                || ("lenovo").equalsIgnoreCase(manufacturer)
                || ("unknown").equalsIgnoreCase(manufacturer)
                || (sdkVersion >= 14)) {
            n = 1000;
        }
        long time = System.currentTimeMillis();
        // 等待录音就绪，最多 n 毫秒
        while (isConnected() && _dataRecord != null && !_dataRecord.ready
                && !_cancelFlag) {
            if ((System.currentTimeMillis() - time) >= n) {
                break;
            }
        }
        // The power tone starts only after the recorder is ready or the wait has ended.
        if (isConnected() && _power != null) {
            PowerGenerator generator = _power;
            if (!generator.running) {
                generator.running = true;
                generator.stopped = false;
                new Thread(new PowerRunnable(generator)).start();
            }
        }

        if (isConnected()) {
            // Listeners hear onStarted only while the device is still connected.
            for (Iterator iter = _listeners.iterator(); iter.hasNext();) {
                ((SwipeListener) iter.next()).onStarted(new SwipeEvent(this,
                        SwipeEvent.TYPE_STARTED, "Desvice is started!"));
            }
        }

        // 回收内存线程
        new MemoryReclaimThread(this, _power).start();

        // Cleared last, so a pending off() cannot begin stopping the workers while they are still
        // being started.
        _startingFlag = false;

        if (DeviceUtils.getModel().equals("SM-T111")) {
            AudioUtils.adjustStream(_context, SwipeHandler.STREAM_TYPE);
        }
    }

    /**
     * 关闭，断开读卡线程连接
     */
    public synchronized void powerOff() {
        // The cancel flag is set before stopping so that wait loops observing it can exit; it
        // stays set until powerOn, quickTest or a test run clears it.
        _cancelFlag = true;
        this.off();
        // 只在关闭设备时保存可读的环境参数
        if (this.isReadable()) {
            _env.save();
        }
    }

    /**
     * Stops the recorder, then the command sender, then the power generator. For each one it
     * clears running, spins until the worker reports stopped, releases its audio objects while
     * ignoring any errors, and sets the field to null. It then marks the session unpowered and
     * sends onStopped to listeners, even when nothing was running.
     */
    private synchronized void off() {
        // 有其它线程正在断开设备时,当前线程需要等待其完成
        while (_startingFlag) {
        }
        _startingFlag = true;

        // 断开连接部分
        if (_dataRecord != null) {
            try {
                if (_dataRecord.running) {
                    _dataRecord.running = false;
                    while (!_dataRecord.stopped) {
                    }
                }
                try {
                    if (_dataRecord.audioRecord != null) {
                        _dataRecord.audioRecord.release();
                    }
                } catch (Exception e) {
                }
                _dataRecord.audioRecord = null;
                try {
                    if (_dataRecord.decoder != null) {
                        _dataRecord.decoder.release();
                    }
                } catch (Exception e) {
                }
                _dataRecord.decoder = null;
                try {
                    if (_dataRecord.encoder != null) {
                        _dataRecord.encoder.release();
                    }
                } catch (Exception e) {
                }
                _dataRecord.encoder = null;
            } catch (Exception e) {
            }
        }
        _dataRecord = null;
        if (_command != null) {
            try {
                if (_command.running) {
                    _command.running = false;
                    while (!_command.stopped) {
                    }
                    // Queued commands are dropped only when the sender was running.
                    _command.pendingCommands.clear();
                }
                try {
                    if (_command.audioTrack != null) {
                        _command.audioTrack.release();
                    }
                } catch (Exception e) {
                }
                _command.audioTrack = null;
            } catch (Exception e) {
            }
        }
        _command = null;
        if (_power != null) {
            try {
                if (_power.running) {
                    _power.running = false;
                    while (!_power.stopped) {
                    }
                }
                try {
                    if (_power.audioTrack != null) {
                        _power.audioTrack.release();
                    }
                } catch (Exception e) {
                }
                _power.audioTrack = null;
            } catch (Exception e) {
            }
        }
        _power = null;

        this._isPowerOn = false;
        for (Iterator iter = _listeners.iterator(); iter.hasNext();) {
            ((SwipeListener) iter.next()).onStopped(new SwipeEvent(this, SwipeEvent.TYPE_STARTED,
                    "Desvice is stopped!"));
        }

        _startingFlag = false;
    }

    public boolean isReadable() {
        return _env.readable;
    }

    public boolean isWritable() {
        return _env.writable;
    }

    public boolean isConnected() {
        // With connection checking turned off this is always true, so every connection gate in
        // this class passes.
        return isCheckConnection() ? _isConnected : true;
    }

    void onDisconnected() {
        // The flag is cleared first so that wait loops checking isConnected end; only then is the
        // stream restored, power cut and listeners told.
        _isConnected = false;
        AudioUtils.restoreStream(_context, SwipeHandler.STREAM_TYPE);
        this.powerOff();
        for (Iterator iter = _listeners.iterator(); iter.hasNext();) {
            ((SwipeListener) iter.next()).onDisconnected(new SwipeEvent(this,
                    SwipeEvent.TYPE_DISCONNECTED, "Device is disconnected!"));
        }
    }

    void onConnected() {
        // A repeated connect notification is ignored, so listeners hear onConnected once per
        // connection.
        if (_isConnected) {
            return;
        }
        this._isConnected = true;
        AudioManager localAudioManager = (AudioManager) _context
                .getSystemService(Context.AUDIO_SERVICE);
        if (localAudioManager.isSpeakerphoneOn()) {
            localAudioManager.setSpeakerphoneOn(false);
        }
        AudioUtils.prepareStream(_context, SwipeHandler.STREAM_TYPE);
        for (Iterator iter = _listeners.iterator(); iter.hasNext();) {
            ((SwipeListener) iter.next()).onConnected(new SwipeEvent(this,
                    SwipeEvent.TYPE_CONNECTED, "Device is connected!"));
        }
    }

    public void onReadData(String rawTlvData) {
        // Forwards the raw reply to listeners without parsing it or touching _lastResponse.
        for (Iterator iter = _listeners.iterator(); iter.hasNext();) {
            ((SwipeListener) iter.next()).onReadData(new SwipeEvent(this,
                    SwipeEvent.TYPE_READDATA, rawTlvData));
        }
    }

    public void onExceptionData(ErrMsg errMsg) {
    }

    public void onParseData(String rawTlvData) {

        // IC inserted and removed notices return early: they do not reset the track fields or set
        // _lastResponse, so a pending getDataWithCipherCode keeps waiting.
        if (rawTlvData != null
                && (rawTlvData.startsWith(CommandCodes.command363f) || rawTlvData
                        .startsWith(CommandCodes.command373f))) {
            SwipeEvent event = null;
            if (rawTlvData.startsWith(CommandCodes.command363f)) {
                event = new SwipeEvent(this, SwipeEvent.TYPE_IC_INSERTED, rawTlvData);
            } else {
                event = new SwipeEvent(this, SwipeEvent.TYPE_IC_REMOVED, rawTlvData);
            }
            for (Iterator iter = _listeners.iterator(); iter.hasNext();) {
                ((SwipeListener) iter.next()).onICDetected(event);
            }
            return;
        }

        // A parse error is only logged; track fields keep whatever was set before the failure, and
        // _lastResponse and the listener call still happen, also for a null reply.
        if (rawTlvData != null) {
            try {
                int i = 0;
                _track1 = "";
                _track2 = "";
                _track3 = "";
                _pan = "";

                // Everything before the marker is space-separated hex bytes, each turned into a
                // character. Track 1 runs from the first 'B' up to the first '?', and the PAN sits
                // between that 'B' and the first '^'. Example: "B1234^NAME?;1234=25?" gives track1
                // "B1234^NAME" and PAN "1234".
                if (rawTlvData.endsWith(_magP)) {
                    String MagP = rawTlvData.substring(0, rawTlvData.indexOf(_magP));
                    StringBuffer MagPStr = new StringBuffer();

                    String[] MagPArray = MagP.split(" ");

                    for (String str : MagPArray) {
                        MagPStr.append((char) Integer.parseInt(str, 16));
                    }
                    String MagPTN = MagPStr.toString();
                    int track1SIndex = MagPTN.indexOf("B");
                    if (track1SIndex >= 0) {
                        int track1EIndex = MagPTN.indexOf("?");
                        int PANEIndex = MagPTN.indexOf("^");
                        _track1 = MagPTN.substring(track1SIndex, track1EIndex);
                        _pan = MagPTN.substring(track1SIndex + 1, PANEIndex);
                    }
                    // Track 2 runs from after the first ';' up to the next '?'; if that ';' begins
                    // ";99", there is no track 2. Without a track-1 PAN, the digits before the
                    // first '=' become the PAN.
                    int track2SIndex = MagPTN.indexOf(";");
                    int track2EIndex = MagPTN.indexOf(";99");
                    if (track2SIndex >= 0 && track2SIndex != track2EIndex) {
                        int track2EndIndex = MagPTN.indexOf("?", track2SIndex);
                        _track2 = MagPTN.substring(track2SIndex + 1, track2EndIndex);
                        if (_pan.equals("")) {
                            int partED = MagPTN.indexOf("=");
                            _pan = MagPTN.substring(track2SIndex + 1, partED);
                        }
                    }
                    if (track2EIndex >= 0) {
                        // Track 3 runs from just after the ';' of ";99" up to the last '?', so the
                        // result keeps the leading "99". Example: ";99123?" gives "99123".
                        int track3EndIndex = MagPTN.lastIndexOf("?");
                        _track3 = MagPTN.substring(track2EIndex + 1, track3EndIndex);
                    }

                } else if (rawTlvData.endsWith(_magE)) {

                    String MagE = rawTlvData.substring(0, rawTlvData.indexOf(_magE));

                    StringBuffer MagEStr = new StringBuffer();

                    MagE = MagE.trim();
                    String[] MagEArray = MagE.split(" ");
                    // Token 0 is the track-2 length in digits, and the digits follow two per
                    // token; an odd length drops the padding nibble of the last token. i ends on
                    // the index of the last track-2 token. Example: "07 12 34 56 78 ..." gives
                    // "1234567" with i = 4.
                    int MagETrack2Len = Integer.parseInt(MagEArray[i], 16);
                    if (MagETrack2Len > 0) {
                        if (MagETrack2Len % 2 == 0) {
                            for (int m = 1; m <= MagETrack2Len / 2; m++) {
                                MagEStr.append(MagEArray[m]);
                            }
                            _track2 = MagEStr.toString();
                            i = MagETrack2Len / 2;
                        } else {
                            for (int m = 1; m <= (MagETrack2Len + 1) / 2; m++) {
                                MagEStr.append(MagEArray[m]);
                            }

                            _track2 = MagEStr.toString().substring(0, MagEStr.toString().length() - 1);
                            i = (MagETrack2Len / 2) + 1;
                        }
                    }

                    MagEStr.setLength(0);

                    // The track-3 length sits right after track 2, and its data starts at i + 2.
                    // When track 2 is empty, i stays 0 and this length is read from token 1.
                    int MagETrack3Len = Integer.parseInt(MagEArray[i + 1], 16);

                    if (MagETrack3Len > 0) {
                        if (MagETrack3Len % 2 == 0) {
                            for (int n = 1; n <= MagETrack3Len / 2; n++) {
                                MagEStr.append(MagEArray[i + 1 + n]);
                            }
                            _track3 = MagEStr.toString();
                        } else {
                            for (int n = 1; n <= (MagETrack3Len + 1) / 2; n++) {
                                MagEStr.append(MagEArray[i + 1 + n]);
                            }

                            _track3 = MagEStr.toString().substring(0, MagEStr.toString().length() - 1);
                        }
                    }

                    MagEStr.setLength(0);

                    // The PAN length offset uses (MagETrack3Len + 1) / 2, so an odd track 3 length
                    // skips the padded data byte.
                    int MagEPANLen = Integer.parseInt(MagEArray[i + 1 + (MagETrack3Len + 1) / 2 + 1], 16);
                    // p is the index of the PAN length token; the PAN bytes follow it and are
                    // converted to characters one byte per token.
                    int p = i + 1 + (MagETrack3Len + 1) / 2 + 1;
                    if (MagEPANLen > 0) {
                        for (int k = 0; k < MagEPANLen; k++) {
                            MagEStr.append((char) Integer.parseInt(MagEArray[p + 1 + k], 16));
                        }
                    }
                    _pan = MagEStr.toString();

                }
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }

        _lastResponse = rawTlvData;
        for (Iterator iter = _listeners.iterator(); iter.hasNext();) {
            ((SwipeListener) iter.next()).onParseData(new SwipeEvent(this,
                    SwipeEvent.TYPE_PARSEDATA, rawTlvData));
        }
    }

    public String getMagPan() {
        // The getters below return the results of the last non-IC parse, or "" when that track or
        // PAN was not found.
        return _pan;
    }

    public String getTrack1Data() {
        return _track1;
    }

    public String getTrack2Data() {
        return _track2;
    }

    public String getTrack3Data() {
        return _track3;
    }

    public String getMagExpDate() {
        // Returns the four characters after the first '=' in track 2, or null when track 2 has no
        // '='. Example: "1234=2512101" gives "2512".
        String expDate = null;
        if (!_track2.equals("") && _track2 != null && _track2.contains("=")) {
            int start = _track2.indexOf("=") + 1;
            expDate = _track2.substring(start, start + 4);
        }
        return expDate;
    }

    /**
     * 清除已保存的环境状态
     */
    public void clearEnvironment() {
        // Writes false for both flags to the preferences, commits, and clears them in memory, so
        // the next powerOn() runs test(). The audio parameters themselves are kept.
        ReaderSettings settings = _env;
        SharedPreferences.Editor editor = settings.preferences.edit();
        editor.putBoolean("readable", false);
        editor.putBoolean("writable", false);
        editor.commit();
        settings.readable = false;
        settings.writable = false;
    }

    /**
     * 获取 IC卡序列号
     */
    public String getIcSeq() {
        return null;
    }

    /**
     * 获取 IC卡的主账号
     */
    public String getIcPan() {
        return null;
    }

    /**
     * 获取 IC卡的第二磁道数据
     */
    public String getICTrack2Data() {
        return null;
    }

    /**
     * 获取 IC卡的第一磁道数据
     */
    public String getICTrack1Data() {
        return null;
    }

    /**
     * 获取加密的二磁数据
     */
    public String getICEncryptedTrack2Data(PayCompany payCompany) {
        return null;
    }

    /**
     * 获取 IC卡的 55域
     */
    public String getIcField55() {
        return null;
    }

    /**
     * 获取 IC卡的有效期
     */
    public String getIcExpDate() {
        return null;
    }

    /**
     * 获取 IC卡的有效日期
     */
    public String getIcEffDate() {
        return null;
    }

    public String getTrackRandom() {
        return null;
    }

    /**
     * 获取加密的 IC卡的 55域
     */
    public String getICEncryptedField55(PayCompany payCompany) {
        return null;
    }

    /**
     * 设置数据是否联机
     */
    public void setOnlineGAC(boolean on) {
    }

    /**
     * 设置联机交易数据
     */
    public int setOnlineTransData(EMVResponse emvResponse) {
        return 0;
    }

    /**
     * 获取 PIN 块
     */
    public String getPINBlock() {
        return "";
    }

    /**
     * 获取随机数
     */
    public String getICRandom() {
        return null;
    }

    public void setAutoRead(boolean autoRead) {
    }

    /**
     * 添加 IC 事务监听
     * 
     * @param emvListener
     */
    public void addEMVListener(EMVListener emvListener) {
    }

    public int emvProcess(EMVParam emvParam) {
        return -1;
    }

    public void icOff() {
    }

    /**
     * 是否存在 IC 事务已经在执行
     */
    public boolean isRunning() {
        return false;
    }

    /**
     * 下载参数环境
     * 
     * @param downloadEnv
     */
    public void setDownloadEnvironment(boolean downloadEnv) {
    }

    /**
     * 是否下载参数
     */
    public boolean isDownloadEnvironment() {
        return false;
    }

    /**
     * 上传参数环境
     * 
     * @param uploadEnv
     */
    public void setUploadEnvironment(boolean uploadEnv) {
    }

    /**
     * 是否上传参数
     */
    public boolean isUploadEnvironment() {
        return false;
    }

    public void setReadable(boolean readable) {
        // Changes only the in-memory flag; it reaches storage through powerOff (when true) or
        // onDestroy.
        _env.readable = readable;
    }

    public void setWritable(boolean writable) {
        _env.writable = writable;
    }

    public int getPowerFrequency() {
        return _env.powerFrequency;
    }

    public int getPowerChannel() {
        return _env.powerChannel;
    }

    public short getDefaultCommandSignal() {
        return _env.defaultCommandSignal;
    }

    public short getOtherCommandSignal() {
        return _env.otherCommandSignal;
    }

    public int getSampleRate() {
        return _env.sampleRate;
    }

    public short getFilterSignal() {
        return _env.filterSignal;
    }

    /**
     * 获取读卡器的名称版本号
     */
    public String getReaderVersion() {
        // Also consulted by the private test sweep, which treats readers with one name prefix
        // differently.
        return _env.name;
    }

    public void setReaderVersion(String reader_version) {
        _env.name = reader_version;
    }

    public void writeCipherCode(final String cipherCode) {
        // Throws before anything else on a null or empty code. After that it acts only while
        // connected and powered with a command sender, which exists only when the session was
        // started with a command signal.
        checkCipherCode(cipherCode);
        if (isConnected() && isPowerOn() && _command != null) {
            // The sender thread starts lazily on the first write, followed by delay(), which waits
            // up to a second while the session stays up.
            if (!_command.running) {
                CommandSender sender = _command;
                if (!sender.running) {
                    sender.running = true;
                    sender.stopped = false;
                    new Thread(new CommandRunnable(sender)).start();
                }
                delay();
            }

            // Sending this particular command switches the handler into IC mode before the command
            // goes out.
            if ((this.getMode() != SwipeHandler.MODE_IC_CARD)
                    && CommandCodes.command03070000.equalsIgnoreCase(cipherCode.trim())) {
                this.setMode(SwipeHandler.MODE_IC_CARD);
            }
            // Checked again because the session may have gone down during delay(); the code is
            // sent trimmed.
            if (isConnected() && isPowerOn() && _command != null) {
                _command.send(cipherCode.trim());
            }
        }
    }

    /**
     * 发送 cipherCode
     * 
     * @param cipherCode
     */
    public String getDataWithCipherCode(final String cipherCode) {
        // Starts from the previous reply, so a retry count below 0, which skips the loop, returns
        // that old reply unchanged.
        String ret = _lastResponse;
        // Each attempt clears _lastResponse, sends the code, and polls every 20 ms for up to
        // timeout seconds. A reply not starting with any of the three listed prefixes ends the
        // loop; otherwise the last reply, possibly null, is kept and the next attempt begins.
        // Example: the defaults give at most two attempts of 5 s each.
        for (int i = _retryCount + 1; i > 0; i--) {
            if (isPowerOn()) {
                int j = 0;
                _lastResponse = null;
                this.writeCipherCode(cipherCode);
                while (_lastResponse == null && cipherCode != null && j < (_timeout * 1000)) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                    }
                    j = j + 20;
                }
                if (_lastResponse != null
                        && !_lastResponse.startsWith(CommandCodes.commandff3f)
                        && !_lastResponse.startsWith(CommandCodes.command333f)
                        && !_lastResponse.startsWith(CommandCodes.command323f)) {

                    ret = _lastResponse;
                    break;
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                }
                ret = _lastResponse;
            } else {
                // Once the power is off, null is returned at once without further attempts.
                ret = null;
                break;
            }
        }
        return ret;
    }

    private void checkCipherCode(final String cipherCode) {
        if ((cipherCode == null) || ("".equals(cipherCode))) {
            throw new IllegalArgumentException("The cipher code must be not null.");
        }
    }

    /**
     * 测试音频跳线直插读卡器
     */
    public boolean testDevice() {
        return this.test();
    }

    /**
     * 检测音频跳线直插读卡器<br />
     * 遍历查找通道
     */
    public boolean quickTest() {
        // Tries each channel with only the first power frequency and the first sample rate, no
        // command signal and a noise threshold of 600, waiting up to 1 s for the reader to become
        // readable. It returns true on the first channel that works, leaving that channel in _env.
        // It stops each probe with off(), so nothing is saved and the cancel flag is not set.
        boolean result = false;
        if (!(this.isConnected())) {
            return result;
        }
        // 已启动时先关闭设备
        if (isPowerOn()) {
            powerOff();
        }
        _cancelFlag = false;
        this.setReadable(false);
        this.setWritable(false);

        int[] sampleRates = EnvTesterFactory.getEnvTester().getSampleRates();
        int[] powerHertzs = EnvTesterFactory.getEnvTester().getPowerHertzs();
        int[] channels = EnvTesterFactory.getEnvTester().getChannels();

        for (int c = 0; c < channels.length; c++) {

            this.powerOn(powerHertzs[0], channels[c], false, // 是否使用命令信号
                    (short) 0, // 默认命令信号
                    (short) 0, // 其它命令信号
                    sampleRates[0], // 采样率
                    (short) 600); // 噪音门限
            this.delayReadable();
            this.off();
            if (this.isReadable()) {
                return true;
            }
        }
        return result;
    }

    public boolean test() {
        // Tries four sources in turn. First come parameters downloaded for this exact model, which
        // must prove writable. Next is the built-in table entry, which is accepted without a
        // reply. Then comes a full sweep of probe options, and last are fixed parameters for a few
        // manufacturers and models. Every success after the first source reports through
        // commitServer when uploading is on.
        if (!(this.isConnected())) {
            return false;
        }
        // 已启动时先关闭设备
        if (isPowerOn()) {
            powerOff();
        }
        String manufacturer = DeviceUtils.getManufacturer();
        String model = DeviceUtils.getModel();
        String envs = _app.downloadServer();
        if (envs != null && !envs.equals("")) {
            Log.e(TAG, "envs:" + envs);
            // The downloaded JSON is used only when its model matches this device's model,
            // ignoring case; otherwise the code moves on to the table.
            EnvPojo env = (EnvPojo) JsonUtil.parse(envs, EnvPojo.class);
            if (env != null) {
                if (model.equalsIgnoreCase(env.getModel())) {
                    this.setReadable(false);
                    this.setWritable(false);
                    _env.powerFrequency = env.getPowerFreq();
                    _env.powerChannel = env.getChannel();
                    _env.defaultCommandSignal = (short) env.getDefaultSignal();
                    _env.otherCommandSignal = (short) env.getOtherSignal();
                    _env.sampleRate = env.getSampleRate();
                    _env.filterSignal = 600;
                    // Uses the five-argument overload, so downloaded signals that are equal start
                    // the reader without commands, and the writability check below cannot succeed.
                    this.powerOn(_env.powerFrequency, _env.powerChannel, _env.defaultCommandSignal,
                            _env.otherCommandSignal, _env.sampleRate);
                    this.delay();
                    if (!this.isWritable() && this.isConnected()) {
                        // The test command is sent only if the reader is not already writable,
                        // followed by a wait of up to 2 s for writability.
                        this.writeCipherCode(CommandCodes.command1102 + " "
                                + "aa aa aa aa bb bb bb bb cc cc cc cc dd dd dd dd".trim());
                        this.delayWritable();
                    }
                    if (this.isWritable()) {
                        // Both flags are set before powerOff so that powerOff saves these
                        // parameters as readable.
                        this.setReadable(true);
                        this.setWritable(true);
                        this.powerOff();
                        return true;
                    } else {
                        this.powerOff();
                    }
                }
            }
        }
        EnvBeans bean = EnvParameters.getParameters(manufacturer, model);
        // The table entry is trusted: both flags are set first, so powerOn() skips its own test,
        // runs for up to a second, and powerOff then saves the entry.
        if (bean.isExist()) {
            _env.powerFrequency = bean.getPower();
            _env.powerChannel = bean.getChannel();
            _env.defaultCommandSignal = bean.getDefaultSingal();
            _env.otherCommandSignal = bean.getOtherSingal();
            _env.sampleRate = bean.getSampleRate();
            _env.filterSignal = 600;
            this.setReadable(true);
            this.setWritable(true);
            this.powerOn();
            this.delay();
            this.powerOff();
            if (this.isUpload()) {
                _app.commitServer(1);
            }
            return true;
        }

        int[] sampleRates = null;
        int[] powerHertzs = null;
        int[] channels = null;
        try {
            _cancelFlag = false;
            sampleRates = EnvTesterFactory.getEnvTester().getSampleRates();
            powerHertzs = EnvTesterFactory.getEnvTester().getPowerHertzs();
            channels = EnvTesterFactory.getEnvTester().getChannels();
            delay();
            // Sample rate is the outer loop, then power frequency, then channel. Example: 3 rates,
            // 2 frequencies and 2 channels give up to 12 probes, or 8 in high-speed mode, which
            // skips the first rate. A disconnect clears both flags and returns false; an exception
            // abandons the sweep and moves on to the fallbacks.
            for (int r = 0; r < sampleRates.length; r++) {
                if (_highSpeed && r == 0) {
                    continue;
                }
                for (int p = 0; p < powerHertzs.length; p++) {
                    for (int c = 0; c < channels.length; c++) {
                        if (this.isConnected() == false) {
                            this.setReadable(false);
                            this.setWritable(false);
                            return false;
                        }
                        if (test(powerHertzs[p], channels[c], sampleRates[r],
                                (short) 600)) {
                            if (this.isUpload()) {
                                _app.commitServer(1);
                            }
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        // 酷派(Coolpad)和宇龙(yulong)
        // 取环境的第一个测试选项(依赖 EnvTesterFactory.getEnvTester())
        if ("coolpad".equalsIgnoreCase(manufacturer)
                || "yulong".equalsIgnoreCase(manufacturer)
                || model.toLowerCase().indexOf("coolpad") >= 0
                || model.toLowerCase().indexOf("yulong") >= 0) {
            EnvTester tester = EnvTesterFactory.getEnvTester();
            _env.powerFrequency = tester.getPowerHertzs()[0];
            _env.powerChannel = tester.getChannels()[0];
            short[][] signals = tester.getSignals();
            _env.defaultCommandSignal = signals[0][0];
            _env.otherCommandSignal = signals[0][1];
            _env.sampleRate = tester.getSampleRates()[0];
            this.setReadable(true);
            this.setWritable(true);
            if (this.isUpload()) {
                _app.commitServer(1);
            }
            return true;
        }
        if ("unknown".equalsIgnoreCase(manufacturer)) {
            // 个别机型使用固定参数
            if (("B710").equalsIgnoreCase(model) || ("M707-W").equalsIgnoreCase(model)) {
                _env.powerFrequency = 8000;
                _env.powerChannel = AudioUtils.CHANNEL_RIGHT;
                _env.defaultCommandSignal = 32767;
                _env.otherCommandSignal = -32768;
                _env.sampleRate = 8000;
                this.setReadable(true);
                this.setWritable(true);
                if (this.isUpload()) {
                    _app.commitServer(1);
                }
                return true;
            }
        } else if ("huawei".equalsIgnoreCase(manufacturer)) {
            // 华为 Y221 使用固定参数
            if (model.toUpperCase().indexOf("Y221") >= 0) {
                _env.powerFrequency = 8000;
                _env.powerChannel = AudioUtils.CHANNEL_LEFT;
                _env.defaultCommandSignal = 0;
                _env.otherCommandSignal = 32767;
                _env.sampleRate = 22050;
                this.setReadable(true);
                this.setWritable(true);

                if (this.isUpload()) {
                    _app.commitServer(1);
                }
                return true;
            }
        }
        return false;
    }

    private boolean test(final int powerHz, final int channel, final int sampleRate,
            final short filterSignal) {
        // Probes one combination. It first listens without commands for up to 1 s. If that is not
        // readable, it powers up again with the first signal pair, waits, and if still not
        // readable sends a wake command and waits up to 2 s; it gives up if still not readable.
        // Readonly plus readable succeeds at once. Otherwise it tries each signal pair with the
        // test command sent up to twice.
        if (!(this.isConnected()) || _cancelFlag) {
            return false;
        }
        short[][] signals = EnvTesterFactory.getEnvTester().getSignals();
        this.setReadable(false);
        this.setWritable(false);

        this.powerOn(powerHz, channel, false, // 是否使用命令信号
                (short) 0, // 默认命令信号
                (short) 0, // 其它命令信号
                sampleRate, // 采样率
                filterSignal);
        this.delayReadable();
        this.off();
        // Called right after off(), so the power check in delay() ends the wait at once.
        this.delay();
        if ((!this.isReadable()) && this.isConnected()) {
            if (!_cancelFlag) {
                this.powerOn(powerHz, channel, true, // 是否使用命令信号
                        signals[0][0], // 默认命令信号
                        signals[0][1], // 其它命令信号
                        sampleRate, // 采样率
                        filterSignal);
                this.delayReadable();
                if ((!this.isReadable()) && this.isConnected()) {
                    this.writeCipherCode(CommandCodes.command0104);
                    this.delayWritable();
                }
                this.off();
            }
            if (this.isReadable() == false) {
                return false;
            }
        }
        if (this.isReadonly() && this.isReadable()) {
            return true;
        }
        for (int i = 0; i < signals.length; i++) {
            short[] signal = signals[i];
            if (!(this.isConnected()) || _cancelFlag) {
                return false;
            }
            this.powerOn(powerHz, channel, true, // 是否使用命令信号
                    signal[0], // 默认命令信号
                    signal[1], // 其它命令信号
                    sampleRate, // 采样率
                    filterSignal);
            this.writeCipherCode(CommandCodes.command1102 + " "
                    + "aa aa aa aa bb bb bb bb cc cc cc cc dd dd dd dd".trim());
            this.delayWritable();
            if ((!this.isWritable()) && this.isConnected() && !_cancelFlag) {
                this.writeCipherCode(CommandCodes.command1102 + " "
                        + "aa aa aa aa bb bb bb bb cc cc cc cc dd dd dd dd".trim());
                this.delayWritable();
            }
            this.off();
            // htc 上的 iMixPay 读卡器：首组信号后跳过第二组信号
            if (DeviceUtils.getManufacturer().equalsIgnoreCase("htc") && this.getReaderVersion() != null
                    && this.getReaderVersion().startsWith("iMixPay")) {
                // After the first pair, its writable result is discarded and i is advanced, so
                // together with the loop increment the next pair tried is index 2.
                if (i == 0) {
                    this.setWritable(false);
                    i = i + 1;
                    continue;
                }
            }
            // Succeeds as soon as a pair leaves the reader both readable and writable; after the
            // loop, either flag alone counts as success.
            if (this.isWritable() && this.isReadable()) {
                return true;
            }
        }
        if (this.isWritable() || this.isReadable()) {
            return true;
        } else {
            return false;
        }
    }

    private void delay() {
        // Spins for up to 1000 ms, ending at once when the session is unpowered or disconnected.
        long time0 = System.currentTimeMillis();
        // 耗电
        while (this.isConnected()
                && this.isPowerOn()
                && System.currentTimeMillis() - time0 < 1000L) {
        }
    }

    private void delayReadable() {
        // Spins for up to 1000 ms and ends early on readability, disconnect, power-off or cancel.
        long time = System.currentTimeMillis();
        // 耗电
        while (!this.isReadable() && this.isConnected() && this.isPowerOn() && !_cancelFlag) {
            if ((System.currentTimeMillis() - time) >= 1000L) {
                break;
            }
        }
    }

    private void delayWritable() {
        // Same as delayReadable, but waits for writability and allows up to 2000 ms.
        long time = System.currentTimeMillis();
        // 耗电
        while (!this.isWritable() && this.isConnected() && this.isPowerOn() && !_cancelFlag) {
            if ((System.currentTimeMillis() - time) >= 2000L) {
                break;
            }
        }
    }

    public void onDestroy() {
        // Power is cut first so the worker threads stop before AudioUtils releases its resources;
        // unlike powerOff, this saves the settings whether or not they are readable.
        this.powerOff();
        AudioUtils.release(_context);
        _env.save();
        _context.unregisterReceiver(_receiver);
    }

}
