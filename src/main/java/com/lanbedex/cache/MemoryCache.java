/*
 * Keeps Movie objects keyed by movieKey, up to 100 of them; every method synchronizes on the
 * instance, so it can be shared across threads.
 */
package com.lanbedex.cache;

import app.collect.Table;

import com.lanbedex.app.model.Movie;

public final class MemoryCache {
    private final Table cache;

    public MemoryCache() {
        this.cache = new Table(100);
    }

    public final synchronized Movie get(String key) {
        return (Movie)this.cache.get(key);
    }

    public final synchronized void clear() {
        this.cache.clear();
    }

    public final synchronized void put(Movie movie) {
        // On reaching 100 entries the table is emptied before the new movie is added.
        if(this.cache.size() >= 100) {
            this.cache.clear();
        }

        Movie existing = (Movie)this.cache.get(movie.movieKey);
        // An existing movie keeps its identity and only takes the new one's streams, so code
        // already holding that object sees the update.
        if(existing != null) {
            existing.copyStreamsFrom(movie);
        } else {
            this.cache.put(movie.movieKey, movie);
        }

    }
}
