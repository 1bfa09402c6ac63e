/*
 * Wraps android.util.Log so each message carries the calling class, method and line, and is split
 * into 1000-character logcat entries. Each public method with a tag checks OUTPUT_LOG, then
 * compares its level with LOG_LEVEL, then passes showLog the stack frame at index 3 as the caller.
 * The tagless overloads forward with a null tag. Because OUTPUT_LOG is false, every call returns
 * before anything is built or printed. DataUtil's string Base64 encoder is one caller.
 */
package com.lorreno.user.paypoplibrary.network.utils;

import android.text.TextUtils;

import java.lang.reflect.Array;

/**
 * 기존 android.util.Log를 넘어서서 stacktrace정보를 추가함
 * 아래의 OUTPUT_LOG, LOG_LEVEL 값에 따라 로그가 출력됨
 */

public class Log {
    /**
     * Master switch: while it is false each public method returns at its first check, or forwards
     * to one that does.
     */
    private static final boolean OUTPUT_LOG = false;
    private static final int DEBUG = android.util.Log.DEBUG;
    private static final int VERBOSE = android.util.Log.VERBOSE;
    private static final int INFO = android.util.Log.INFO;
    private static final int WARN = android.util.Log.WARN;
    private static final int ERROR = android.util.Log.ERROR;
    private static final int ASSERT = android.util.Log.ASSERT;

    /**
     * Levels follow android.util.Log's order, VERBOSE 2 up to ASSERT 7, and a method returns early
     * when LOG_LEVEL exceeds its own level. Set to WARN, for example, it silences v, d and i while
     * w, e and wtf still print.
     */
    private static final int LOG_LEVEL = VERBOSE;

