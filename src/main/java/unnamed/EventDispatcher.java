/*
 * Routes text events to listener methods by reflection. The constructor maps each public method
 * name of the six interfaces to its Method and to its interface's index, and the setters fill the
 * matching slot. dispatch looks up the first word, splits the rest into one word per parameter,
 * converts each with parse and invokes the method on that slot's listener. If two interfaces share
 * a method name, the later interface in the types array wins, since put overwrites.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Hands the engine's events to the six listeners. An event is a text line: the name of a
 * listener method and its arguments, separated by spaces; a last String argument takes the rest
 * of the line.
 */
public class EventDispatcher {
    /**
     * Slot i holds the listener for types[i] of the constructor; it stays null until its setter
     * runs.
     */
    private final Object[] listeners = new Object[6];
    private final HashMap<String, Method> methods = new HashMap<String, Method>();
    private final HashMap<String, Integer> owners = new HashMap<String, Integer>();

    public EventDispatcher() {
        Class<?>[] types = {NativeEventListener.class, StatusCallback.class, ConfigCallback.class,
                MessageCallback.class, ControlCallback.class, NativeExtensionListener.class};
        for (int i = 0; i < types.length; i++) {
            for (Method method : types[i].getMethods()) {
                methods.put(method.getName(), method);
                owners.put(method.getName(), i);
            }
        }
    }

    public void setSessionListener(NativeEventListener listener) {
        listeners[0] = listener;
    }

    public void setControlListener(StatusCallback listener) {
        listeners[1] = listener;
    }

    public void setDisplayListener(ConfigCallback listener) {
        listeners[2] = listener;
    }

    public void setTextListener(MessageCallback listener) {
        listeners[3] = listener;
    }

    public void setAppListener(ControlCallback listener) {
        listeners[4] = listener;
    }

    public void setExtensionListener(NativeExtensionListener listener) {
        listeners[5] = listener;
    }

    public NativeEventListener getSessionListener() {
        return (NativeEventListener) listeners[0];
    }

    /**
     * Returns false for an unknown event, missing or malformed arguments, or no listener.
     */
    public boolean dispatch(String event) {
        String[] head = event.trim().split(" ", 2);
        Method method = methods.get(head[0]);
        if (method == null || listeners[owners.get(head[0])] == null) {
            return false;
        }
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        // split with limit n yields at most n pieces, so the last parameter takes the rest of the
        // line, spaces included. Example: "notifyLabeled 5 hello world" gives ["5", "hello
        // world"]. A method without parameters ignores any trailing text.
        String[] words = types.length == 0 ? new String[0] : (head.length > 1 ? head[1] : "").split(" ", types.length);
        // Too few words, for example one word for a two-parameter method, rejects the event.
        if (words.length < types.length) {
            return false;
        }
        try {
            for (int i = 0; i < types.length; i++) {
                args[i] = parse(types[i], words[i]);
            }
            method.invoke(listeners[owners.get(head[0])], args);
            return true;
        } catch (Exception e) {
            Logger.error("AnySupport", String.format("[Native] dispatch <event : %s><error : %s>", event, e.toString()));
            return false;
        }
    }

    private static Object parse(Class<?> type, String word) {
        if (type == int.class) return Integer.parseInt(word);
        if (type == short.class) return Short.parseShort(word);
        if (type == byte.class) return Byte.parseByte(word);
        // "1" or "true" in any case gives true; any other word gives false without throwing.
        if (type == boolean.class) return word.equals("1") || Boolean.parseBoolean(word);
        // Any other parameter type gets the raw word as a String.
        return word;
    }
}
