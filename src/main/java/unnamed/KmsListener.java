/*
 * Callbacks that KmsClient's threads invoke for connection events.
 */
package unnamed;

public interface KmsListener {
    public void onConnectResult(int errorCode);
    public void onDisconnected();
    public void onReauthRequired();
    public void onRestart();
}
