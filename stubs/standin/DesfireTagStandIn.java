/*
 * Stand-in for a MIFARE DESFire card, the app's "SMiT-CHiP" NFC tag, as IsoDep reaches it. It
 * answers native DESFire commands wrapped in ISO 7816 APDUs (90 INS 00 00 [Lc data] 00, replies end
 * in 91 <status>) from its own UID, applications and files: SelectApplication (5A), GetVersion (60,
 * three frames, the UID in the last one), ReadData (BD) and WriteData (3D), both carried on over
 * additional frames (AF) as a card does. Its files are plain and free to access, as the app does no
 * authentication. blankSigiloTag makes a card with this app's application, the key file the app's
 * key check expects for its UID and an empty data file. A test joins it to the app through
 * Robolectric's IsoDep shadow.
 */
package standin;

import com.synorel.sigilo.util.DesfireProtocolSigilo;
import com.synorel.sigilo.util.TripleDES;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DesfireTagStandIn {

	private static final int OK = 0x00;
	private static final int MORE = 0xAF;
	private static final int ILLEGAL_COMMAND = 0x1C;
	private static final int LENGTH_ERROR = 0x7E;
	private static final int APPLICATION_NOT_FOUND = 0xA0;
	private static final int BOUNDARY_ERROR = 0xBE;
	private static final int FILE_NOT_FOUND = 0xF0;
	/** The most data bytes one reply frame carries. */
	private static final int FRAME_SIZE = 59;

	private final byte[] uid;
	private final Map<Integer, Map<Integer, byte[]>> applications = new HashMap<>();
	private Integer selectedAid;

	// a command carried on over additional frames
	private int versionFrame;
	private byte[] readPending;
	private int readPosition;
	private byte[] writeFile;
	private int writeOffset;
	private byte[] writeBuffer;
	private int writePosition;

	public DesfireTagStandIn(byte[] uid) {
		this.uid = uid.clone();
	}

	/** A card holding this app's application: the key file made for its UID, an empty data file. */
	public static DesfireTagStandIn blankSigiloTag(byte[] uid) throws Exception {
		DesfireTagStandIn tag = new DesfireTagStandIn(uid);
		TripleDES keyCipher = new TripleDES();
		keyCipher.setKey(TripleDES.constructKeyBytes(TripleDES.getKeyPhrase1(), uid));
		tag.putFile(DesfireProtocolSigilo.SIGILO_AID, DesfireProtocolSigilo.KEY_FILE,
				keyCipher.encode(TripleDES.getKeyPhrase2()));
		tag.putFile(DesfireProtocolSigilo.SIGILO_AID, DesfireProtocolSigilo.DATA_FILE,
				new byte[DesfireProtocolSigilo.FILE_SIZE + 3]);
		return tag;
	}

	public byte[] getUid() {
		return uid.clone();
	}

	/** Creates the application if needed and puts a file of the given contents (and size) in it. */
	public synchronized void putFile(byte[] aid, int fileNo, byte[] contents) {
		Map<Integer, byte[]> files = applications.get(le24(aid, 0));
		if (files == null) {
			files = new HashMap<>();
			applications.put(le24(aid, 0), files);
		}
		files.put(fileNo, contents.clone());
	}

	/** The file's contents, or null when the card has no such file. */
	public synchronized byte[] getFile(byte[] aid, int fileNo) {
		Map<Integer, byte[]> files = applications.get(le24(aid, 0));
		return files == null || !files.containsKey(fileNo) ? null : files.get(fileNo).clone();
	}

	public synchronized byte[] transceive(byte[] apdu) {
		if (apdu.length < 5 || (apdu[0] & 0xFF) != 0x90) {
			return new byte[] { 0x6E, 0x00 }; // class not supported
		}
		int ins = apdu[1] & 0xFF;
		byte[] data = new byte[0];
		if (apdu.length > 5) {
			int lc = apdu[4] & 0xFF;
			if (apdu.length < 5 + lc) {
				return status(LENGTH_ERROR);
			}
			data = Arrays.copyOfRange(apdu, 5, 5 + lc);
		}
		if (ins == MORE) {
			return additionalFrame(data);
		}
		versionFrame = 0;
		readPending = null;
		writeBuffer = null;
		switch (ins) {
			case 0x5A:
				return selectApplication(data);
			case 0x60:
				versionFrame = 1;
				return reply(new byte[] { 0x04, 0x01, 0x01, 0x01, 0x00, 0x1A, 0x05 }, MORE);
			case 0xBD:
				return readData(data);
			case 0x3D:
				return writeData(data);
			default:
				return status(ILLEGAL_COMMAND);
		}
	}

	private byte[] selectApplication(byte[] data) {
		if (data.length != 3) {
			return status(LENGTH_ERROR);
		}
		int aid = le24(data, 0);
		if (aid != 0 && !applications.containsKey(aid)) {
			return status(APPLICATION_NOT_FOUND);
		}
		selectedAid = aid == 0 ? null : aid;
		return status(OK);
	}

	private byte[] readData(byte[] data) {
		if (data.length != 7) {
			return status(LENGTH_ERROR);
		}
		byte[] file = selectedFile(data[0]);
		if (file == null) {
			return status(FILE_NOT_FOUND);
		}
		int offset = le24(data, 1);
		int length = le24(data, 4);
		if (length == 0) {
			length = file.length - offset; // 0 reads to the end of the file
		}
		if (offset > file.length || length < 0 || offset + length > file.length) {
			return status(BOUNDARY_ERROR);
		}
		readPending = Arrays.copyOfRange(file, offset, offset + length);
		readPosition = 0;
		return nextReadFrame();
	}

	private byte[] nextReadFrame() {
		int end = Math.min(readPosition + FRAME_SIZE, readPending.length);
		byte[] frame = Arrays.copyOfRange(readPending, readPosition, end);
		readPosition = end;
		if (readPosition < readPending.length) {
			return reply(frame, MORE);
		}
		readPending = null;
		return reply(frame, OK);
	}

	private byte[] writeData(byte[] data) {
		if (data.length < 7) {
			return status(LENGTH_ERROR);
		}
		byte[] file = selectedFile(data[0]);
		if (file == null) {
			return status(FILE_NOT_FOUND);
		}
		int offset = le24(data, 1);
		int length = le24(data, 4);
		if (length == 0 || offset + length > file.length) {
			return status(BOUNDARY_ERROR);
		}
		writeFile = file;
		writeOffset = offset;
		writeBuffer = new byte[length];
		writePosition = 0;
		return takeWriteData(Arrays.copyOfRange(data, 7, data.length));
	}

	private byte[] takeWriteData(byte[] part) {
		if (writePosition + part.length > writeBuffer.length) {
			writeBuffer = null;
			return status(LENGTH_ERROR);
		}
		System.arraycopy(part, 0, writeBuffer, writePosition, part.length);
		writePosition += part.length;
		if (writePosition < writeBuffer.length) {
			return status(MORE);
		}
		System.arraycopy(writeBuffer, 0, writeFile, writeOffset, writeBuffer.length);
		writeBuffer = null;
		return status(OK);
	}

	private byte[] additionalFrame(byte[] data) {
		if (versionFrame == 1) {
			versionFrame = 2;
			return reply(new byte[] { 0x04, 0x01, 0x01, 0x01, 0x00, 0x1A, 0x05 }, MORE);
		}
		if (versionFrame == 2) {
			versionFrame = 0;
			// UID, batch number, week and year of production
			byte[] last = Arrays.copyOf(uid, 14);
			last[12] = 0x20;
			last[13] = 0x15;
			return reply(last, OK);
		}
		if (readPending != null) {
			return nextReadFrame();
		}
		if (writeBuffer != null) {
			return takeWriteData(data);
		}
		return status(ILLEGAL_COMMAND);
	}

	private byte[] selectedFile(byte fileNo) {
		Map<Integer, byte[]> files = selectedAid == null ? null : applications.get(selectedAid);
		return files == null ? null : files.get(fileNo & 0xFF);
	}

	private static int le24(byte[] bytes, int from) {
		return (bytes[from] & 0xFF) | (bytes[from + 1] & 0xFF) << 8 | (bytes[from + 2] & 0xFF) << 16;
	}

	private static byte[] reply(byte[] data, int status) {
		byte[] out = Arrays.copyOf(data, data.length + 2);
		out[data.length] = (byte) 0x91;
		out[data.length + 1] = (byte) status;
		return out;
	}

	private static byte[] status(int status) {
		return reply(new byte[0], status);
	}
}
