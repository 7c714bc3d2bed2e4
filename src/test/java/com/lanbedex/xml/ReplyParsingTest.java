package com.lanbedex.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.api.requests.UrlFactory;
import com.lanbedex.app.model.Asset;
import com.lanbedex.app.model.Checkout;
import com.lanbedex.app.model.Customer;
import com.lanbedex.app.model.Movie;
import com.lanbedex.app.model.MovieStream;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The stand-in's replies read by ResponseParser, fetched with the URLs and bodies UrlFactory builds.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyParsingTest {
    private String session;

    private InputStream call(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (session != null) {
            c.setRequestProperty("X_MSPOT_SESSION", session);
        }
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes());
            }
        }
        String token = c.getHeaderField("X-MSPOT-SESSION");
        session = token != null ? token : session;
        return new ByteArrayInputStream(c.getInputStream().readAllBytes());
    }

    private int code(String url, String body) throws Exception {
        return ResponseParser.parseError(call(url, body)).width;
    }

    @Test
    public void repliesOfTheServiceParseIntoTheModel() throws Exception {
        AppDriver.service();
        String email = "ann+movies@example.org";
        assertEquals("action=register&email=ann%2Bmovies%40example.org&confirmemail=ann%2Bmovies%40example.org"
                + "&password1=p%26w+1&password2=p%26w+1&emailnews=1", UrlFactory.registerBody(email, "p&w 1", true));
        assertEquals(200, code(UrlFactory.userPageUrl(), UrlFactory.registerBody(email, "p&w 1", true)));
        assertEquals(620, code(UrlFactory.userPageUrl(), UrlFactory.registerBody(email, "other", false)));
        String signed = session;
        session = null;
        assertEquals(608, code(UrlFactory.userPageUrl(), UrlFactory.signInBody(email, "wrong")));
        assertNull(session);
        assertEquals(200, code(UrlFactory.userPageUrl(), UrlFactory.signInBody(email, "p&w 1")));
        assertNotNull(session);
        assertTrue(!session.equals(signed));

        Customer user = ResponseParser.parseUser(call(UrlFactory.userInfoUrl(), null), null);
        assertEquals(email, user.email);
        assertEquals(0, user.customerId);
        assertEquals(0, user.credits);
        assertEquals("", user.cardNumber);

        Movie movie = ResponseParser.parseFirstMovie(call(UrlFactory.clubMenuUrl("501"), null), null);
        assertEquals("The Long Road Home", movie.movieId);
        assertEquals(2011, movie.width);
        assertEquals("2011", movie.movieYear);
        assertEquals("Drama", movie.movieTitle);
        assertEquals(3, movie.streams.size());
        assertEquals("The River", ((Asset) movie.streams.get(1)).assetTitle);
        assertTrue(movie.subtitleStreams.size() > 0);
        assertTrue(movie.audioStreams.size() > 0);
        assertTrue(((MovieStream) movie.subtitleStreams.get(0)).bitrate > 0);
        assertTrue(UrlFactory.appendSize(movie.synopsis, 107, 160).endsWith("&w=107&h=160"));
        assertNotNull(movie.parent);

        assertEquals(200, code(UrlFactory.rentMovieUrl("507", false), null));
        assertEquals(200, code(UrlFactory.wishlistUrl("509", true), null));
        Checkout mine = ResponseParser.parseMyMovies(call(UrlFactory.myMoviesUrl(), null), null);
        assertEquals("The Quiet Garden", mine.primaryCatalog.getMovie(0).movieId);
        assertEquals("Iron Valley", mine.secondaryCatalog.getMovie(0).movieId);
        assertEquals(600, code(UrlFactory.rentMovieUrl("509", false), null));
    }
}
