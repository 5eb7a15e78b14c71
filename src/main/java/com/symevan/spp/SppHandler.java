/*
 * Turns a Bluetooth serial link to a card reader into card, PIN pad and EMV events, and sends hex
 * commands with an XOR checksum. connect opens the socket and starts reader, writer and watcher
 * threads. Incoming hex frames go through onParseData, which either fires card or PIN pad events
 * to the SppListener list or passes the frame to checkValueForMag. checkValueForMag picks a parser
 * by the frame's suffix and fills the shared track, PAN, service code and expiry fields, which the
 * getters read. getDataWithCipherCode sends a command and polls lastResponse, which onParseData
 * sets, until a reply arrives or the timeout ends.
 */
package com.symevan.spp;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import com.symevan.CommandCodes;
import com.symevan.ConnectionWatcher;
import com.symevan.EmvSwipeControllerListener;
import com.symevan.ErrMsg;
import com.symevan.Settings;
import com.symevan.emv.EMVHandler;
import com.symevan.enums.CardDetected;
import com.symevan.enums.PinPadEvent;
import com.symevan.tlv.Tlv;
import com.symevan.tlv.TlvUtils;
import com.symevan.utils.MessageDigestUtils;
import com.symevan.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Holds the card data parsed from the latest frame in instance fields, so each getter returns
 * values from the last frame that set them, not from a particular request.
 */
public final class SppHandler extends EMVHandler {
    private static final String TAG = "BluetoothHandler";
    /**
     * Service record UUID passed to createInsecureRfcommSocketToServiceRecord in connect.
     */
    private static final UUID CUSTOM_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Sixteen hex digits; the triple-DES decode calls pass this same literal written twice in a
     * row as their key.
     */
    private final static String TRK_DEFAULT = "010031ff553faa78";
    /**
     * Raw list whose elements are cast to SppListener on every notify; ArrayList allows
     * duplicates, so a listener added twice is called twice.
     */
    private List listeners = new ArrayList();
    /**
     * Extra attempts beyond the first in getDataWithCipherCode; 0 means one send, 2 means up to
     * three.
     */
    private int retryCount = 0;
    /**
     * Wait per attempt in seconds; getDataWithCipherCode turns it into milliseconds, so 3 allows
     * up to 3000 ms of 5 ms polls.
     */
    private int timeout = 3;//seconds
    /**
     * Latest frame that was not a card or PIN pad event; set by onParseData on the reading side
     * and cleared and polled by getDataWithCipherCode.
     */
    private String lastResponse = null;
    private BluetoothSocket socket;
    private SerialReader reader;
    private SerialWriter writer;
    /**
     * Changed only by onConnected and onDisconnected; connect does not set it, so isConnected
     * stays false until onConnected is called.
     */
    private boolean connected = false;
    /**
     * Gets EMV results from IC frames; while it is null, IC frames are dropped without parsing.
     */
    private EmvSwipeControllerListener mEmvSwipeListener;

    private String _pan = "";
    private String _pin = "";
    private String _track1 = "";
    private String _track2 = "";
    private String _track3 = "";
    private String _exp = "";
    /**
     * Suffixes that checkValueForMag matches with endsWith to pick a parser; the hex before the
     * suffix is the payload.
     */
    private String _magP = "3f4d414750";
    private String _magD = "3f4d414744";
    private String _magE = "3f4d414745";
    private String _magF = "3f4d414746";
    private String _ic55field = "3f49433535";
    private String _magH = "3f4d414748";
    private String _magI = "3f4d414749";
    private String _pinK = "3f50494e4b";

    /**
     * Set only by the frame type that carries a random prefix, and not cleared when other frames
     * arrive.
     */
    private String _trackRandom = "";
    private String _serviceCode = "";
    private boolean _debug = false;


    public SppHandler(Context _parentContext) {
        super(_parentContext);
    }

    /**
     * Listeners are called in the order they were added, for every card, PIN pad, data, error and
     * connection event.
     */
    public final void addSppListener(SppListener bl) {
        listeners.add(bl);
    }

    public final void removeSppListener(SppListener bl) {
        listeners.remove(bl);
    }

    @Override
    public final int getRetryCount() {
        return retryCount;
    }

    @Override
    public final void setRetryCount(int count) {
        retryCount = count;
    }

    public final void setEmvSwipeListener(EmvSwipeControllerListener listener) {
        this.mEmvSwipeListener = listener;
    }

    @Override
    public final int getTimeout() {
        return timeout;
    }

    @Override
    public final void setTimeout(int time) {
        timeout = time;
    }

    @Override
    public final boolean isDebug() {
        return _debug;
    }

