package com.lanbedex.app.listener;

public interface ScreenListener extends BaseListener {

    /**
     * Covers the screen's lifecycle callbacks and the metadata getters that read back what it
     * shows.
     */
    public void onStart();
    public void onPause2();
    public void onStop();
    public void onResume2();
    public void setLoading(boolean isLoading);
    public String getTitle();
    public String getSubtitle();
    public String getUrl();
    public String getDescription();
    public boolean isPlaying();
    public void setPoster(String url);
    public void setBanner(String url);
    public boolean isPaused();

}
