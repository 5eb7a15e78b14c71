package com.yh200.yl.transport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.lk.qf.pay.callback.ConnectListener;
import com.lk.qf.pay.callback.DisconnectMPosListener;
import com.yh200.yl.comm.CallbackRegistry;
import com.yh200.yl.comm.PacketCodec;
import com.yh200.yl.response.ResponseDispatcher;
import com.yh200.yl.util.HexCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The Bluetooth RFCOMM (serial port profile) link to one reader. Connecting runs on its own
 * thread; a reader thread cuts the incoming byte stream into frames (layout in PacketCodec) and
 * hands each one, as hex text, to the response handler of the latest command. Connect and
 * disconnect results, and an unexpected loss of the link, go to the listeners in the registry;
 * all of these arrive on background threads.
 */
public class Transport {
    private static final String TAG = "Transport";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /** Larger length fields are taken as noise and the search for STX goes on. */
    private static final int MAX_FRAME = 4096;

    private static Transport instance;

    private final Object lock = new Object();
    private final Object writeLock = new Object();
    private volatile CallbackRegistry callbacks;
    private volatile ResponseDispatcher responseHandler;
    private BluetoothSocket socket;
    private OutputStream out;
    private String address;
    private volatile boolean connected;
    /** Raised by every connect and disconnect, so a stale connect attempt drops its socket. */
    private int generation;

    private Transport() {
    }

    public static synchronized Transport getInstance() {
        if (instance == null) {
            instance = new Transport();
        }
        return instance;
    }

    public void setCallbacks(CallbackRegistry callbacks) {
        this.callbacks = callbacks;
    }

