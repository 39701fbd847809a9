package unnamed;

/**
 * Root of the capture backends.
 */
public abstract class CaptureBase {
}
