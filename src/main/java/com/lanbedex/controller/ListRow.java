package com.lanbedex.controller;

/**
 * A banner ad's image URL and link URL; both start as null.
 */
final class ListRow
{

    public String imageUrl;

    public String linkUrl;
}
