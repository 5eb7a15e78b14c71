/*
 * Reads a USB interrupt-in endpoint on its own thread and turns each burst of 8-byte reads into
 * one hex string. A burst ends when a read with a 30 ms timeout returns nothing. The chunks are
 * then joined, checked by checkResult, cut down to their payload and passed to
 * UsbHandler.onParseData. start() and stop() switch the running flag that the loop tests on every
 * round.
 */
package com.symevan.usb;

import android.annotation.SuppressLint;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.util.Log;

import com.symevan.utils.StringUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("NewApi")
public class UsbReader implements Runnable {

    private static String TAG = "UsbReader";

    private UsbHandler handler;

    private UsbEndpoint epIn;

    private UsbDeviceConnection connection;

    private boolean running = false;

    private StringBuffer tmp = new StringBuffer();

    /**
     * Hex chunks of the current burst, wrapped in a synchronized list; stop() clears it from the
     * calling thread and then sets it to null.
     */
    private List data = Collections.synchronizedList(new LinkedList());

    public UsbReader(UsbHandler handler, UsbEndpoint epIn,
                     UsbDeviceConnection connection) {
        this.epIn = epIn;
        this.connection = connection;
        this.handler = handler;
    }

    public void start() {
        running = true;
        new Thread(this).start();
    }

    public void stop() {
        running = false;
        if (data != null) {
            data.clear();
            data = null;
        }
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        byte[] d = new byte[8];
        int cnt = d.length;
        int rcount = 0;

        while (running) {
            if (!checkConnection()) {
                break;
            }
            try {
                rcount = connection.bulkTransfer(this.epIn, d, cnt, 30);
                while (rcount > 0) {
                    // The whole 8-byte buffer is converted whatever rcount was, so a short read
                    // carries bytes left over from an earlier read.
                    data.add(StringUtils.convertBytesToHex(d));
                    Thread.sleep(5);
                    rcount = connection.bulkTransfer(this.epIn, d, cnt, 30);
                }

                if (data != null && data.size() > 0) {
                    tmp.setLength(0);

                    for (int i = 0; i < data.size(); i++) {
                        tmp.append((String) data.get(i));
                    }

                    String result = tmp.toString().trim();
                    if (checkResult(result)) {
                        // The second byte is read as a length; for "2503AABB..." len is 3, and
                        // substring(4, 8) keeps "AABB", the two bytes after the length byte.
                        int len = Integer.parseInt(result.substring(2, 4), 16);
                        result = result.substring(4, (len + 1) * 2);
                        handler.onParseData(result);
                    } else {
                        Log.d(TAG, "reader buffer:" + result);
                    }
                    data.clear();
                }
            } catch (Exception e) {
                Log.d(TAG, "reader error:" + e.toString());
            }
            try {
                Thread.sleep(10);
            } catch (Exception localException1) {
            }
        }
    }

    /**
     * The fields are set only in the constructor, so this fails only when they were passed as
     * null, and that ends the thread.
     */
    private boolean checkConnection() {
        return (this.handler != null) && (this.epIn != null)
                && (this.connection != null);
    }

    /**
     * Accepts strings that start with byte 25, unless the third and fourth bytes are ff 3f or 32
     * 3f. Each chunk is 8 bytes, so at least 8 byte pairs exist when this runs.
     */
    private boolean checkResult(String result) {
        if (!result.startsWith("25"))
            return false;
        String[] s = result.replaceAll("..", "$0 ").split(" ");
        if ((s[2].equalsIgnoreCase("ff") || s[2].equalsIgnoreCase("32"))
                && s[3].equalsIgnoreCase("3f")) {
            return false;
        }
        return true;
    }
}
