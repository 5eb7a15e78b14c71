/*
 * Callback for a file update: percentage progress through updateFileLength, and outcome through
 * updateFileStatus with a device result code and a status string.
 */
package com.android.topwise.mposusdk.device;

public interface MposUpdateListener {
    String FILE_UPDATE_START_FAILED = "file_update_start_failed";
    String FILE_UPDATE_SEND_FAILED = "file_update_send_failed";
    String FILE_UPDATE_END_FAILED = "file_update_end_failed";
    String FILE_UPDATE_SUCCESS = "file_update_success";

    String DEVICE_CONNECT_FAILED = "device_connect_failed";

    void updateFileLength(int length);

    void updateFileStatus(byte resultCode, String success);
}
