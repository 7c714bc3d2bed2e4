/*
 * Supplies a name, a code and a rating, all as strings.
 */
package com.lanbedex.app.listener;

public interface InfoSource extends BaseListener {

    public String getName();
    public String getCode();
    public String getRating();
}
