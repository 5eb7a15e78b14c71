/*
 * Sends command frames: each send pairs the transport with a new ResponseDispatcher holding the
 * caller's listener, then writes the frame.
 */
package com.yh200.yl.response;

import com.yh200.yl.transport.Transport;
import com.yh200.yl.util.HexCodec;

public class CommandSender {
    private static CommandSender instance;

    static {
        CommandSender.class.getCanonicalName();
        instance = null;
    }

    public static CommandSender getInstance() {
        if (instance == null) {
            synchronized (CommandSender.class) {
                if (instance == null) {
                    instance = new CommandSender();
                }
            }
        }
        return instance;
    }

    public static void send(byte[] command, Transport transport, PacketListener listener) {
        // The handler is set before writing, so the reply to this frame finds it in place.
        transport.setResponseHandler(new ResponseDispatcher(transport, listener));
        HexCodec.writeFrame(transport, command);
    }
}
