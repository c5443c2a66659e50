/*
 * Gives the wall-clock time in milliseconds since the epoch from one lazily created shared
 * instance.
 */
package billing;

public class TimeProvider {
    private static TimeProvider instance;

    public static TimeProvider getInstance() {
        if (instance == null) {
            instance = new TimeProvider();
        }
        return instance;
    }

    // The time in milliseconds
    public long now() {
        return System.currentTimeMillis();
    }
}