    private static void showLog(int level, String tag, String msg, Throwable tr, StackTraceElement calling) {
        // A null message is logged as empty text, since new StringBuilder(null) in setLog would
        // throw.
        if (msg == null) {
            msg = "";
        }

        // showLog passes tr with every chunk, so a throwable's stack trace appears once per chunk.
        String[][] log = setLog(tag, msg, calling);

        // Each chunk goes out as its own logcat entry under the same tag. A level other than
        // the six level constants prints nothing.
        for (String message : log[1]) {
            switch (level) {
                case DEBUG: {
                    android.util.Log.d(log[0][0], message, tr);
                    break;
                }
                case VERBOSE: {
                    android.util.Log.v(log[0][0], message, tr);
                    break;
                }
                case INFO: {
                    android.util.Log.i(log[0][0], message, tr);
                    break;
                }
                case WARN: {
                    android.util.Log.w(log[0][0], message, tr);
                    break;
                }
                case ERROR: {
                    android.util.Log.e(log[0][0], message, tr);
                    break;
                }
                case ASSERT: {
                    android.util.Log.wtf(log[0][0], message, tr);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    // 메시지를 1000자 단위로 나누어 [0][0]에 태그, [1]에 메시지 조각을 담음
    private static String[][] setLog(String tag, String msg, StackTraceElement calling) {
        // Builds the prefix "[method (line)] ". With a tag, the caller's class name is inserted
        // after the bracket, giving "[com.x.Foo : run (42)] text"; without one, the class name
        // becomes the tag instead.
        StringBuilder stringBuilder = new StringBuilder(msg);
        stringBuilder.insert(0, "[" + calling.getMethodName() + " (" + calling.getLineNumber() + ")] ");

        if (tag == null || TextUtils.isEmpty(tag)) {
            tag = calling.getClassName();
        } else {
            stringBuilder.insert(1, calling.getClassName() + " : ");
        }

        // Both rows get length/1000 + 1 slots, but only log[0][0] of the first row is used. A
        // 2500-character text gives chunks of 1000, 1000 and 500; at exactly 2000 the third chunk
        // is empty and is still logged.
        String[][] log = new String[2][stringBuilder.length() / 1000 + 1];
        log[0][0] = tag;

        for (int i = 0; i <= stringBuilder.length() / 1000; i++) {
            int startLine = i * 1000;
            int endLine = (i + 1) * 1000;
            if(endLine > stringBuilder.length()) {
                endLine = stringBuilder.length();
            }
            log[1][i] = stringBuilder.substring(startLine, endLine);
        }

        return log;
    }

    /**
     * Each level method has this shape: the two guards, then showLog with its own level and, here,
     * no throwable.
     */
    public static void d(String tag, String msg) {
        if (!OUTPUT_LOG) {
            return;
        }
        if (LOG_LEVEL > DEBUG) {
            return;
        }

        // The frame at index 3 is taken as the caller whose class, method and line go into the
        // prefix.
        showLog(DEBUG, tag, msg, null, Thread.currentThread().getStackTrace()[3]);
    }
    /**
     * Tagless form; setLog then uses the caller's class name as the tag.
     */
    public static void d(String msg) {
        d(null, msg);
    }

    /**
     * Throwable variant; tr goes through to android.util.Log.d for each chunk.
     */
    public static void d(String tag, String msg, Throwable tr) {
        if (!OUTPUT_LOG) {
            return;
        }
        if (LOG_LEVEL > DEBUG) {
            return;
        }

        showLog(DEBUG, tag, msg, tr, Thread.currentThread().getStackTrace()[3]);
    }
    public static void d(String msg, Throwable tr) {
        d(null, msg, tr);
    }

    /**
     * ERROR is above VERBOSE, so with the current LOG_LEVEL this level passes the second check.
     */
    public static void e(String tag, String msg) {
        if (!OUTPUT_LOG) {
            return;
        }
        if (LOG_LEVEL > ERROR) {
            return;
        }

        showLog(ERROR, tag, msg, null, Thread.currentThread().getStackTrace()[3]);
    }
    public static void e(String msg) {
        e(null, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (!OUTPUT_LOG) {
            return;
        }
        if (LOG_LEVEL > ERROR) {
            return;
        }

        showLog(ERROR, tag, msg, tr, Thread.currentThread().getStackTrace()[3]);
    }
    public static void e(String msg, Throwable tr) {
        e(null, msg, tr);
    }

    public static void i(String tag, String msg) {
        if (!OUTPUT_LOG) {
            return;
        }
        if (LOG_LEVEL > INFO) {
            return;
        }

        showLog(INFO, tag, msg, null, Thread.currentThread().getStackTrace()[3]);
    }
    public static void i(String msg) {
        i(null, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (!OUTPUT_LOG) {
            return;
        }
        if (LOG_LEVEL > INFO) {
            return;
        }

        showLog(INFO, tag, msg, tr, Thread.currentThread().getStackTrace()[3]);
    }
    public static void i(String msg, Throwable tr) {
        i(null, msg, tr);
    }

    /**
     * VERBOSE is the lowest level, so v prints only while LOG_LEVEL is VERBOSE.
     */
    public static void v(String tag, String msg) {
        if (!OUTPUT_LOG) {
            return;
        }
        if (LOG_LEVEL > VERBOSE) {
            return;
        }

        showLog(VERBOSE, tag, msg, null, Thread.currentThread().getStackTrace()[3]);
    }
    public static void v(String msg) {
        v(null, msg);
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (!OUTPUT_LOG) {
            return;
        }
        if (LOG_LEVEL > VERBOSE) {
            return;
        }

        showLog(VERBOSE, tag, msg, tr, Thread.currentThread().getStackTrace()[3]);
    }
    public static void v(String msg, Throwable tr) {
        v(null, msg, tr);
    }

    /**
     * w passes whenever LOG_LEVEL is WARN or lower.
     */
    public static void w(String tag, String msg) {
        if (!OUTPUT_LOG) {
            return;
        }
        if (LOG_LEVEL > WARN) {
            return;
        }

        showLog(WARN, tag, msg, null, Thread.currentThread().getStackTrace()[3]);
    }
    public static void w(String msg) {
        w(null, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (!OUTPUT_LOG) {
            return;
        }
        if (LOG_LEVEL > WARN) {
            return;
        }

        showLog(WARN, tag, msg, tr, Thread.currentThread().getStackTrace()[3]);
    }
    public static void w(String msg, Throwable tr) {
        w(null, msg, tr);
    }

    /**
     * ASSERT is the highest level, so wtf passes the level check for any LOG_LEVEL up to ASSERT;
     * its output goes through android.util.Log.wtf.
     */
    public static void wtf(String tag, String msg) {
        if (!OUTPUT_LOG) {
            return;
        }
        if (LOG_LEVEL > ASSERT) {
            return;
        }

        showLog(ASSERT, tag, msg, null, Thread.currentThread().getStackTrace()[3]);
    }
    public static void wtf(String msg) {
        wtf(null, msg);
    }

    public static void wtf(String tag, String msg, Throwable tr) {
        if (!OUTPUT_LOG) {
            return;
        }
        if (LOG_LEVEL > ASSERT) {
            return;
        }

        showLog(ASSERT, tag, msg, tr, Thread.currentThread().getStackTrace()[3]);
    }
    /**
     * Like the other tagless wrappers, only forwards with a null tag and so goes through both
     * guards of the tagged form.
     */
    public static void wtf(String msg, Throwable tr) {
        wtf(null, msg, tr);
    }
}
