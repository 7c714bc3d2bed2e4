package com.lanbedex.app.listener;

public interface ScreenListener extends BaseListener {

    /**
     * Covers the screen's lifecycle callbacks and the metadata getters that read back what it
     * shows.
     */
    public void showRegister();
    public void onPause2();
    public void showChangePassword();
    public void onResume2();
    public void setLoading(boolean isLoading);
    public String getEmail();
    public String getSubtitle();
    public String getUrl();
    public String getDescription();
    public boolean isPlaying();
    public void setPoster(String url);
    public void setBanner(String url);
    public boolean isPaused();

}
