/*
 * Sets up an account that owns a movie and talks to the local service in that account's session.
 * ownsMovie must be called first, because it registers the account, gives it credits, rents the
 * movie, and stores the session in a static field. After that, get, post, check and bookmark all
 * act in that session.
 */
package com.lanbedex.android.moviesClub.playback;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.club.text.ClubStrings;
import com.lanbedex.util.PrefUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A stand-in account that owns a movie, with its credentials stored as the app stores them. */
final class Owner {
    /**
     * Set by ownsMovie and read by every request here, so a test that calls ownsMovie again
     * replaces the session for all later calls.
     */
    static String session;

    /** Registers the account at the stand-in, gives it credits, rents the movie with them. */
    static void ownsMovie(String email, String movieId) throws Exception {
        session = AppDriver.register(email, "pw");
        // Five credits are granted before the rent so that rentmovie.php can charge for the movie.
        AppDriver.service.giveCredits(email, 5);
        post("rentmovie.php", "movieid=" + movieId);
        // The email and password go into the app's own preference store under the app's name; the
        // password must match the one just registered.
        PrefUtil.setStringPreference(ClubStrings.appName, "com.lanbedex.common.movies.MoviesApp.user_email", email);
        PrefUtil.setStringPreference(ClubStrings.appName, "com.lanbedex.common.movies.MoviesApp.user_password", "pw");
    }

    /** The stand-in's answer to a streaming check from the given device. */
    static String check(String movieId, String device) throws Exception {
        return get("streamingIdService.php?type=check&stid=" + device + "&movieid=" + movieId);
    }

    /** The bookmark the stand-in holds for the movie, in seconds, or null. */
    static String bookmark(String movieId) throws Exception {
        String menu = get("clubmenu.php?id=" + movieId);
        int at = menu.indexOf("<offset_movie>");
        // Adding 14 skips the opening tag itself, so the result is only the text between the tags;
        // null when the menu has no opening tag.
        return at < 0 ? null : menu.substring(at + 14, menu.indexOf("</offset_movie>"));
    }

    static String get(String query) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/" + query).openConnection();
        // The session travels in this header on every GET, so the answer is the account's view of
        // the movie.
        c.setRequestProperty("X_MSPOT_SESSION", session);
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Posts a form to a stand-in script in the account's session. */
    static String post(String script, String body) throws Exception {
        return AppDriver.call(session, script, body);
    }
}
