/*
 * Receives a JoinClubInfo through a single profile change callback.
 */
package com.lanbedex.app.listener;

import com.lanbedex.app.club.view.JoinClubInfo;

public interface ProfileListener extends BaseListener {

    public void onProfileChanged(JoinClubInfo profile);

}
