/*
 * Drives a single USB device with vendor id 0x0801 and product id 0x0005. connect() finds and
 * opens it, claims interface 0, picks its interrupt endpoints and starts a UsbReader thread.
 * Commands go out through writeCipherCode, which wraps a hex string in a leading 02 and an XOR
 * checksum, and through sendCommand, which splits that string into 8-byte transfers. Replies come
 * back on the reader thread through onParseData, which either reports IC card insertion and
 * removal or stores the payload in lastData for getDataWithCipherCode to poll. The connected flag
 * gates opening, sending and polling, and every state change is passed on to the registered
 * SwipeListeners.
 */
package com.symevan.usb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.symevan.CommandCodes;
import com.symevan.SwipeEvent;
import com.symevan.SwipeListener;
import com.symevan.UsbStateReceiver;
import com.symevan.emv.EMVHandler;
import com.symevan.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class UsbHandler extends EMVHandler {

    private static String logTag = "UsbHandler";

    private Context context;

    private UsbManager usbManager;

    private UsbDevice device;

    private UsbDeviceConnection connection;

    private UsbInterface usbInterface;

    /**
     * Interrupt endpoints chosen in openUsbDevice; both must be found before the reader starts,
     * and writeCipherCode sends nothing while epOut is null.
     */
    private UsbEndpoint epIn = null;

    private UsbEndpoint epOut = null;

    private UsbReader reader;

    /**
     * Raw list of SwipeListener, notified in the order they were added; each notification walks it
     * with an iterator, so adding or removing a listener from inside a callback makes the iterator
     * throw ConcurrentModificationException.
     */
    private List listeners = new ArrayList();

    /**
     * Extra attempts after the first in getDataWithCipherCode; 2 gives three sends in total.
     */
    private int retryCount = 2;// 重试次数

    /**
     * Milliseconds; it bounds each 8-byte bulk write and also the reply wait of each attempt in
     * getDataWithCipherCode, where 3000 gives 30 polls of 100 ms.
     */
    private int timeout = 3000;

    /**
     * Becomes 1 once openUsbDevice has claimed the interface and started the reader, and close()
     * resets it to 0; connect() only opens the device while it is 0 or below.
     */
    private int interfaceClaimed = 0;//usb接口被占用标记

    /**
     * Set by notifyConnected and cleared by notifyDisconnected; close() does not change it.
     */
    private boolean connected = false;

    /**
     * Latest non-IC payload, written by the reader thread through onParseData and polled by
     * getDataWithCipherCode; null means no reply has arrived yet.
     */
    private String lastData = null;

    private UsbStateReceiver receiver;

    private boolean autoConn = false;

    public static String getLogTag() {
        return logTag;
    }

    /**
     * Registers the attach and detach receiver at once, so unregisterReceiver or onDestroy has to
     * be called to undo that registration.
     */
    public UsbHandler(Context context) {
        super(context);
        this.context = context;
        initReceiver();
    }

    public static int getClaimState(UsbHandler uh) {
        return uh.interfaceClaimed;
    }

    public static boolean isHandlerConnected(UsbHandler uh) {
        return uh.connected;
    }

    public void initReceiver() {
        receiver = new UsbStateReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        context.registerReceiver(receiver, filter);
    }

    /**
     * Any exception from unregistering is logged and not rethrown, so a second call does not fail.
     */
    @Override
    public void unregisterReceiver() {
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            Log.d(logTag, e.getMessage());
        }
    }

    @Override
    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeSwipeListener(SwipeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public void setRetryCount(int retry) {
        retryCount = retry;
    }

    @Override
    public int getTimeout() {
        return timeout;
    }

    @Override
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    public boolean isAutoConn() {
        return autoConn;
    }

    public void setAutoConn(boolean autoConn) {
        this.autoConn = autoConn;
    }

    /**
     * Clears the flag before notifying, so listeners that query isConnected see false. close()
     * then releases the interface, forgets the device and stops the reader.
     */
    public static void notifyDisconnected(UsbHandler uh) {
        uh.connected = false;
        for (Iterator iter = uh.listeners.iterator(); iter.hasNext(); ) {
            SwipeListener l = (SwipeListener) iter.next();
            l.onDisconnected(new SwipeEvent(uh, SwipeEvent.TYPE_DISCONNECTED, "Device is disconnected!"));
        }
        uh.close();
    }

    public static void notifyConnected(UsbHandler uh) {
        uh.notifyConnected();
    }

    /**
     * Fires onConnected only when the flag goes from false to true, so repeated calls while
     * connected notify nobody.
     */
    private void notifyConnected() {
        if (!connected) {
            connected = true;
            for (Iterator iter = listeners.iterator(); iter.hasNext(); ) {
                SwipeListener l = (SwipeListener) iter.next();
                l.onConnected(new SwipeEvent(this, SwipeEvent.TYPE_CONNECTED, "Device is connected!"));
            }
        }
    }

    @Override
    public boolean isPowerOn() {
        return isConnected();
    }

    /**
     * Runs on the UsbReader thread with the frame payload. A result that starts with command363f
     * becomes a TYPE_IC_INSERTED event and one that starts with command373f a TYPE_IC_REMOVED
     * event, both sent to onICDetected; anything else, including null, goes to lastData and
     * onParseData.
     */
    @Override
    public void onParseData(String result) {
        if (result != null && (result.startsWith(CommandCodes.command363f) || result.startsWith(CommandCodes.command373f))) {        //IC卡插入 IC卡拔出
            SwipeEvent se = result.startsWith(CommandCodes.command363f)
                    ? new SwipeEvent(this, SwipeEvent.TYPE_IC_INSERTED, result)
                    : new SwipeEvent(this, SwipeEvent.TYPE_IC_REMOVED, result);
            // Blocks the calling reader thread for 200 ms before the card event is reported.
            try {
                Thread.sleep(200);
            } catch (InterruptedException localInterruptedException) {
            }
            for (Iterator iter = listeners.iterator(); iter.hasNext(); ) {
                SwipeListener l = (SwipeListener) iter.next();
                l.onICDetected(se);
            }
        } else {
            // Stored before listeners run; the polling loop in getDataWithCipherCode ends once
            // this is non-null.
            lastData = result;
            for (Iterator iter = listeners.iterator(); iter.hasNext(); ) {
                SwipeListener l = (SwipeListener) iter.next();
                l.onParseData(new SwipeEvent(this, SwipeEvent.TYPE_PARSEDATA, result));
            }
        }
    }

    public void onStarted() {
        for (Iterator iter = listeners.iterator(); iter.hasNext(); ) {
            SwipeListener l = (SwipeListener) iter.next();
            l.onStarted(new SwipeEvent(this, SwipeEvent.TYPE_PARSEDATA, "Device is started!"));
        }
    }

    public void onStopped() {
        for (Iterator iter = listeners.iterator(); iter.hasNext(); ) {
            SwipeListener l = (SwipeListener) iter.next();
            l.onStopped(new SwipeEvent(this, SwipeEvent.TYPE_PARSEDATA, "Device is stopped!"));
        }
    }

    /**
     * Returns USB_HAS_CONNECTED without scanning while a device is remembered; close() clears the
     * device, so the next call searches again.
     */
    @SuppressLint("InlinedApi")
    public synchronized int connect() {
        if (device != null) {
            Log.d(logTag, "usb device has been connected");
            return USBConstants.USB_HAS_CONNECTED;
        }

        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        if (usbManager == null) {
            Log.d(logTag, "get usb service failure");
            return USBConstants.USB_GET_SERVICE_FAIL;
        }

        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        // Every attached device is checked, so if several match the id pair, the last one in the
        // map's iteration order is kept; the others are only logged.
        if (deviceList.size() > 0) {
            while (deviceIterator.hasNext()) {
                UsbDevice usbDevice = deviceIterator.next();

                if (usbDevice.getVendorId() == 0x0801
                        && usbDevice.getProductId() == 0x0005) {
                    device = usbDevice;
                    Log.d(logTag, "find vendor=0x0801, productId=0x0005");
                } else {
                    Log.d(logTag, String.format("VendorId:%d,ProductId:%d", usbDevice.getVendorId(),
                            usbDevice.getProductId()));
                }
            }
        } else {
            Log.d(logTag, "do not find any usb device");
            return USBConstants.USB_NO_USB_DEVICE;
        }

        if (device == null) {
            Log.d(logTag, "not find vendor=0x0801, productId=0x0005");
            return USBConstants.USB_NOT_FIND_DEVICE;
        }

        // The flag has to be set first, because openUsbDevice refuses to open while isConnected()
        // is false.
        notifyConnected();
        // Skips opening when the interface is already claimed. On any open failure close() undoes
        // the partial state, and the specific status is reduced to USB_STATUS_ERR.
        if (interfaceClaimed <= 0) {
            int ret = openUsbDevice();
            if (ret != USBConstants.USB_STATUS_OK) {
                close();
                return USBConstants.USB_STATUS_ERR;
            }
        }
        return USBConstants.USB_STATUS_OK;
    }

    /**
     * 尝试打开USB设备并启动读取线程
     *
     * @return USBConstants 中的状态码
     */
    private int openUsbDevice() {
        if (!isConnected()) {
            Log.d(logTag, "pls insert usb device");
            return USBConstants.USB_DEVICE_DISCONN;
        }

        Log.d(logTag, "open usb device...");
        try {
            // Without permission nothing is opened and USB_NO_PERMISSION is returned; this method
            // does not request permission.
            if (!usbManager.hasPermission(device)) {
                Log.d(logTag, "usb no permission");
                return USBConstants.USB_NO_PERMISSION;
            }

            connection = usbManager.openDevice(device);

            if (connection == null) {
                Log.d(logTag, "usbManager.openDevice error");
                return USBConstants.USB_DEVICE_OPENERR;
            }
        } catch (Exception e) {
            Log.d(logTag, e.getMessage());
        }

        int iFcount = device.getInterfaceCount();
        Log.d(logTag, "usbManager.openDevice ,Interface Count=" + iFcount);

        // Only the first interface is used, whatever count getInterfaceCount reported.
        usbInterface = device.getInterface(0);
        if (usbInterface == null) {
            Log.d(logTag, "getInterface(0) error");
            return USBConstants.USB_OPEN_INTERERR;
        }

        connection.claimInterface(usbInterface, true);
        int eCount = usbInterface.getEndpointCount();
        if (iFcount > 0) {
            // Looks at every endpoint for interrupt-type ones; if several share a direction, the
            // last one wins.
            for (int i = 0; i < eCount; i++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(i);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT
                        && endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    epOut = endpoint;
                    Log.d(logTag, "get EndPoint epOut");
                }
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT
                        && endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    epIn = endpoint;
                    Log.d(logTag, "get EndPoint epIn");
                }
            }
            if (epIn == null || epOut == null) {
                Log.d(logTag, "epIn or epOut is null");
                return USBConstants.USB_POINT_NULL;
            }
            // Marks the interface as claimed and tells listeners the device has started, then
            // hands epIn and the connection to a new UsbReader thread that feeds onParseData.
            interfaceClaimed = 1;
            onStarted();
            reader = new UsbReader(this, epIn, connection);
            reader.start();
        } else {
            Log.d(logTag, "getEndpointCount() < 1");
            return USBConstants.USB_NO_ENDPOINT;
        }
        return USBConstants.USB_STATUS_OK;
    }

    @Override
    public void writeCipherCode(String cipherKey) {

        // Returns without sending anything unless the device is connected and has an out endpoint
        // and an open connection.
        if (!isConnected() || epOut == null || connection == null) {
            return;
        }

        // Spaces are stripped and the rest is read as hex byte pairs, which are XORed into a
        // one-byte checksum; for "01 02" the checksum is 01^02 = 03. The digit count must be even,
        // or substring throws.
        int crc = 0x00;          // initial value
        String key = cipherKey.replaceAll(" ", "");
        int length = key.length();
        for (int i = 0; i < length; i += 2) {
            if (i == 0) {
                crc = Integer.parseInt(key.substring(i, i + 2), 16);
            } else {
                crc ^= Integer.parseInt(key.substring(i, i + 2), 16);
            }
        }
        // Pads a one-digit checksum to two digits, so "0102" with checksum 3 becomes "02010203".
        if (Integer.toHexString(crc).length() != 1) {
            key = "02" + key + Integer.toHexString(crc);
        } else {
            key = "02" + key + "0" + Integer.toHexString(crc);
        }

        sendCommand(key);
    }

    @Override
    public String getDataWithCipherCode(String cipherKey) {

        // The first reply that is not null, commandff3f, command333f or command323f ends the loop.
        // After the last attempt whatever lastData holds is returned, which may be null or one of
        // those codes.
        int cnt = retryCount + 1;

        for (int i = cnt; i > 0; i--) {
            if (!isConnected()) {
                Log.d(logTag, "device is not conntect!");
                return null;
            }

            try {
                Thread.sleep(50);
            } catch (InterruptedException localInterruptedException) {
            }

            // Cleared before sending, so only a reply that arrives after this send ends the wait.
            lastData = null;
            writeCipherCode(cipherKey);

            int cur = 0;
            // Polls in 100 ms steps, so the wait is the timeout rounded up to a multiple of 100
            // ms.
            while (lastData == null && cur < timeout) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException localInterruptedException) {
                }
                cur += 100;
            }

            if (lastData == null || lastData.equalsIgnoreCase(CommandCodes.commandff3f) || lastData.equalsIgnoreCase(CommandCodes.command333f)
                    || lastData.equalsIgnoreCase(CommandCodes.command323f)
            ) {
                continue;
            }
            break;
        }

        return lastData;
    }

    /**
     * Pads the hex string with 00 pairs to a multiple of 16 digits, that is whole 8-byte blocks,
     * and writes each block to epOut. For "02010203", which has 8 digits, four "00" pairs are
     * added, giving one 8-byte transfer. A failed transfer is only logged, and the remaining
     * blocks are still sent.
     */
    private void sendCommand(String command) {
        StringBuffer buf = new StringBuffer(command);
        if ((buf.length() % 16) != 0) {
            int cnt = 16 - (buf.length() % 16);
            for (int i = 0; i < cnt / 2; i++) {
                buf.append("00");
            }
        }
        byte[] b = StringUtils.convertHexToBytes(buf.toString());
        // One buffer is reused for every block; each copy overwrites all 8 bytes.
        byte[] block = new byte[8];
        int bcnt = b.length / 8;
        for (int i = 0; i < bcnt; i++) {
            System.arraycopy(b, i * 8, block, 0, 8);
            int cnt = connection.bulkTransfer(epOut, block, 8, timeout);
            if (cnt < 0) {
                Log.d(logTag, "cmd send error,cnt =" + cnt + ",i=" + i);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver and releases the device before the parent's cleanup runs.
        unregisterReceiver();
        close();
        super.onDestroy();
    }

    /**
     * Releases the interface only if it was claimed, forgets the device so connect() scans again,
     * and stops the reader thread; the connection and the connected flag are left as they are.
     */
    public synchronized void close() {
        if ((interfaceClaimed > 0) && (connection != null)) {
            connection.releaseInterface(usbInterface);
            interfaceClaimed = 0;
        }
        if (device != null) {
            device = null;
        }
        if (reader != null) {
            reader.stop();
        }
    }
}
