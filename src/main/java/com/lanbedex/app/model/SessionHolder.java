/*
 * Keeps one MovieCollection in a static field, null until setCurrent is called and shared by every
 * caller using this class.
 */
package com.lanbedex.app.model;

public final class SessionHolder {

    private static MovieCollection current;

    public static final MovieCollection getCurrent() {
        return SessionHolder.current;
    }

    public static final void setCurrent(MovieCollection node) {
        SessionHolder.current = node;
    }
}
