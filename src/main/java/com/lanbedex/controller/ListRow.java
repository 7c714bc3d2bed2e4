package com.lanbedex.controller;

/**
 * Two display strings with no behavior; both start as null.
 */
final class ListRow
{

    public String primaryText;

    public String secondaryText;
}
