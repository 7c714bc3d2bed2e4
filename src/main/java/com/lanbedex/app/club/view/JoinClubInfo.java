/*
 * Plain holder with public, mutable fields and no checks; any text not set stays null.
 */
package com.lanbedex.app.club.view;

/**
 * The texts of the join-club screen, as the server sends them.
 */
public final class JoinClubInfo {
    public String title;
    public String tagline;
    public String tagline2;
    public String description;
    public String viewPlans;
    public String disclaimer;
    public String smallPrint;
}