    @Override
    public final void setDebug(boolean mode) {
        this._debug = mode;
    }

    @SuppressLint("NewApi")
    public final synchronized boolean connect(BluetoothDevice bluetoothDevice) {
        try {
            socket = bluetoothDevice.createInsecureRfcommSocketToServiceRecord(CUSTOM_UUID);
        } catch (Exception e) {
            Log.e(TAG, "CreateRfcommSocket failed!", e);
            return false;
        }
        try {
            socket.connect();
        } catch (IOException e) {
            Log.e(TAG, "Connection failed" , e);
            return false;
        }
        try {
            reader = new SerialReader(this, socket.getInputStream());
            reader.start();

            writer = new SerialWriter(this, socket.getOutputStream());
            writer.start();

            // The watcher gets this handler and runs on its own thread, which connect does not
            // keep.
            Thread watcher = new Thread(new ConnectionWatcher(this));
            watcher.start();
            return true;
        } catch (IOException e) {
            throw new IllegalArgumentException("Connection Failed!", e);
        }
    }

    @Override
    public final boolean isConnected() {
        return this.connected;
    }

    /**
     * Clears the flag before notifying, so listeners that check isConnected during onDisconnect
     * see false.
     */
    private void onDisconnected() {
        this.connected = false;
        for (Iterator iterator = this.listeners.iterator(); iterator.hasNext(); ) {
            ((SppListener) iterator.next()).onDisconnect();
        }
    }

    /**
     * Guarded so repeated calls notify listeners only once per connection; onDisconnected resets
     * the flag.
     */
    public final void onConnected() {
        if (this.connected) {
            return;
        }
        this.connected = true;
        for (Iterator iterator = this.listeners.iterator(); iterator.hasNext(); ) {
            ((SppListener) iterator.next()).onConnected();
        }
    }

    @Override
    public final boolean isPowerOn() {
        // No separate power state is kept; the device counts as powered exactly while connected.
        return isConnected();
    }

    @Override
    public final void onParseData(String paramString) {
        if ((paramString != null) && ((paramString
                .startsWith(CommandCodes.command363f)) || (paramString
                .startsWith(CommandCodes.command373f)) || (paramString
                .startsWith(CommandCodes.command343f)))) {
            if ((paramString.startsWith(CommandCodes.command363f)) || (paramString
                    .startsWith(CommandCodes.command343f))) {
                onCardDected(CardDetected.INSERTED);
            } else {
                if (isRunning()) {
                    cancel();
                }
                onCardDected(CardDetected.REMOVED);
            }


        } else if ((paramString != null) && (paramString.equals("23fb23"))) {
            onPadDected(PinPadEvent.EXIT);


        } else if ((paramString != null) && (paramString.equals("23fe23"))) {
            onPadDected(PinPadEvent.CANCEL);


        } else if ((paramString != null) && (paramString.equals("23fd23"))) {
            onPadDected(PinPadEvent.MAX);


        } else if ((paramString != null) && (paramString.length() == 6) && (paramString
                .startsWith("23")) && (paramString.endsWith("23"))) {
            // Any six-character frame that starts and ends with "23" and is not one of the three
            // codes above counts as a key press.
            onPadDected(PinPadEvent.KEY);


        } else {
            // Parsing runs before lastResponse is set and before listeners get the frame, so
            // getters already hold the new card data when onParseData reaches listeners.
            checkValueForMag(paramString);


            // Stores the frame with its spaces, while listeners get the spaces removed.
            this.lastResponse = paramString;
            for (Iterator iterator = this.listeners.iterator(); iterator.hasNext(); ) {
                ((SppListener) iterator.next()).onParseData(paramString.replaceAll(" ", ""));
            }
        }
    }

    @Override
    public final void onExceptionData(ErrMsg paramErrMsg) {
        for (Iterator iterator = this.listeners.iterator(); iterator.hasNext(); ) {
            ((SppListener) iterator.next()).onErrMsg(paramErrMsg);
        }
    }

    @Override
    public final void writeCipherCode(String paramString) {
        if ((!isConnected()) || (this.writer == null)) {
            return;
        }
        paramString = paramString.replaceAll(" ", "");
        int j = paramString.length();
        int i = 0;
        String str;
        // Each pass reads one byte as two hex digits; an odd-length payload makes substring throw
        // on the last pass.
        for (int k = 0; ; k += 2) {
            if (k >= j) {
                str = Integer.toHexString(i);
                // A checksum below 0x10 gives one hex digit, so a "0" is added in front: "0102"
                // gives 0x03, which is sent as "03".
                if (str.length() != 1) {
                    break;
                }
                this.writer.send("02" + paramString + "0" + str);
                return;
            }
            if (k == 0) {
                i = Integer.parseInt(paramString.substring(k, k + 2), 16);
            } else {
                i ^= Integer.parseInt(paramString.substring(k, k + 2), 16);
            }
        }
        this.writer.send("02" + paramString + str);
    }

