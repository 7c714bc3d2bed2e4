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
        Table table = this.cache;
        if(this.cache.size() >= 100) {
            this.cache.clear();
        }

        Movie existing = (Movie)table.get(movie.movieKey);
        if(existing != null) {
            existing.copyStreamsFrom(movie);
        } else {
            table.put(movie.movieKey, movie);
        }

    }
}
