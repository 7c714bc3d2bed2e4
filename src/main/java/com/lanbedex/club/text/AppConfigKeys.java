/*
 * Exposes the app's name as a constant, read from BaseApp the first time the interface is
 * initialized, so the app instance must be ready by the first read of appName.
 */
package com.lanbedex.club.text;

import com.lanbedex.app.base.BaseApp;

public interface AppConfigKeys {
    public static final String appName = BaseApp.getInstance().getAppName();
}
