package unnamed;

/**
 * The frame format a capture backend produces (see CaptureCore).
 */
public class CaptureConfig {
    public short videoWidth;
    public short videoHeight;
    public int format;
    public int cropLeft;
    public int cropTop;
    public int cropRight;
    public int cropBottom;
    public int rotation;
    public int flags;
    public int mode;
    public int quality;
    public int bitrate;
    public int frameRate;
}
