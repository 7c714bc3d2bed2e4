/*
 * Holds an ordered list of Movie objects with id, title, name, image and note strings. Movies are
 * appended by addMovie or copyMovies, read by position, found by movieKey, and reordered by
 * promoteFirstFree.
 */
package com.lanbedex.app.model;

import app.collect.MediaLinkSink;

public final class MovieCollection {

    public String collectionId;
    public String collectionTitle;
    public String collectionName;
    private final MediaLinkSink movies;
    public String collectionImage;
    public String collectionNote;

    public MovieCollection() {
        this.movies = new MediaLinkSink();
    }

    /**
     * Appends every movie of source to dest by reference without clearing dest; a null source does
     * nothing, but dest must be non-null if source has movies.
     */
    public static void copyMovies(MovieCollection source, MovieCollection dest) {
        if (source != null) {
            int count = source.movies.size();
            for (int i = 0; i < count; i++) {
                dest.addMovie(source.getMovie(i));
            }
        }
    }

    public final int size() {
        return movies.size();
    }

    public final Movie getMovie(int position) {
        return (Movie) movies.get(position);
    }

    /**
     * Returns the first movie whose movieKey equals key; key must be non-null whenever the
     * collection is not empty.
     */
    public final Movie findMovie(String key) {
        int count = movies.size();
        Movie movie;
        for (int i = 0; i < count; i++) {
            movie = (Movie) movies.get(i);
            if (key.equals(movie.movieKey)) {
                return movie;
            }
        }
        return null;
    }

    public final void addMovie(Movie movie) {
        movies.add(movie);
    }

    /** Moves the first free movie to the front of the collection. */
    public final boolean promoteFirstFree() {
        int count = movies.size();
        for (int i = 0; i < count; i++) {
            Movie movie = (Movie) movies.get(i);
            // Returning right after the move keeps the loop from using indexes that the move
            // shifted.
            if (movie.isFree()) {
                movies.remove(movie);
                movies.insert(0, movie);
                return true;
            }
        }
        return false;
    }

    @Override
    public final String toString() {
        return this.collectionTitle + "[" + this.movies.size() + "] ";
    }
}
