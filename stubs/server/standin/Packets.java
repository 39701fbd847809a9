/*
 * The relay stand-in's reader of the app's Packet wire form (see unnamed.Packet), for printing.
 */
package standin;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class Packets {
    private static final String[] SESSION_TYPES = {"mobile-init", "screen-on", "", "", "", "orientation", "video-state",
            "", "", "audio-state", "", "", "", "", "", "app-removed", "", "", "", "", "", "screenshot"};

    private static String bytes(ByteBuffer in) {
        byte[] data = new byte[in.getInt()];
        in.get(data);
        return new String(data, StandardCharsets.UTF_8);
    }

    private static String type(int type) {
        return type >= 0 && type < SESSION_TYPES.length && !SESSION_TYPES[type].isEmpty() ? SESSION_TYPES[type] : "type " + type;
    }

    private static String image(byte[] data) {
        try {
            java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(data));
            return image == null ? "" : ", image " + image.getWidth() + "x" + image.getHeight();
        } catch (java.io.IOException e) {
            return "";
        }
    }

    public static String describe(byte[] message, int offset) {
        ByteBuffer in = ByteBuffer.wrap(message, offset, message.length - offset).order(ByteOrder.LITTLE_ENDIAN);
        StringBuilder text = new StringBuilder("id " + in.getInt());
        int count = in.get();
        for (int i = 0; i < count; i++) {
            switch (in.get()) {
                case 1: text.append(" | ").append(type(in.get())).append(" = ").append(in.get()); break;
                case 2: text.append(" | ").append(type(in.get())).append(" = ").append(bytes(in)); break;
                case 3:
                    int kind = in.get();
                    byte[] data = new byte[in.getInt()];
                    in.get(data);
                    text.append(" | ").append(type(kind)).append(" = ").append(data.length).append(" bytes").append(image(data));
                    break;
                case 4: text.append(" | ").append(in.getInt()).append(": ").append(bytes(in)); break;
                case 5: text.append(" | chat \"").append(bytes(in)).append("\" type ").append(in.get()); break;
                case 6:
                    int menu = in.getInt();
                    byte[] json = new byte[in.getInt()];
                    in.get(json);
                    text.append(" | menu ").append(menu).append(" = ").append(new String(json, StandardCharsets.UTF_16LE)).append(" (").append(in.getInt()).append(")");
                    break;
                case 7: text.append(" | result ").append(in.getInt()).append(in.get() != 0 ? " ok" : " failed").append(", value ").append(in.getInt()); break;
                case 8: text.append(" | value ").append(in.getInt()); break;
                default: text.append(" | ?");
            }
        }
        return text.toString();
    }
}
