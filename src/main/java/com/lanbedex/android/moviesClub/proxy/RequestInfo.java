/*
 * Parsed parts of one client request; rangeHeader stays null without a Range header.
 */
package com.lanbedex.android.moviesClub.proxy;

final class RequestInfo
{
   public String path;

   public String method;

   public String rangeHeader;
}
