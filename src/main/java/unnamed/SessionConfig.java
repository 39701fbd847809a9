package unnamed;

/**
 * What the engine needs to open a session: relay address (reservedString), relay port
 * (reservedIntF) and server number (reservedIntH), and the capture and crypt settings.
 */
public class SessionConfig {
    public String reservedString;
    public String nativeLibraryDir;
    public int reservedIntF;
    public int reservedIntH;
    public int displayRotation;
    public int restore;
    public int addonCapture;
    public int projectionCapture;
    public int crypt;
    public int httpsPort;
    public CaptureConfig captureConfig;
}
