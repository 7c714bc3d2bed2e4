package com.lanbedex.app.model;

import app.collect.MediaLinkSink;
import com.lanbedex.message.MessageHandler;
import com.lanbedex.club.text.MoviesAppBase;

public final class Asset {

    public String assetId;
    public String assetType;
    public String assetTitle;
    public int assetSize;
    private Object cachedPayload;
    public String assetKey;
    /**
     * Final: the tag list is created once and never replaced.
     */
    public final MediaLinkSink assetTags;
    public String assetUrl;

    public Asset() {
        this.assetTags = new MediaLinkSink();
    }

    public final Object resolveAsset(MessageHandler messageHandler, int ladderType) {
        // The first non-null load is cached. A null load is retried on the next call.
        if (this.cachedPayload == null) {
            this.cachedPayload = MoviesAppBase.getInstance2().getRegistry().fetchIfMissing(this.assetKey, this.assetId, messageHandler, ladderType);
        }
        // Falls back to the shared club icon, so callers never get null back.
        return this.cachedPayload != null ? this.cachedPayload : MoviesAppBase.getClubHitIcon();
    }

    public final void setCachedPayload(Object obj) {
        // Replaces any cached payload; passing null forces a reload on the next resolveAsset call.
        this.cachedPayload = obj;
    }

    @Override
    public final String toString() {
        return this.assetTitle + " " + this.assetType + " #" + this.assetId;
    }
}
