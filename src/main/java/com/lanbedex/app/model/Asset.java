/*
 * Holds one asset's ids, title, offset and chapter data together with a lazily fetched payload.
 * resolveAsset asks the registry from MoviesAppBase.getInstance2() for the payload by logo and
 * assetId and caches any non-null result, while setCachedPayload replaces that cache directly.
 */
package com.lanbedex.app.model;

import app.collect.MediaLinkSink;
import com.lanbedex.message.MessageHandler;
import com.lanbedex.club.text.MoviesAppBase;

public final class Asset {

    public String assetId;
    public String offset;
    public String assetTitle;
    public int chapterNumber;
    private Object cachedPayload;
    public String logo;
    public final MediaLinkSink videoStreams;
    public String chapterType;

    public Asset() {
        this.videoStreams = new MediaLinkSink();
    }

    public final Object resolveAsset(MessageHandler messageHandler, int ladderType) {
        if (this.cachedPayload == null) {
            this.cachedPayload = MoviesAppBase.getInstance2().getRegistry().fetchIfMissing(this.logo, this.assetId, messageHandler, ladderType);
        }
        // A null fetch is not cached, so the next call tries again; until then the club hit icon
        // is returned in its place.
        return this.cachedPayload != null ? this.cachedPayload : MoviesAppBase.getClubHitIcon();
    }

    public final void setCachedPayload(Object obj) {
        this.cachedPayload = obj;
    }

    @Override
    public final String toString() {
        return this.assetTitle + " " + this.offset + " #" + this.assetId;
    }
}
