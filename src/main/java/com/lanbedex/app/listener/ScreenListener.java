package com.lanbedex.app.listener;

public interface ScreenListener extends BaseListener {

    /**
     * Covers the sign-in screen's modes and the getters that read back what its inputs
     * hold.
     */
    public void showRegister();
    public void showSignIn();
    public void showChangePassword();
    public void showChangeEmail();
    public void showForgotPassword(boolean isLoading);
    public String getEmail();
    public String getPassword();
    public String getOldPassword();
    public String getConfirmPassword();
    public boolean isTermsAccepted();
    public void setEmail(String email);
    public void setPassword(String password);
    public boolean isEmailOptIn();

}
