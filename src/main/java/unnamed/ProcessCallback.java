package unnamed;

/**
 * Receives an event code and the package name it concerns.
 */
public interface ProcessCallback {
	void onProcessEvent(int eventType, String packageName);
}
