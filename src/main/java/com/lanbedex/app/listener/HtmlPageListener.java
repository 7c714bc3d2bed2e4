/*
 * A BaseListener view that is handed one page address to display.
 */
package com.lanbedex.app.listener;

public interface HtmlPageListener extends BaseListener {

    /**
     * Hands the implementing view the address of the page to show.
     */
    public void setPageUrl(String url);
    
}
