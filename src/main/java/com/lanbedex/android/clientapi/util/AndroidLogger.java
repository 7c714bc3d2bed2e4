package com.lanbedex.android.clientapi.util;

import android.util.Log;

import com.lanbedex.util.Logger;

/**
 * Logger that writes its messages to the Android <code>Log</code>.
 */
public final class AndroidLogger extends Logger {

    /**
     * Writes a message to the Android log at the given level.
     * 
     * @param logLevel
     *            the logLevel for this message.
     * @param type
     *            a String representing a broad category, by convention the
     *            class name.
     * @param msg
     *            additional details specific to this message being logged.
     */
    @Override
    final protected void emit(final int logLevel, final String type, String msg,
            final Throwable t) {
        // A null message is logged as an empty string.
        if (msg == null) {
            msg = "";
        }

        // Levels 0 to 4 map to error, warn, info, debug and verbose. Any other level is logged as
        // a warning under "AndroidLogUtil" and the throwable is dropped.
        switch (logLevel) {
            case 0:
                if (t != null) {
                    Log.e(type, msg, t);
                } else {
                    Log.e(type, msg);
                }
                break;
            case 1:
                if (t != null) {
                    Log.w(type, msg, t);
                } else {
                    Log.w(type, msg);
                }
                break;
            case 2:
                if (t != null) {
                    Log.i(type, msg, t);
                } else {
                    Log.i(type, msg);
                }
                break;
            case 3:
                if (t != null) {
                    Log.d(type, msg, t);
                } else {
                    Log.d(type, msg);
                }
                break;
            case 4:
                if (t != null) {
                    Log.v(type, msg, t);
                } else {
                    Log.v(type, msg);
                }
                break;
            default:
                Log.w("AndroidLogUtil", "log: Invalid logLevel " + logLevel + " for msg " + msg,
                        null);
                break;
        }
    }
}
