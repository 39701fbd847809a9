/*
 * Receives a bare code, a code with text, or text alone.
 */
package unnamed;

public interface MessageCallback {
    void onCode(int code);

    void onCodeText(int code, String text);

    void onText(String text);
}
