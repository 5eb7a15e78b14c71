// Stand-in support: what the tests' ReaderRadio needs of a stand-in card reader to put it in range
// of the phone's Bluetooth and serve an RFCOMM socket opened to it.
package standin.reader;

import java.io.PipedOutputStream;

public interface RadioReader {
	String name();

	String address();

	/** false: switched off or out of range; the phone sees it in the scan but cannot open a link */
	boolean reachable();

	/** Opens a link: answers go into toPhone; the returned stream is where the phone's writes go. */
	PipedOutputStream open(PipedOutputStream toPhone);
}