    /**
     * Returns the first reply that is not one of the three retry codes. If every attempt times out
     * or gets a retry code, it returns whatever the last attempt left, which is null on a timeout.
     * It returns null at once if the link drops.
     */
    @Override
    public final String getDataWithCipherCode(String paramString) {
        for (int j = 1 + this.retryCount; j > 0; j--) {
            if (!isConnected()) {
                return null;
            }
            try {
                Thread.sleep(10L);
            } catch (InterruptedException localInterruptedException1) {
            }
            // Cleared before sending so a reply to an earlier command is not taken as this
            // command's answer.
            this.lastResponse = null;
            writeCipherCode(paramString);
            int i = 0;
            // The counter goes up by the 5 ms sleep, not by real time, so the real wait can be
            // longer than timeout seconds.
            while ((this.lastResponse == null) && (i < 1000 * this.timeout)) {
                try {
                    Thread.sleep(5L);
                } catch (InterruptedException localInterruptedException2) {
                }
                i += 5;
            }
            // These three codes make the loop send again while attempts remain.
            if ((this.lastResponse != null) && (!this.lastResponse
                    .equalsIgnoreCase(CommandCodes.commandff3f)) && (!this.lastResponse
                    .equalsIgnoreCase(CommandCodes.command333f)) && (!this.lastResponse
                    .equalsIgnoreCase(CommandCodes.command323f))) {
                return this.lastResponse;
            }
        }
        return this.lastResponse;
    }

    /**
     * Each stop and the socket close are wrapped separately, so a failure in one does not skip the
     * rest. The fields are nulled so writeCipherCode stops sending.
     */
    public final synchronized void close() {
        try {
            if (this.reader != null) {
                this.reader.stop();
            }
        } catch (Exception localException1) {

        }
        this.reader = null;
        try {
            if (this.writer != null) {
                this.writer.stop();
            }
        } catch (Exception localException2) {

        }
        this.writer = null;
        try {
            if (this.socket != null) {
                this.socket.close();
            }
        } catch (Exception localException) {

        }
        this.socket = null;

        // Listeners get onDisconnect even if the link never reached the connected state.
        onDisconnected();
    }

    @Override
    public final void onDestroy() {
        close();
    }

