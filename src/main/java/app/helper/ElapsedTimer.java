/*
 * Measures wall-clock time from start to logElapsed and logs it at error level, both in
 * milliseconds and in whole seconds.
 */
package app.helper;

public class ElapsedTimer
{
    public final static String TAG = "i";

    private long startTime = 0;

    public void start()
    {
        startTime = System.currentTimeMillis();
    }

    public void logElapsed()
    {
        long endTime = System.currentTimeMillis();
        long actionTime = endTime - this.startTime;

        Logger.logError(TAG, "actionTime = " + actionTime);
        // Integer division truncates, so 2500 ms logs second = 2.
        Logger.logError(TAG, "second = " + actionTime / 1000);
    }
}
