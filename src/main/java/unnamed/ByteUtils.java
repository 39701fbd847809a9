/*
 * Converts between Java primitives and raw byte arrays at a caller-given offset, and decodes or
 * encodes text fields of fixed length. Methods without a BE suffix use little-endian order. Every
 * method is static and keeps no state: it reads from or writes into the caller's array directly,
 * so the field layout and the offsets are up to the caller.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Fixed-width little- and big-endian readers and writers. Callers must keep offset plus field
 * width inside the array, or Java's bounds check throws.
 */
public class ByteUtils {

	/**
	 * The least significant byte is written first, so 0x0102 is stored as 02 01 00 00 00 00 00 00.
	 */
	public final static void writeLong(long v, byte[] buffer, int pos) {
		buffer[pos + 0] = (byte) (v & 0xFF);
		buffer[pos + 1] = (byte) ((v >> 8) & 0xFF);
		buffer[pos + 2] = (byte) ((v >> 16) & 0xFF);
		buffer[pos + 3] = (byte) ((v >> 24) & 0xFF);
		buffer[pos + 4] = (byte) ((v >> 32) & 0xFF);
		buffer[pos + 5] = (byte) ((v >> 40) & 0xFF);
		buffer[pos + 6] = (byte) ((v >> 48) & 0xFF);
		buffer[pos + 7] = (byte) ((v >> 56) & 0xFF);
	}

	public final static void writeInt(int v, byte[] buffer, int pos) {
		buffer[pos + 0] = (byte) (v & 0xFF);
		buffer[pos + 1] = (byte) ((v >> 8) & 0xFF);
		buffer[pos + 2] = (byte) ((v >> 16) & 0xFF);
		buffer[pos + 3] = (byte) ((v >> 24) & 0xFF);
	}

	public final static void writeShort(short v, byte[] buffer, int pos) {
		buffer[pos + 0] = (byte) (v & 0xFF);
		buffer[pos + 1] = (byte) ((v >> 8) & 0xFF);
	}

	public static short readShort(byte[] buffer, int pos) {
		// The low byte is masked so it stays unsigned, while the high byte keeps its sign. For
		// example, FF 7F gives 0x7FFF and 00 80 gives -32768.
		return (short) (((buffer[pos] & 0xFF) << 0) + (buffer[pos + 1] << 8));
	}

	public static long readLong(byte[] buffer, int pos) {
		// Only the top byte is left unmasked. After the shift by 56, its sign extension falls
		// outside the long, so it needs no mask.
		return (((buffer[pos + 0] & 0xFFL) << 0) +
		 		((buffer[pos + 1] & 0xFFL) << 8) +
				((buffer[pos + 2] & 0xFFL) << 16) +
				((buffer[pos + 3] & 0xFFL) << 24) +
		     	((buffer[pos + 4] & 0xFFL) << 32) +
		     	((buffer[pos + 5] & 0xFFL) << 40) +
		     	((buffer[pos + 6] & 0xFFL) << 48) +
		     	((long) buffer[pos + 7] << 56));
	}

	public static boolean readBoolean(byte[] data, int offset) {
		if(data[offset] != 0) {
			return true;
		}

		return false;
	}

	public static short readShortBE(byte[] data, int offset) {
		// Bytes 12 34 give 0x1234. The high byte stays signed, so 80 00 gives -32768.
		int value = ((data[offset + 0]) << 8) + ((data[offset + 1] & 255) << 0);
		return ((short)value);
	}

	public static short readShortLE(byte[] data, int offset) {
		int value = ((data[offset + 0] & 255) << 0) + ((data[offset + 1]) << 8);
		return ((short)value);
	}

	public static int readIntBE(byte[] data, int offset) {
		return ((data[offset + 0]) << 24) + ((data[offset + 1] & 255) << 16) + ((data[offset + 2] & 255) << 8) + ((data[offset + 3] & 255) << 0);
	}

	public static int readIntLE(byte[] data, int offset) {
		// Bytes 01 00 00 80 are read as 0x80000001, which is negative, because the unmasked top
		// byte carries the sign.
		return ((data[offset + 3]) << 24) + ((data[offset + 2] & 255) << 16) + ((data[offset + 1] & 255) << 8) + ((data[offset + 0] & 255) << 0);
	}

	public static double readDouble(byte[] data, int offset) {
		// Assembles the IEEE 754 bit pattern in little-endian order and then reinterprets those
		// bits as a double without any numeric conversion.
		return Double.longBitsToDouble(((data[offset + 0] & 0xffL)) + ((data[offset + 1] & 0xffL) << 8) + ((data[offset + 2] & 0xffL) << 16) + ((data[offset + 3] & 0xffL) << 24) + ((data[offset + 4] & 0xffL) << 32) + ((data[offset + 5] & 0xffL) << 40) + ((data[offset + 6] & 0xffL) << 48) + (((long)data[offset + 7]) << 56));
	}

	public static String readString(byte[] data, int offset, int length) {
		String result;
		byte[] buffer = new byte[length];
		System.arraycopy(data, offset, buffer, 0, length);
		// The last byte of the copy is forced to zero, so a field of length n decodes at most n-1
		// bytes. trim() then removes that zero along with edge spaces. A length of zero makes this
		// index -1 and throws.
		buffer[buffer.length - 1] = 0;
		try {
			result = new String(buffer, "ksc5601").trim();
		}
		catch(UnsupportedEncodingException e) {
			// An unknown charset name gives an empty string instead of propagating the exception.
			e.printStackTrace();
			result = "";
		}

		return result;
	}

	public static String readStringWithCharset(byte[] data, int offset, int length, String charsetName) {
		String result;
		byte[] buffer = new byte[length];
		System.arraycopy(data, offset, buffer, 0, length);
		buffer[buffer.length - 1] = 0;
		try {
			result = new String(buffer, charsetName).trim();
		}
		catch(UnsupportedEncodingException e) {
			e.printStackTrace();
			result = "";
		}

		return result;
	}

	public static void writeByte(byte[] data, int offset, byte value) {
		data[offset + 0] = value;
	}

	public static void writeShortBE(byte[] data, int offset, short value) {
		// The cast keeps only the low eight bits, so using >>> or >> gives the same bytes here.
		data[offset + 1] = (byte) value;
		data[offset + 0] = (byte) (value >>> 8);
	}

	public static void writeShortLE(byte[] data, int offset, short value) {
		data[offset + 0] = (byte) value;
		data[offset + 1] = (byte) (value >>> 8);
	}

	public static void writeIntBE(byte[] data, int offset, int value) {
		data[offset + 3] = (byte) value;
		data[offset + 2] = (byte) (value >>> 8);
		data[offset + 1] = (byte) (value >>> 16);
		data[offset + 0] = (byte) (value >>> 24);
	}

	public static void writeIntLE(byte[] data, int offset, int value) {
		data[offset + 0] = (byte) value;
		data[offset + 1] = (byte) (value >>> 8);
		data[offset + 2] = (byte) (value >>> 16);
		data[offset + 3] = (byte) (value >>> 24);
	}

	public static byte[] writeString(String text, byte[] data, int offset) {
		byte[] bytes;
		if(text != null) {
			// Uses the platform default charset and writes no terminator or padding, so bytes past
			// the text length keep their old values. A null text leaves data unchanged.
			bytes = text.getBytes();
			int index;
			for(index = 0; index < bytes.length; ++index) {
				data[index + offset] = bytes[index];
			}
		}

		return data;
	}

	public static long bytesToKb(long bytes) {
		// Integer division truncates toward zero, so 1500 gives 1 and -1500 gives -1.
		return bytes / 1024;
	}
}