    /**
     * Clears track, PAN, PIN and service code before parsing, so a frame that matches no suffix
     * leaves them empty. _exp and _trackRandom are not cleared here and keep earlier values until
     * a branch sets them. Any parse error is reported to listeners as ERR_1012 with the frame and
     * the exception message.
     */
    private void checkValueForMag(String paramString) {
        try {
            int i;
            int j;
            int k;
            if (paramString != null) {
                paramString = paramString.replaceAll(" ", "");

                this._track1 = "";
                this._track2 = "";
                this._track3 = "";
                this._pan = "";
                this._pin = "";
                this._serviceCode = "";
            } else {
                return;
            }
            // Plain track data: the whole frame is turned from hex to ASCII text. For example
            // "%B1234^NAME^2512?;1234=2512?" gives track1 "B1234^NAME^2512", PAN "1234" and track2
            // "1234=2512".
            if (paramString.endsWith(this._magP)) {
                String str = StringUtils.covertHexToASCII(paramString);

                j = str.indexOf("B");
                if (j >= 0) {
                    i = str.indexOf("?");
                    k = str.indexOf("^");
                    this._track1 = str.substring(j, i);
                    this._pan = str.substring(j + 1, k);
                }
                i = str.indexOf(";");
                // A ";" that begins ";99" marks track 3, so track 2 is read only when the first
                // ";" is a different one.
                j = str.indexOf(";99");
                if ((i >= 0) && (i != j)) {
                    k = str.indexOf("?", i);
                    this._track2 = str.substring(i + 1, k);
                    // The PAN comes from track 2, up to "=", only when track 1 gave none.
                    if (this._pan.equals("")) {
                        this._pan = str.substring(i + 1, str.indexOf("="));
                    }
                }
                if (j >= 0) {
                    this._track3 = str.substring(j + 1, str.lastIndexOf("?"));
                }
                onCardDected(CardDetected.SWIPED);

            } else if (paramString.endsWith(this._magD)) {
                // Same layout as the plain branch, but the payload before the suffix is triple-DES
                // decoded first.
                paramString = paramString.substring(0, paramString.indexOf(this._magD));
                paramString = MessageDigestUtils
                        .decodeTripleDES(paramString, "010031ff553faa78" + "010031ff553faa78");
                String str = StringUtils.covertHexToASCII(paramString);


                j = str.indexOf("B");
                if (j >= 0) {
                    i = str.indexOf("?");
                    k = str.indexOf("^");
                    this._track1 = str.substring(j, i);
                    this._pan = str.substring(j + 1, k);
                }
                i = str.indexOf(";");
                j = str.indexOf(";99");
                if ((i >= 0) && (i != j)) {

                    k = str.indexOf("?", i);
                    this._track2 = str.substring(i + 1, k);
                    if (this._pan.equals("")) {
                        int m = str.indexOf("=");
                        this._pan = str.substring(i + 1, m);
                        // Skips "=" and the four expiry digits to take three service-code
                        // characters: for "1234=2512201" the index of "=" is 4, so substring(9,
                        // 12) gives "201".
                        this._serviceCode = str.substring(m + 5, m + 8);
                    }
                }
                if (j >= 0) {
                    this._track3 = str.substring(j + 1, str.lastIndexOf("?"));
                }
                // A service code starting with "2" or "6" fires ICCHIP, and SWIPED still follows
                // here because this branch does not return.
                if ((this._serviceCode != null) && ((this._serviceCode.startsWith("2")) || (this._serviceCode.startsWith("6")))) {
                    onCardDected(CardDetected.ICCHIP);
                }
                onCardDected(CardDetected.SWIPED);


                lastResponse = paramString;

            } else if (paramString.endsWith(this._magE)) {
                // Binary layout: a track2 length in digits, its packed digits, a track3 length and
                // digits, then a card-number length byte followed by its bytes.
                String str = paramString.substring(0, paramString.indexOf(_magE));
                // Puts a space after every two hex digits so split gives one token per byte:
                // "0A1B" becomes ["0A", "1B"].
                str = str.replaceAll("..", "$0 ");
                StringBuffer localStringBuffer = new StringBuffer();
                String[] arrayOfString = str.trim().split(" ");
                int m = Integer.parseInt(arrayOfString[0], 16);
                int n;
                i = 0;
                // Digits are packed two per byte, so an odd length reads one extra byte and drops
                // the last nibble. For length 37, 19 bytes (38 digits) are read and cut to 37, and
                // i ends at 19 bytes consumed.
                if (m > 0) {
                    if (m % 2 == 0) {
                        j = 1;
                        while (true) {
                            if (j > m / 2) {
                                _track2 = localStringBuffer.toString();
                                i = m / 2;
                                break;
                            }
                            localStringBuffer.append(arrayOfString[j]);
                            j += 1;
                        }
                    } else {
                        j = 1;
                        while (true) {
                            if (j > (m + 1) / 2) {
                                _track2 = localStringBuffer.toString().substring(0, localStringBuffer.toString().length() - 1);
                                i = m / 2 + 1;
                                break;
                            }
                            localStringBuffer.append(arrayOfString[j]);
                            j += 1;
                        }
                    }
                }
                localStringBuffer.setLength(0);

                // The track3 length byte follows the i track2 bytes; with no track2, i stays 0 and
                // the length is token 1.
                m = Integer.parseInt(arrayOfString[(i + 1)], 16);
                n = i + 1;
                j = 0;
                i = 1;

                if (m > 0) {
                    if (m % 2 == 0) {
                        while (i <= m / 2) {
                            localStringBuffer.append(arrayOfString[(n + i)]);
                            i += 1;
                        }
                        this._track3 = localStringBuffer.toString();
                    } else {
                        while (i <= (1 + m) / 2) {
                            localStringBuffer.append(arrayOfString[(n + i)]);
                            i += 1;
                        }
                        this._track3 = localStringBuffer.toString().substring(0, -1 + localStringBuffer.toString().length());
                    }
                }
                localStringBuffer.setLength(0);
                // Moves past the track3 bytes to the card-number length byte; for an even m, (m +
                // 1) / 2 equals m / 2 in integer division.
                n = (m + 1) / 2 + n + 1;
                m = Integer.parseInt(arrayOfString[n], 16);

                // The top bits of the length byte mark an XOR-masked card number
                if ((m & 0xc0) == 192) {
                    // The low six bits give the byte count: 0xD0 gives 16, and each byte is XORed
                    // with 0x5A to get its character.
                    m &= 63;
                    i = j;
                    while (i < m) {
                        localStringBuffer.append((char) (Integer.parseInt(arrayOfString[(n + 1 + i)], 16) ^ 0x5A));
                        i += 1;
                    }
                    // The three bytes after the card number are turned from hex to ASCII to form
                    // the service code. A leading "2" or "6" fires ICCHIP and returns without
                    // setting _pan or firing SWIPED.
                    n += m + 1;
                    j = n + 1;
                    this._serviceCode = (
                            StringUtils.covertHexToASCII(arrayOfString[n]) + StringUtils.covertHexToASCII(
                                    arrayOfString[j]) + StringUtils.covertHexToASCII(
                                    arrayOfString[(j + 1)]));
                    if ((this._serviceCode.startsWith("2")) || (this._serviceCode.startsWith("6"))) {
                        onCardDected(CardDetected.ICCHIP);
                        return;
                    }
                } else if ((m & 0x80) > 0) {
                    // Only the top bit is set here, so seven bits give the length and the bytes
                    // are still XORed; no service code is read.
                    m &= 127;
                    i = j;
                    while (i < m) {
                        localStringBuffer.append((char) (Integer.parseInt(arrayOfString[(n + 1 + i)], 16) ^ 0x5A));
                        i += 1;
                    }
                } else if (m > 0) {
                    // No flag bits: the bytes are plain character codes, and a length of 0 leaves
                    // the PAN empty.
                    i = j;
                    while (i < m) {
                        localStringBuffer.append((char) Integer.parseInt(arrayOfString[(n + 1 + i)], 16));
                        i += 1;
                    }
                }
                this._pan = localStringBuffer.toString();
                onCardDected(CardDetected.SWIPED);

            } else if (paramString.endsWith(this._magF)) {
                // Variant whose length fields are read with Integer.valueOf, as decimal text, not
                // as hex.
                String str = paramString.substring(0, paramString.indexOf(_magF));
                str = str.replaceAll("..", "$0 ");
                StringBuffer localStringBuffer = new StringBuffer();
                String[] arrayOfString = str.trim().split(" ");
                // Track 2 is kept only for an even length, and the copy starts at token 0, so it
                // includes the length byte.
                j = Integer.valueOf(arrayOfString[0]);
                i = 1;
                if (j > 0) {
                    if (j % 2 == 0) {
                        for (i = 0; i <= j; i++) {
                            localStringBuffer.append(arrayOfString[i]);
                        }
                        this._track2 = localStringBuffer.toString();
                    }
                    i = j + 1;
                }
                localStringBuffer.setLength(0);
                // The track3 length spans two tokens read as hundreds and units, so "01" "04"
                // gives 104.
                j = Integer.valueOf(arrayOfString[i]).intValue() * 100;
                j += Integer.valueOf(arrayOfString[(i + 1)]).intValue();
                if (j > 0) {
                    if (j % 2 == 0) {
                        for (k = 0; k <= j + 1; k++) {
                            localStringBuffer.append(arrayOfString[(i + k)]);
                        }
                        this._track3 = localStringBuffer.toString();
                    }
                    // k points at the card-number length byte, which is read as hex, unlike the
                    // lengths above.
                    k = i + j + 2;
                } else {
                    k = i + 2;
                }
                localStringBuffer.setLength(0);
                j = Integer.parseInt(arrayOfString[k], 16);
                i = j;
                // The top bits of the length byte mark an XOR-masked card number
                if ((i & 0xc0) == 192) {
                    i &= 63;
                    j = 0;
                    while (j < i) {
                        localStringBuffer.append((char) (Integer.parseInt(arrayOfString[(k + 1 + j)], 16) ^ 0x5A));
                        j += 1;
                    }
                    k += i + 1;
                    this._serviceCode = (
                            StringUtils.covertHexToASCII(arrayOfString[k]) + StringUtils.covertHexToASCII(
                                    arrayOfString[(k + 1)]) + StringUtils.covertHexToASCII(arrayOfString[(k + 2)]));
                    if ((this._serviceCode.startsWith("2")) || (this._serviceCode.startsWith("6"))) {
                        onCardDected(CardDetected.ICCHIP);
                        return;
                    }
                    // After the masked card number and its three service-code bytes come an expiry
                    // length byte and that many character bytes.
                    j = Integer.parseInt(arrayOfString[(k + 3)], 16);
                    localStringBuffer.setLength(0);
                    i = 0;
                    while (i < j) {
                        localStringBuffer.append((char) Integer.parseInt(arrayOfString[(k + 4 + i)], 16));
                        i += 1;
                    }
                    this._exp = localStringBuffer.toString();
                } else if (i > 0) {
                    j = 0;
                    while (j < i) {
                        localStringBuffer.append((char) Integer.parseInt(arrayOfString[(k + 1 + j)], 16));
                        j += 1;
                    }
                }
                this._pan = localStringBuffer.toString();
                onCardDected(CardDetected.SWIPED);

            } else if (paramString.endsWith(this._ic55field)) {

                if (mEmvSwipeListener != null) {

                    // Drops the first byte (two hex digits) before decoding the rest with
                    // triple-DES.
                    paramString = paramString.substring(2, paramString.indexOf(_ic55field));
                    paramString = MessageDigestUtils.decodeTripleDES(paramString, "010031ff553faa78" + "010031ff553faa78");
                    // Upper-cased so the "9F26" prefix check and the tag lookups in getTLV match.
                    paramString = paramString.toUpperCase();

                    // Only a decoded payload that starts with tag 9F26 is accepted; any other
                    // content reports onEmvProcessFailed.
                    if (paramString.startsWith("9F26")) {

                        // tlvData is replaced here and read by getTLV and getIc55, so it must be
                        // set before getIc55 runs. Each card field callback fires only if its tag
                        // is present, and onEmvProcessFinished always comes last.
                        tlvData = TlvUtils.builderTlvList(paramString);
                        String content = getIc55();
                        mEmvSwipeListener.onReturnEmvCardDataResult(content);

                        Tlv tlv = getTLV("5F34");
                        if (tlv != null)
                            mEmvSwipeListener.onReturnEmvCardSeqNumber(tlv.getValue());
                        tlv = getTLV("5A");
                        if (tlv != null)
                            mEmvSwipeListener.onReturnEmvCardPAN(tlv.getValue());
                        tlv = getTLV("57");
                        if (tlv != null)
                            mEmvSwipeListener.onReturnEmvCardTrack2Data(tlv.getValue(), tlv.getLength());
                        tlv = getTLV("5F24");
                        if (tlv != null)
                            mEmvSwipeListener.onReturnEmvCardExpiryDate(tlv.getValue());
                        tlv = getTLV("5F30");
                        if(tlv != null)
                            mEmvSwipeListener.onReturnEmvCardServiceCode(tlv.getValue());

                        mEmvSwipeListener.onEmvProcessFinished();
                    } else {
                        mEmvSwipeListener.onEmvProcessFailed();
                    }
                }

            } else if (paramString.endsWith(this._magH)) {
                // Fixed-width hex layout: 16 digits of random data, 48 of track 2, then, for long
                // enough frames, 112 of track 3, followed by the card-number length byte.
                String str = paramString.substring(0, paramString.indexOf(_magH));
                String[] arrayOfString = str.replaceAll("..", "$0 ").trim().split(" ");
                StringBuffer localStringBuffer = new StringBuffer();
                // Offsets here count hex digits, while arrayOfString counts bytes, so j / 2 turns
                // a digit offset into a token index.
                this._trackRandom = str.substring(0, 16);
                this._track2 = str.substring(16, 64);
                // The length test uses the whole frame with its suffix, not str.
                if (paramString.length() >= 176) {
                    this._track3 = str.substring(64, 176);
                    j = 176;
                } else {
                    j = 64;
                }
                i = Integer.parseInt(str.substring(j, j + 2), 16);


                // Unlike the other binary branch, this is a plain comparison, so exactly 0xC0
                // falls to the next branch and its length becomes 0x40, which is 64.
                if (i > 0xc0) {
                    i = i & 0x3f;
                    k = 0;
                    while (k < i) {
                        localStringBuffer.append((char) (Integer.parseInt(arrayOfString[(j / 2 + 1 + k)], 16) ^ 0x5A));
                        k += 1;
                    }
                    // k is a digit offset just past the card number; halving it indexes the three
                    // service-code bytes.
                    k = i * 2 + j + 2;
                    this._serviceCode = (
                            StringUtils.covertHexToASCII(arrayOfString[(k / 2)]) + StringUtils.covertHexToASCII(
                                    arrayOfString[(k / 2 + 1)]) + StringUtils.covertHexToASCII(arrayOfString[(k / 2 + 2)]));
                    if ((this._serviceCode.startsWith("2")) || (this._serviceCode.startsWith("6"))) {
                        onCardDected(CardDetected.ICCHIP);
                        return;
                    }
                } else if (i > 0x80) {
                    i = i & 0x7f;
                    k = 0;
                    while (k < i) {
                        localStringBuffer.append((char) (Integer.parseInt(arrayOfString[(j / 2 + 1 + k)], 16) ^ 0x5A));
                        k += 1;
                    }
                } else if (i > 0) {
                    k = 0;
                    while (k < i) {
                        localStringBuffer.append((char) Integer.parseInt(arrayOfString[(j / 2 + 1 + k)], 16));
                        k += 1;
                    }
                }
                this._pan = localStringBuffer.toString();


                // Skips the length byte and the card-number digits. With i = 16 at j = 64, the
                // service code is digits 98 to 104, kept as raw hex here, which replaces any ASCII
                // value set above.
                j = 2 + (j + i * 2);
                this._serviceCode = str.substring(j, j + 6);
                j += 6;
                // The expiry length byte gives a count of bytes; its hex digits are cut out, then
                // each pair is turned back into a character.
                i = Integer.parseInt(str.substring(j, j + 2), 16);
                this._exp = str.substring(j + 2, j + 2 + i * 2);

                localStringBuffer.setLength(0);

                j = 0;
                while (true) {
                    if (j >= i) {
                        this._exp = localStringBuffer.toString();
                        onCardDected(CardDetected.SWIPED);
                        return;
                    }
                    localStringBuffer.append((char) Integer.parseInt(this._exp.substring(j * 2, j * 2 + 2), 16));
                    j += 1;
                }
            } else if (paramString.endsWith(this._magI)) {

                // Same layout as the previous branch without the 16-digit random prefix, so track
                // 2 starts at digit 0 and the optional track 3 runs from digit 48 to 160.
                String str = paramString
                        .substring(0, paramString.indexOf(_magI));
                String[] arrayOfString = str.replaceAll("..", "$0 ").trim().split(" ");
                StringBuffer localStringBuffer = new StringBuffer();
                this._track2 = str.substring(0, 48);
                if (paramString.length() >= 160) {
                    this._track3 = str.substring(48, 160);
                    j = 160;
                } else {
                    j = 48;
                }
                i = Integer.parseInt(str.substring(j, j + 2), 16);


                if (i > 0xc0) {
                    i = i & 0x3f;
                    k = 0;
                    while (k < i) {
                        localStringBuffer.append((char) (Integer.parseInt(arrayOfString[(j / 2 + 1 + k)], 16) ^ 0x5A));
                        k += 1;
                    }
                    k = i * 2 + j + 2;
                    this._serviceCode = (
                            StringUtils.covertHexToASCII(arrayOfString[(k / 2)]) + StringUtils.covertHexToASCII(
                                    arrayOfString[(k / 2 + 1)]) + StringUtils.covertHexToASCII(arrayOfString[(k / 2 + 2)]));
                    if ((this._serviceCode.startsWith("2")) || (this._serviceCode.startsWith("6"))) {
                        onCardDected(CardDetected.ICCHIP);
                        return;
                    }
                } else if (i > 0x80) {
                    i = i & 0x7f;
                    k = 0;
                    while (k < i) {
                        localStringBuffer.append((char) (Integer.parseInt(arrayOfString[(j / 2 + 1 + k)], 16) ^ 0x5A));
                        k += 1;
                    }
                } else if (i > 0) {
                    k = 0;
                    while (k < i) {
                        localStringBuffer.append((char) Integer.parseInt(arrayOfString[(j / 2 + 1 + k)], 16));
                        k += 1;
                    }
                }
                this._pan = localStringBuffer.toString();

                j = 2 + (j + i * 2);
                this._serviceCode = str.substring(j, j + 6);
                j += 6;
                i = Integer.parseInt(str.substring(j, j + 2), 16);
                this._exp = str.substring(j + 2, j + 2 + i * 2);

                localStringBuffer.setLength(0);

                j = 0;
                while (true) {
                    if (j >= i) {
                        this._exp = localStringBuffer.toString();
                        onCardDected(CardDetected.SWIPED);
                        return;
                    }
                    localStringBuffer.append((char) Integer.parseInt(this._exp.substring(j * 2, j * 2 + 2), 16));
                    j++;
                }
            } else if (paramString.endsWith(this._pinK)) {
                // Everything before the suffix is kept as the PIN block, and ENTER is fired once
                // it is stored.
                this._pin = paramString.substring(0, paramString.indexOf(_pinK));
                onPadDected(PinPadEvent.ENTER);
            }
        } catch (Exception localException) {
            // Index and number-format errors from short or bad frames end up here, so partial
            // field values from the failed parse can stay set.
            localException.printStackTrace();
            ErrMsg localErrMsg = new ErrMsg(ErrMsg.ERR_1012, paramString + ";" + localException.getMessage());
            onExceptionData(localErrMsg);
        }
    }

