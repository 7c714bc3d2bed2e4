/*
 * Serves images from a 30-entry in-memory table backed by the file cache, and queues a network
 * download when neither holds the image. getOrLoad checks memory, then disk, then fetches,
 * returning a placeholder icon meanwhile. fetchIfMissing skips the memory table and returns null
 * until a later call finds the image on disk. Downloads go through DataManager with a
 * MovieImgDataHandler that is given the receiver and msg from the caller.
 */
package com.lanbedex.cache;

import app.collect.Table;

import com.lanbedex.api.requests.MovieImgDataHandler;
import com.lanbedex.api.requests.UrlFactory;
import com.lanbedex.club.text.MoviesAppBase;
import com.lanbedex.data.handler.DataManager;
import com.lanbedex.message.MessageHandler;

public final class ContentCache {
    private final Table cache;

    public ContentCache() {
        this.cache = new Table(30);
    }

    private void enqueueFetch(String url, String imgPath, MessageHandler receiver, int msg, int width, int height, boolean persist, String storePath) {
        MovieImgDataHandler handler = new MovieImgDataHandler(receiver, msg, imgPath, persist, storePath);
        // The requested size is added to the URL: 132 by 99 for fetchIfMissing and 107 by 160 for
        // getOrLoad.
        url = UrlFactory.appendSize(url, width, height);
        DataManager.accessData(url, handler, false);
    }

    public final Object fetchIfMissing(String remoteUrl, String localPath, MessageHandler receiver, int msg) {
        Object image = FileCache.readImage(remoteUrl, localPath);
        if (image == null) {
            enqueueFetch(remoteUrl, localPath, receiver, msg, 132, 99, false, null);
        }
        return image;
    }

    public final void clear() {
        this.cache.clear();
    }

    /**
     * Once 30 entries are held, the whole table is emptied rather than one entry evicted, so the
     * 31st put leaves a table holding only the new entry.
     */
    public final void put(String key, Object value) {
        if (this.cache.size() >= 30) {
            this.cache.clear();
        }
        this.cache.put(key, value);
    }

    public final Object getOrLoad(String url, String imgPath, MessageHandler receiver, int msg) {
        Object image = cache.get(imgPath);
        if (image == null) {
            image = FileCache.readImage(url, imgPath);
            if (image == null) {
                // The download is stored under the same key that readImage builds, so a later call
                // finds it on disk and moves it into memory.
                enqueueFetch(url, imgPath, receiver, msg, 107, 160, true, FileCache.imagePath(imgPath, url));
                image = MoviesAppBase.getNonIcon();
            } else {
                put(imgPath, image);
            }
        }

        return image;
    }
}
