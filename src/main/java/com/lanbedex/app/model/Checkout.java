/*
 * Holds a cart's user details and two MovieCollection references, reachable through a static
 * instance slot. hasPrimary and hasSecondary look a movie up by movieKey in one collection each,
 * and resolveTitle falls back to the primary collection when the movie's own expiration is
 * missing.
 */
package com.lanbedex.app.model;

public final class Checkout {

    private static Checkout INSTANCE;

    public MovieCollection primaryCatalog;
    public MovieCollection secondaryCatalog;

    public String cartId;
    public String userToken;
    public String userName;
    public String userEmail;

    /**
     * Returns null until setInstance has been called.
     */
    public static final Checkout getInstance() {
        return INSTANCE;
    }

    public static final void setInstance(Checkout checkout) {
        Checkout.INSTANCE = checkout;
    }

    /**
     * A null catalog or null movie, or a null movieKey in a non-empty catalog, ends in a caught
     * NullPointerException, so each of these yields false.
     */
    public final boolean hasPrimary(Movie movie) {
        try {
            return this.primaryCatalog.findMovie(movie.movieKey) != null ? true : false;
        } catch (NullPointerException nullPointer) {
            return false;
        }
    }

    public final boolean hasSecondary(Movie movie) {
        try {
            return this.secondaryCatalog.findMovie(movie.movieKey) != null ? true : false;
        } catch (NullPointerException nullPointer) {
            return false;
        }
    }

    /**
     * Example: a movie with a null expiration whose match in primaryCatalog has expiration "X"
     * returns "X"; with no match or no primary catalog it returns null.
     */
    public final String resolveTitle(Movie movie) {
        String subtitle = movie.expiration;
        MovieCollection primary = this.primaryCatalog;
        if (subtitle == null && primary != null) {
            Movie match = primary.findMovie(movie.movieKey);
            if (match != null) {
                subtitle = match.expiration;
            }
        }
        return subtitle;
    }

    @Override
    public final String toString() {
        return this.userName + this.secondaryCatalog + this.primaryCatalog;
    }

}