    @Override
    public final String getMagPan() {
        return this._pan;
    }

    @Override
    public final String getTrack1Data() {
        return this._track1;
    }

    @Override
    public final String getTrack2Data() {
        return this._track2;
    }

    @Override
    public final String getTrack3Data() {
        return this._track3;
    }

    @Override
    public final String getTrackRandom() {
        return this._trackRandom;
    }

    /**
     * Prefers an expiry parsed from a binary frame; otherwise it takes the four characters after
     * "=" in track 2, so "1234=2512101" gives "2512". Returns null when track 2 is empty or has no
     * "=".
     */
    @Override
    public final String getMagExpDate() {
        if (!this._exp.equals("")) {
            return this._exp;
        }
        if ((this._track2.equals("")) || (this._track2 == null) || (!this._track2.contains("="))) {
            return null;
        }
        int i = this._track2.indexOf("=") + 1;
        return this._track2.substring(i, i + 4);
    }

    /**
     * Fires card events to every listener on the caller's thread.
     */
    private void onCardDected(CardDetected paramCardDetected) {
        for (Iterator iterator = this.listeners.iterator(); iterator.hasNext(); ) {
            ((SppListener) iterator.next()).onCardDetected(paramCardDetected);
        }
    }

    private void onPadDected(PinPadEvent paramPinPadEvent) {
        for (Iterator iterator = this.listeners.iterator(); iterator.hasNext(); ) {
            ((SppListener) iterator.next()).onPinPad(paramPinPadEvent);
        }
    }

