/*
 * Receives raw response packets that no CommandHandler method parses.
 */
package com.yh200.yl.response;

public interface PacketListener {
    void onPacket(byte[] data);
}
