package com.lanbedex.app.listener;

public interface ProfileListener extends BaseListener {

    /**
     * Called to hand the view the profile data after a change.
     */
    public void onProfileChanged(ProfileData profile);

}