    public final String getTrackServiceCode() {
        return _serviceCode;
    }

    @Override
    public final String getPINBlock() {
        return _pin;
    }

    /**
     * Tags parsed from the latest accepted IC frame; stays null until one arrives.
     */
    List tlvData;

    /**
     * Returns the first Tlv whose tag equals the upper-cased argument; stored tags in lower case
     * never match. Returns null before any IC frame has been parsed.
     */
    public final Tlv getTLV(String tag) {
        tag = tag.toUpperCase();
        if (tlvData == null || tlvData.equals("")) {
            return null;
        }
        Iterator iterator;
        for (iterator = tlvData.iterator(); iterator.hasNext(); ) {
            Tlv tlv = (Tlv) iterator.next();
            if (tlv.getTag().equals(tag)) {
                return tlv;
            }
        }
        return null;
    }

    /**
     * The numbers are tag values given in decimal; the output keeps the order of this array.
     */
    private String getIc55() {
        int[] arrayOfInt = new int[21];
        arrayOfInt[0] = 40742;
        arrayOfInt[1] = 40743;
        arrayOfInt[2] = 40720;
        arrayOfInt[3] = 40759;
        arrayOfInt[4] = 40758;
        arrayOfInt[5] = 149;
        arrayOfInt[6] = 154;
        arrayOfInt[7] = 156;
        arrayOfInt[8] = 40706;
        arrayOfInt[9] = 24362;
        arrayOfInt[10] = 130;
        arrayOfInt[11] = 40730;
        arrayOfInt[12] = 40707;
        arrayOfInt[13] = 40755;
        arrayOfInt[14] = 40756;
        arrayOfInt[15] = 40757;
        arrayOfInt[16] = 40734;
        arrayOfInt[17] = 132;
        arrayOfInt[18] = 40713;
        arrayOfInt[19] = 40769;
        arrayOfInt[20] = 40803;
        return getIc55(arrayOfInt);
    }

    /**
     * Builds tag + length + value for each listed tag found in tlvData, and the length is
     * value.length() / 2 in hex, so a value "1234" gives length 2. Missing tags are skipped except
     * one, which gets a fixed all-zero entry.
     */
    private String getIc55(int[] dataarray) {
        StringBuffer ic55buffer = new StringBuffer();
        for (int data : dataarray) {
            // This entry is always written with a fixed one-byte value, whatever tlvData holds.
            if (data == 40743) {
                ic55buffer.append("9f27");
                ic55buffer.append("01");
                ic55buffer.append("80");
            } else {
                String str = Settings.getHexString(data).toUpperCase();

                Tlv tlv = getTLV(str);
                String value = tlv != null ? tlv.getValue() : null;
                if (value != null) {
                    ic55buffer.append(Settings.getHexString(data));
                    ic55buffer.append(Settings.getHexString(value.length() / 2));
                    ic55buffer.append(value);
                } else {
                    if (data == 40707) {
                        ic55buffer.append("9f03");
                        ic55buffer.append("06");
                        ic55buffer.append("000000000000");
                    }
                }
            }
        }
        // Upper-cased at the end because the fixed entries above are written in lower case.
        return ic55buffer.toString().toUpperCase();
    }
}
