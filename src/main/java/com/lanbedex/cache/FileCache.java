/*
 * Reads parsed menus, pages and single items from the platform's cache entries, and reads images
 * from the platform's object store. Each public loader builds a key from the app id plus an id,
 * then fetchCached checks the entry's freshness and age, opens it and hands the stream to a
 * StreamLoader. Menus and pages expire after 24 hours, items after 72. Any exception while looking
 * up, opening or parsing yields null, so callers see the same result as for a missing entry.
 */
package com.lanbedex.cache;

import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.app.model.Bookmarks;
import com.lanbedex.app.model.Movie;
import com.lanbedex.app.model.MovieCollection;
import com.lanbedex.util.IOUtil;
import com.lanbedex.util.Logger;

import java.io.InputStream;

import store.io.file.cache.CachedFile;

public final class FileCache {
    /**
     * 24 hours gives 86,400,000 ms here, and 72 hours gives 259,200,000 ms for items.
     */
    private static final long maxMenuAge = toMillis(24, 0, 0);
    private static final long maxItemAge = toMillis(72, 0, 0);

    // Only the hours are counted; minutes and seconds do not add to the result.
    private static long toMillis(int hours, int minutes, int seconds) {
        long millis = 0L;
        millis += 1000L * 60L * 60L * hours;
        return millis;
    }

    /**
     * Loads the cached menu list, or returns null if it is missing or too old.
     */
    public static Bookmarks loadMenu() {
        // The menu list always uses the fixed id "1511", so its key is the app id followed by
        // "menu1511".
        return (Bookmarks) fetchCached(menuPath("1511"), maxMenuAge, new CategoryLoader());
    }

    public static MovieCollection loadPage(String pageId, boolean ignoreFolderWithoutVideolinks) {
        String path = menuPath(pageId);
        MenuLoader loader = new MenuLoader();
        loader.ignoreFolderWithoutVideolinks = ignoreFolderWithoutVideolinks;
        return (MovieCollection)fetchCached(path, maxMenuAge, loader);
    }

    private static Object fetchCached(String path, long maxAge, StreamLoader loader) {
        InputStream stream = null;
        CachedFile entry = null;

        Object result;
        try {
            CachedFile found = PlatformRegistry.getPlatform().findEntry(path);
            if(found != null) {
                if(found.isFresh()) {
                    // A maxAge of zero or less turns the age check off. Otherwise, with 86,400,000
                    // ms an entry written 25 hours ago is 90,000,000 ms old and is evicted.
                    if(maxAge > 0L) {
                        long cacheTime = found.getTime();
                        if(System.currentTimeMillis() - cacheTime > maxAge) {
                            found.evict();
                            found = null;
                        }
                    }
                } else {
                    // An entry that is not fresh is discarded rather than evicted; either way
                    // found becomes null, so nothing is read from it.
                    found.discard();
                    found = null;
                }
            }
            // only an entry that passed the checks is closed afterwards
            entry = found;

            if(entry == null) {
                // Returning here still runs the finally block, with stream and entry both null.
                return null;
            }

            stream = entry.openStream();
            // The entry's stored time is passed on so ItemLoader can stamp it on the parsed movie.
            result = loader.load(stream, entry.getTime());
        } catch (Exception e) {
            Logger.warn("FileCache", "Unable to open cached category list", e);
            return null;
        } finally {
            IOUtil.closeInputStream(stream);
            IOUtil.closeConnection(entry);
        }

        return result;
    }

    public static String menuPath(String menuId){
        return PlatformRegistry.getPlatform().getAppId() + "menu" + menuId;
    }

    public static String imagePath(String imageId, String url) {
        // The key keeps the URL's extension: id "42" with a URL ending ".jpg" gives the app id
        // plus "image_42.jpg". A URL with no '.' makes lastIndexOf return -1, and substring then
        // throws.
        return PlatformRegistry.getPlatform().getAppId() + "image_"
                + imageId + url.substring(url.lastIndexOf('.'), url.length());
    }

    public static Movie loadItem(String itemId){
        return (Movie) fetchCached(menuPath(itemId), maxItemAge, new ItemLoader());
    }

    public static Object readImage(String url, String imageId) {
        String path = imagePath(imageId, url);
        return PlatformRegistry.getPlatform().loadObject(path);
    }
}
