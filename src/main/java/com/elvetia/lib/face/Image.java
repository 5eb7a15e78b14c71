package com.elvetia.lib.face;

/**
 * One image collected by the face engine: the encoded picture bytes that are uploaded (Base64)
 * as the "photo" field. Built by the engine side.
 */
public class Image {
    private final byte[] data;

    public Image(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
