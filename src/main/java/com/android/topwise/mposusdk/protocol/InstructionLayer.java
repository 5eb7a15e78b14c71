/*
 * Builds instruction frames and hands them to a TaskQueue that is created and started on the first
 * send. sendIns and sendInsAsync first check that the Bluetooth state is 2. createInstructionTask
 * then lays out type, command, length and data, and packSendData maps that layout into an
 * STRSendData with STX and length fields. getPriorityForType tags the resulting InstructionTask
 * before it is queued. The caller's callback gets status 64 or 65 at once, or a result later from
 * the task.
 */
package com.android.topwise.mposusdk.protocol;

import com.android.topwise.mposusdk.bluetooth.BluetoothStateManager;
import com.android.topwise.mposusdk.jni.STRSendData;
import com.android.topwise.mposusdk.priority.Priority;
import com.android.topwise.mposusdk.priority.TaskQueue;
import com.android.topwise.mposusdk.utils.Tools;

/**
 * @Description 指令层管理类
 **/
public class InstructionLayer {

    private static final String TAG = "InstructionLayer";
    private static InstructionLayer instance = new InstructionLayer();
    /**
     * Built on first use and reused for every later instruction; it is started before its first
     * add.
     */
    private TaskQueue taskQueue;

    public synchronized static InstructionLayer getInstance() {
        if (instance == null) {
            instance = new InstructionLayer();
        }
        return instance;
    }

    private InstructionLayer() {
    }

    /**
     * 发送指令
     *
     * @param timeOutMs   发送指令超时时间 单位秒
     * @param type        指令领域
     * @param cmd         指令码
     * @param len         指令数据长度
     * @param insData     指令数据
     * @param sendDataCallback 回调函数
     */
    public void sendIns(int timeOutMs, byte type, byte cmd, byte len, byte[] insData, InstructionSendDataCallback sendDataCallback) {
        if (taskQueue == null) {
            taskQueue = new TaskQueue(1);
            taskQueue.start();
        }
        // When the state is not 2, status 64 with null data comes back on the calling thread and
        // nothing is queued; 65 means TaskQueue.add returned -1.
        if (BluetoothStateManager.getInstance().getBluetoothState() != 2) {
            sendDataCallback.onReceiveData((byte) 64, null);
        } else if (taskQueue.add(
                createInstructionTask(timeOutMs, type, cmd, len, insData, sendDataCallback, false)) == -1) {
            sendDataCallback.onReceiveData((byte) 65, null);
        }
    }

    /**
     * 发送指令
     *
     * @param timeOutMs   发送指令超时时间 单位秒
     * @param type        指令领域
     * @param cmd         指令码
     * @param len         指令数据长度
     * @param insData     指令数据
     * @param sendDataCallback 回调函数
     */
    public void sendInsAsync(int timeOutMs, byte type, byte cmd, byte len, byte[] insData, InstructionSendDataCallback sendDataCallback) {
        if (taskQueue == null) {
            taskQueue = new TaskQueue(1);
            taskQueue.start();
        }
        if (BluetoothStateManager.getInstance().getBluetoothState() != 2) {
            sendDataCallback.onReceiveData((byte) 64, null);
        } else {
            // Unlike sendIns, the add result is not checked, so a refused add produces no 65; the
            // task is marked async, so it sends with sendDataAsync.
            taskQueue.add(
                    createInstructionTask(timeOutMs, type, cmd, len, insData, sendDataCallback, true));
        }
    }

    /**
     * The layout is [type, cmd, len, insData...], or only the three header bytes when insData is
     * null. For example, type 0x64, cmd 0x06, len 2 and two data bytes give a 5-byte array.
     * timeOutMs is passed on unchanged, and the task treats it as seconds.
     */
    private InstructionTask createInstructionTask(int timeOutMs, byte type, byte cmd, byte len, byte[] insData, InstructionSendDataCallback sendDataCallback, boolean isAsync) {
        byte[] sendArray;
        if (insData != null) {
            int sendArrayLen = insData.length;
            sendArray = new byte[sendArrayLen + 3];
            sendArray[0] = type;
            sendArray[1] = cmd;
            sendArray[2] = len;
            System.arraycopy(insData, 0, sendArray, 3, insData.length);
        } else {
            sendArray = new byte[]{type, cmd, len};
        }
        Priority priority = getPriorityForType(type, cmd);
        STRSendData send = packSendData(sendArray);
        InstructionTask instructionTask = new InstructionTask(send, timeOutMs, sendDataCallback, isAsync);
        instructionTask.setPriority(priority);
        return instructionTask;
    }

    /**
     * Only the high length byte comes from the array size: 303 bytes (300 of data) give cLen[0] =
     * 1, and anything up to 255 gives 0. The low byte is the caller's len as passed, and the bytes
     * after index 2 land at the start of cBuf.
     */
    private STRSendData packSendData(byte[] data) {
        STRSendData send = new STRSendData();
        if (data != null) {
            send.cSTX = 0x02;
            send.cFrame = 0;
            if (data.length > 255) {
                send.cLen[0] = (byte) (data.length / 256);
            } else {
                send.cLen[0] = 0;
            }
            send.cLen[1] = data[2];
            send.cType = data[0];
            send.cCMD = data[1];
            if (data.length > 3) {
                System.arraycopy(data, 3, send.cBuf, 0, data.length - 3);
            }

            packSend(send);
        }
        return send;
    }

    /**
     * cTotleLen becomes the two cLen bytes as read by Tools.ByteToShort, plus 4.
     */
    private void packSend(STRSendData pstRec) {
        short datalen = Tools.ByteToShort(pstRec.cLen);
        short totleLen = (short) (datalen + 4);
        Tools.ShortToByte(pstRec.cTotleLen, totleLen);
    }

    /**
     * HIGH only for the RF type, and for type 0x6C with command 0x01; every other pair, including
     * all 0xB1 EMV frames, keeps DEFAULT.
     */
    private Priority getPriorityForType(int type, int cmd) {
        Priority default_Priority = Priority.DEFAULT;
        switch (type) {
            case InsCodeDef.MAGCARD_TYPE:
                default_Priority = Priority.DEFAULT;
                break;

            case InsCodeDef.ICCARD_TYPE:
                default_Priority = Priority.DEFAULT;
                break;

            case InsCodeDef.RFCARD_TYPE:
                default_Priority = Priority.HIGH;
                break;
            case InsCodeDef.PINPAD_TYPE:
                default_Priority = Priority.DEFAULT;
                break;

            case InsCodeDef.TRIGGER_TYPE:
                default_Priority = Priority.DEFAULT;
                if (cmd == InsCodeDef.GET_MACHINE_INFO) {
                    default_Priority = Priority.HIGH;
                }
                break;
            default:
                break;
        }
        return default_Priority;
    }
}
