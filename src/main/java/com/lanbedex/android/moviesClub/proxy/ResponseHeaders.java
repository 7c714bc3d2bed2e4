/*
 * Full-file length and content type from the last live upstream response.
 */
package com.lanbedex.android.moviesClub.proxy;

final class ResponseHeaders
{
   public int contentLength;

   public String contentType;
}
