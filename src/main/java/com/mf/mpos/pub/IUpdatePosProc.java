package com.mf.mpos.pub;

import java.io.IOException;

/**
 * The firmware image for a reader update, and where its progress goes.
 */
public interface IUpdatePosProc {
	/** Called as the image is sent: bytes sent so far out of totalSize. */
	void UpdateProcess(int totalSize, int alreadySize);

	/** Size of the whole image in bytes. */
	int totalsize() throws IOException;

	/** Reads the next part of the image, as InputStream.read does. */
	int read(byte[] buffer, int byteOffset, int byteCount) throws IOException;
}
