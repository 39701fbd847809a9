package unnamed;

public class ByteUtils {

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
		return (short) (((buffer[pos] & 0xFF) << 0) + (buffer[pos + 1] << 8));
	}

	public static long readLong(byte[] buffer, int pos) {
		return (((buffer[pos + 0] & 0xFFL) << 0) +
		 		((buffer[pos + 1] & 0xFFL) << 8) +
				((buffer[pos + 2] & 0xFFL) << 16) +
				((buffer[pos + 3] & 0xFFL) << 24) +
		     	((buffer[pos + 4] & 0xFFL) << 32) +
		     	((buffer[pos + 5] & 0xFFL) << 40) +
		     	((buffer[pos + 6] & 0xFFL) << 48) +
		     	((long) buffer[pos + 7] << 56));
	}
	
}
