/*
 * Decodes a hex response string into bytes and uses its command byte to pick either a
 * CommandHandler method or the caller's PacketListener. Each dispatcher is bound to one transport
 * and one listener, and CommandSender.send creates a new one per command.
 */
package com.yh200.yl.response;

import com.yh200.yl.transport.Transport;
import com.yh200.yl.util.HexCodec;

public final class ResponseDispatcher {
    private Transport transport;
    /**
     * Receives the raw packets this class does not hand to CommandHandler.
     */
    private PacketListener listener;

    ResponseDispatcher(Transport transport, PacketListener listener) {
        this.transport = transport;
        this.listener = listener;
    }

    // Routes a response frame to its handler by the command byte at index 3.
    public final void dispatch(String hex) {
        // A null transport turns every call into a no-op.
        if (transport != null) {
            byte[] packet = HexCodec.toBytes(hex);
            // Null packets and those under 4 bytes are dropped because index 3 is read next. The
            // handlers check the 7-byte minimum themselves.
            if (packet == null || packet.length < 4) {
                return;
            }
            // Commands 5 and 6 go to the listener as raw bytes. Commands 8, 9 and 10 all go to
            // handleCardInfo, which filters them itself. Unlisted command bytes are ignored.
            if (packet[3] == 1) {
                CommandHandler.getInstance().handleMPosInfo(packet);
            } else if (packet[3] == 2) {
                CommandHandler.getInstance().handleLoadMainKey(packet);
            } else if (packet[3] == 3) {
                CommandHandler.getInstance().handleLoadWorkKey(packet);
            } else if (packet[3] == 5) {
                listener.onPacket(packet);
            } else if (packet[3] == 6) {
                listener.onPacket(packet);
            } else if (packet[3] == 8) {
                CommandHandler.getInstance().handleCardInfo(packet);
            } else if (packet[3] == 9) {
                CommandHandler.getInstance().handleCardInfo(packet);
            } else if (packet[3] == 10) {
                CommandHandler.getInstance().handleCardInfo(packet);
            } else if (packet[3] == 11) {
                CommandHandler.getInstance().handlePinbLock(packet);
            } else if (packet[3] == 12) {
                CommandHandler.getInstance().handleDes3Encrypt(packet);
            } else if (packet[3] == 13) {
                CommandHandler.getInstance().handleCancelTrade(packet);
            } else if (packet[3] == 14) {
                CommandHandler.getInstance().handleBatteryStatus(packet);
            } else if (packet[3] == 15) {
                CommandHandler.getInstance().handleDateTime(packet);
            }
        }
    }
}
