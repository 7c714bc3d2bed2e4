package com.lanbedex.util;

/**
 * Provides ability to chain exceptions, preserving stack trace of the
 * cause of the exception.
 *
 */
public final class ChainedException extends Exception {

    /** 
     * Cause of this exception
     */
    private Throwable cause;

    public ChainedException() {
        super();
    }

    public ChainedException(final String s) {
        super(s);
    }

    public ChainedException(final Throwable cause) {
        // The cause's toString becomes the message, so a null cause throws NullPointerException
        // here.
        super(cause.toString());
        this.cause = cause;
    }

    public final void printStackTrace() {
        super.printStackTrace();

        // The cause's trace is printed after this exception's own trace.
        if (cause != null) {
            System.err.println("Caused By: " + cause.toString());
            cause.printStackTrace();
        }
    }
}
