/*
 * Gates android.util.Log calls on the shared static level and prefixes each message with the
 * calling file, method and line. A message is written only when level is at or below its priority:
 * setting level to Log.INFO (4) lets info, warn and error through but not debug. The Objects
 * variants join their arguments before logging. logDebug alone takes its tag from the caller's
 * file name instead of a parameter.
 */
package app.helper;

import android.util.Log;

public abstract class Logger
{
    public static String logPrefix = "REAL";
    // Above every android.util.Log level, so nothing is logged by default
    public static int level = 8;

    public static void logDebug(final String p_message)
    {
        if (level <= Log.DEBUG)
        {
            Log.d(callerFileName(), callerPrefix() + p_message);
        }
    }

    public static void logDebugTagged(final String p_tag, final String p_message)
    {
        if (level <= Log.DEBUG)
        {
            Log.d(p_tag, callerPrefix() + p_message);
        }
    }

    public static void logDebugWithThrowable(final String p_tag, final String p_message, final Throwable p_throwable)
    {
        if (level <= Log.DEBUG)
        {
            Log.d(p_tag, callerPrefix() + p_message, p_throwable);
        }
    }

    public static void logDebugObjects(final String p_tag, final Object... p_messageObjects)
    {
        if (level <= Log.DEBUG)
        {
            Log.d(p_tag, callerPrefix() + concatObjects(p_messageObjects));
        }

    }

    public static void logError(final String p_tag, final String p_message)
    {
        if (level <= Log.ERROR)
        {
            Log.e(p_tag, callerPrefix() + p_message);
        }
    }

    public static void logErrorObjects(final String p_tag, final Object... p_messageObjects)
    {
        if (level <= Log.ERROR)
        {
            Log.e(p_tag, callerPrefix() + concatObjects(p_messageObjects));
        }
    }

    public static void logInfo(final String p_tag, final String p_message)
    {
        if (level <= Log.INFO)
        {
            Log.i(p_tag, callerPrefix() + p_message);
        }
    }

    public static void logInfoObjects(final String p_tag, final Object... p_messageObjects)
    {
        if (level <= Log.INFO)
        {
            Log.i(p_tag, callerPrefix() + concatObjects(p_messageObjects));
        }
    }

    /**
     * True only when level is at or below Log.VERBOSE (2); AppUtils reads it to switch on its
     * extra logging.
     */
    public static boolean isVerbose()
    {
        return level <= Log.VERBOSE;
    }

    public static void logWarn(final String p_tag, final String p_message)
    {
        if (level <= Log.WARN)
        {
            Log.w(p_tag, callerPrefix() + p_message);
        }
    }

    public static void logWarnObjects(final String p_tag, final Object... p_messageObjects)
    {
        if (level <= Log.WARN)
        {
            Log.w(p_tag, callerPrefix() + concatObjects(p_messageObjects));
        }
    }

    private static String callerFileName()
    {
        // Uses the same frame arithmetic as callerPrefix; logDebug is its only caller, so index 4
        // is the code that called logDebug.
        int _caller_method_stack_index = 4;

        // Returns an array of stack trace elements representing the stack dump of this thread.
        StackTraceElement _stackTraceElement = Thread.currentThread().getStackTrace()[_caller_method_stack_index];

        String _callerFileName = "";

        if (_stackTraceElement != null)
        {
            // ex) LegacyRequest.java => LegacyRequest
            _callerFileName = StringUtils.orEmpty(_stackTraceElement.getFileName());
            _callerFileName = _callerFileName.replaceFirst("\\.java$", "");
        }

        return _callerFileName;
    }

    private static String callerPrefix()
    {
        // Index 4 skips the stack dump's own frames, this method and the public log method, which
        // leaves the code that called Logger. One more helper between a public log method and this
        // call would report the wrong caller.
        int _caller_method_stack_index = 4;

        // Returns an array of stack trace elements representing the stack dump of this thread.
        StackTraceElement _stackTraceElement = Thread.currentThread().getStackTrace()[_caller_method_stack_index];

        StringBuilder _builder = new StringBuilder();

        if (_stackTraceElement != null)
        {
            // ex) LegacyRequest.java => LegacyRequest
            String _callerFileName = StringUtils.orEmpty(_stackTraceElement.getFileName());
            _callerFileName = _callerFileName.replaceFirst("\\.java$", "");
            String _callerMethodName = StringUtils.orEmpty(_stackTraceElement.getMethodName());
            int _callerLineNumber = _stackTraceElement.getLineNumber();

            _builder.setLength(0);

            // Produces, for example, "-- [LegacyRequest] [load()] [42] " ahead of the message.
            return _builder.append("--")
                    .append(" ").append("[")
                    .append(_callerFileName).append("]").append(" ").append("[")
                    .append(_callerMethodName).append("()").append("]").append(" ").append("[")
                    .append(_callerLineNumber).append("]").append(" ").toString();
        }

        return "";
    }

    /**
     * Returns null for a null array and an empty string for an empty one. Elements are joined with
     * no separator and nulls print as null, so ("id=", 7, null) gives "id=7null".
     */
    private static String concatObjects(Object... p_array)
    {
        StringBuilder _builder = new StringBuilder();

        String _returnValue = null;

        if (p_array != null)
        {
            if (p_array.length > 0)
            {
                for (Object p_object : p_array)
                {
                    if (p_object == null)
                    {
                        _builder.append("null");
                    }
                    else
                    {
                        _builder.append(p_object.toString());
                    }
                }
            }

            _returnValue = _builder.toString();
        }

        return _returnValue;
    }
}
