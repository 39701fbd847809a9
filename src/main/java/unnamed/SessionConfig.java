package unnamed;

/**
 * What the engine needs to open a session: relay address, relay port and server number,
 * and the capture and crypt settings.
 */
public class SessionConfig {
    public String relayIp;
    public String nativeLibraryDir;
    public int relayPort;
    public int serverNumber;
    public int displayRotation;
    public int restore;
    public int addonCapture;
    public int projectionCapture;
    public int crypt;
    public int httpsPort;
    public CaptureConfig captureConfig;
}