    /** Replies from now on go to this handler. */
    public void setResponseHandler(ResponseDispatcher responseHandler) {
        this.responseHandler = responseHandler;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Connects to the reader with the given Bluetooth address, dropping any current link first.
     * The result goes to the registry's ConnectListener.
     */
    public void connect(final String address) {
        final int attempt;
        synchronized (lock) {
            closeLocked();
            attempt = ++generation;
        }
        new Thread("yh200-connect") {
            @Override
            public void run() {
                open(address, attempt);
            }
        }.start();
    }

    /** Closes the link; the result goes to the registry's DisconnectMPosListener. */
    public void disconnect() {
        BluetoothSocket closing;
        synchronized (lock) {
            generation++;
            closing = socket;
            socket = null;
            out = null;
            address = null;
            connected = false;
        }
        DisconnectMPosListener listener = callbacks == null ? null : callbacks.getDisconnectMPosListener();
        if (closing != null) {
            try {
                closing.close();
            } catch (IOException e) {
                if (listener != null) {
                    listener.onError(1002, "断开连接失败");
                }
                return;
            }
        }
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /** Writes one frame to the reader. */
    public void write(byte[] frame) throws IOException {
        OutputStream stream;
        synchronized (lock) {
            stream = out;
        }
        if (stream == null) {
            throw new IOException("not connected");
        }
        synchronized (writeLock) {
            stream.write(frame);
            stream.flush();
        }
    }

    /** Called when the system reports that the link to a device went down. */
    public void onLinkLost(String deviceAddress) {
        BluetoothSocket lost;
        synchronized (lock) {
            if (!connected || address == null || !address.equalsIgnoreCase(deviceAddress)) {
                return;
            }
            lost = socket;
        }
        linkLost(lost);
    }

    private void open(String address, int attempt) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            connectFailed(attempt, "本机不支持蓝牙");
            return;
        }
        if (!adapter.isEnabled()) {
            connectFailed(attempt, "蓝牙未打开");
            return;
        }
        BluetoothSocket opened;
        InputStream input;
        OutputStream output;
        try {
            BluetoothDevice device = adapter.getRemoteDevice(address);
            // A running discovery slows the connection down a lot.
            adapter.cancelDiscovery();
            opened = openSocket(device);
            input = opened.getInputStream();
            output = opened.getOutputStream();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "connect failed: " + e.getMessage());
            connectFailed(attempt, "连接蓝牙错误");
            return;
        }
        synchronized (lock) {
            if (attempt != generation) {
                // Disconnected or reconnected meanwhile.
                closeQuietly(opened);
                return;
            }
            socket = opened;
            out = output;
            this.address = address;
            connected = true;
        }
        new Reader(opened, input).start();
        ConnectListener listener = callbacks == null ? null : callbacks.getConnectListener();
        if (listener != null) {
            listener.onSuccess();
        }
    }

    // Secure RFCOMM first; readers that were never paired often accept only the insecure one.
    private static BluetoothSocket openSocket(BluetoothDevice device) throws IOException {
        BluetoothSocket secure = device.createRfcommSocketToServiceRecord(SPP_UUID);
        try {
            secure.connect();
            return secure;
        } catch (IOException e) {
            closeQuietly(secure);
        }
        BluetoothSocket insecure = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
        try {
            insecure.connect();
            return insecure;
        } catch (IOException e) {
            closeQuietly(insecure);
            throw e;
        }
    }

    private void connectFailed(int attempt, String message) {
        synchronized (lock) {
            if (attempt != generation) {
                return;
            }
        }
        ConnectListener listener = callbacks == null ? null : callbacks.getConnectListener();
        if (listener != null) {
            listener.onError(1001, message);
        }
    }

    /** Reports a link that went down on its own, once, unless it was closed or replaced. */
    private void linkLost(BluetoothSocket lost) {
        synchronized (lock) {
            if (lost == null || socket != lost) {
                return;
            }
            closeLocked();
        }
        DisconnectMPosListener listener = callbacks == null ? null : callbacks.getDisconnectMPosListener();
        if (listener != null) {
            listener.onError(1002, "蓝牙连接已断开");
        }
    }

    private void closeLocked() {
        if (socket != null) {
            closeQuietly(socket);
        }
        socket = null;
        out = null;
        address = null;
        connected = false;
    }

    private static void closeQuietly(BluetoothSocket s) {
        try {
            s.close();
        } catch (IOException e) {
            Log.w(TAG, "close failed: " + e.getMessage());
        }
    }

    /** Cuts the stream into frames: STX, 2-byte length, length bytes, checksum, ETX. */
    private final class Reader extends Thread {
        private final BluetoothSocket source;
        private final InputStream input;
        private byte[] pending = new byte[1024];
        private int count;

        Reader(BluetoothSocket source, InputStream input) {
            super("yh200-reader");
            this.source = source;
            this.input = input;
        }

        @Override
        public void run() {
            byte[] chunk = new byte[512];
            try {
                while (true) {
                    int n = input.read(chunk);
                    if (n < 0) {
                        break;
                    }
                    append(chunk, n);
                    extractFrames();
                }
            } catch (IOException e) {
                Log.i(TAG, "read ended: " + e.getMessage());
            }
            linkLost(source);
        }

        private void append(byte[] chunk, int n) {
            if (count + n > pending.length) {
                byte[] larger = new byte[Math.max(pending.length * 2, count + n)];
                System.arraycopy(pending, 0, larger, 0, count);
                pending = larger;
            }
            System.arraycopy(chunk, 0, pending, count, n);
            count += n;
        }

        private void extractFrames() {
            int start = 0;
            while (true) {
                while (start < count && pending[start] != PacketCodec.STX) {
                    start++;
                }
                if (count - start < PacketCodec.HEAD_LENGTH) {
                    break;
                }
                int length = ((pending[start + 1] & 255) << 8) | (pending[start + 2] & 255);
                int total = length + PacketCodec.OVERHEAD - 2;
                if (length < 2 || total > MAX_FRAME) {
                    start++;
                    continue;
                }
                if (count - start < total) {
                    break;
                }
                if (pending[start + total - 1] != PacketCodec.ETX) {
                    start++;
                    continue;
                }
                deliver(HexCodec.toHex(pending, start, total));
                start += total;
            }
            System.arraycopy(pending, start, pending, 0, count - start);
            count -= start;
        }

        private void deliver(String hex) {
            ResponseDispatcher handler = responseHandler;
            if (handler == null) {
                return;
            }
            try {
                handler.dispatch(hex);
            } catch (RuntimeException e) {
                // A malformed reply must not stop the reading of later ones.
                Log.w(TAG, "reply not handled: " + hex, e);
            }
        }
    }
}
