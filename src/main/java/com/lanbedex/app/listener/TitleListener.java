package com.lanbedex.app.listener;

public interface TitleListener extends BaseListener {

    /**
     * Pushes a title string into the implementing view.
     */
    public void setTitle2(String title);
    
}
