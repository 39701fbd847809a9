package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * One message to the viewer. It holds what its setters are given, each as a field in the order
 * the setters ran, and toBytes gives the wire form: id (int32 LE), field count (1 byte), then each
 * field as its kind byte and values. Strings are UTF-8 and byte arrays carry an int32 LE length.
 */
public class Packet {
    public static final byte TYPED_BYTE = 1;
    public static final byte TYPED_STRING = 2;
    public static final byte TYPED_BYTES = 3;
    public static final byte ID_AND_STRING = 4;
    public static final byte STRING_WITH_BYTE = 5;
    public static final byte BYTES_WITH_INT = 6;
    public static final byte BOOLEAN_AND_INT = 7;
    public static final byte VALUE = 8;

    private final int id;
    private int fieldCount = 0;
    private final ByteArrayOutputStream fields = new ByteArrayOutputStream();

    public Packet(int id) {
        this.id = id;
    }

    public void setTypedByte(byte type, byte value) {
        begin(TYPED_BYTE);
        fields.write(type);
        fields.write(value);
    }

    public void setTypedString(byte type, String text) {
        begin(TYPED_STRING);
        fields.write(type);
        writeBytes(text.getBytes(StandardCharsets.UTF_8));
    }

    public void setTypedBytes(byte type, byte[] data) {
        begin(TYPED_BYTES);
        fields.write(type);
        writeBytes(data);
    }

    public void setIdAndString(int stringId, String text) {
        begin(ID_AND_STRING);
        writeInt(stringId);
        writeBytes(text.getBytes(StandardCharsets.UTF_8));
    }

    public void setStringWithByte(String text, byte value) {
        begin(STRING_WITH_BYTE);
        writeBytes(text.getBytes(StandardCharsets.UTF_8));
        fields.write(value);
    }

    public void setBytesWithInt(int type, byte[] data, int value) {
        begin(BYTES_WITH_INT);
        writeInt(type);
        writeBytes(data);
        writeInt(value);
    }

    public void setBooleanAndInt(int code, boolean result, int value) {
        begin(BOOLEAN_AND_INT);
        writeInt(code);
        fields.write(result ? 1 : 0);
        writeInt(value);
    }

    public void setValue(int value) {
        begin(VALUE);
        writeInt(value);
    }

    public byte[] toBytes() {
        byte[] body = fields.toByteArray();
        byte[] data = new byte[5 + body.length];
        ByteUtils.writeIntLE(data, 0, id);
        data[4] = (byte) fieldCount;
        System.arraycopy(body, 0, data, 5, body.length);
        return data;
    }

    private void begin(byte kind) {
        fieldCount++;
        fields.write(kind);
    }

    private void writeInt(int value) {
        byte[] b = new byte[4];
        ByteUtils.writeIntLE(b, 0, value);
        fields.write(b, 0, 4);
    }

    private void writeBytes(byte[] data) {
        writeInt(data.length);
        fields.write(data, 0, data.length);
    }
}
