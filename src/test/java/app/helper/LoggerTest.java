/*
 * Checks that Logger.logDebug still writes its message when the calling frame has no source file
 * name, by calling it from inside a dynamic proxy.
 */
package app.helper;

import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void logsFromAFrameWithoutASourceFileName() {
        // A proxy class has no source file, as the frames of a build stripped of them have none.
        Runnable proxy = (Runnable) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Runnable.class},
                (self, method, args) -> {
                    Logger.logDebug("logged");
                    return null;
                });
        // Logger.level is global. The test lowers it to DEBUG so the message is not filtered, and
        // the finally block restores it for later tests.
        int level = Logger.level;
        Logger.level = Log.DEBUG;
        try {
            proxy.run();
        } finally {
            Logger.level = level;
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // Only the ending is checked, so any prefix Logger puts before the message does not
        // matter.
        assertTrue(logs.get(logs.size() - 1).msg.endsWith("logged"));
    }
}
