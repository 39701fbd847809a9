/*
 * Measures wall-clock time between start and stop in seconds.
 */
package unnamed;

public class Stopwatch {
    private long startTime;
    private long endTime;

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void stop() {
        endTime = System.currentTimeMillis();
    }

    /**
     * Start and stop 1500 ms apart give 1.5.
     */
    public double getElapsedSeconds() {
        return (endTime - startTime)/1000.0;
    }
}
