package com.lanbedex.cache;

import com.lanbedex.app.club.view.JoinClubInfo;
import com.lanbedex.app.model.Navigator;

public final class ExpiringHolder {
    private Navigator menu;
    private JoinClubInfo listing;
    private long menuStamp;
    private long listingStamp;

    public ExpiringHolder() {
        this.menu = null;
        this.listing = null;
        this.menuStamp = 0L;
        this.listingStamp = 0L;
    }

    public final Navigator getMenu() {
        if (menu != null && System.currentTimeMillis() < menuStamp + 3600000L) {
            return menu;
        } else {
            return null;
        }
    }

    public final void setListing(JoinClubInfo list) {
        this.listing = list;
        listingStamp = System.currentTimeMillis();
    }

    public final void setMenu(Navigator nav) {
        this.menu = nav;
        menuStamp = System.currentTimeMillis();
    }

    public final JoinClubInfo getListing() {
        if (listing != null && System.currentTimeMillis() < listingStamp + 10800000L) {
            return listing;
        } else {
            return null;
        }
    }
}
