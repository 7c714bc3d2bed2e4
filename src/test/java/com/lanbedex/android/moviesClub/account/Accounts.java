package com.lanbedex.android.moviesClub.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.widget.EditText;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.club.text.MoviesAppBase;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Steps the account tests share: accounts made at the stand-in, form typing, tabs and alerts. */
final class Accounts {
    private Accounts() {
    }

    /** Registers an account at the stand-in (as from another device); returns its session. */
    static String register(String email, String password) throws Exception {
        AppDriver.service();
        return call(null, "user.php", "action=register&email=" + email + "&confirmemail=" + email
                + "&password1=" + password + "&password2=" + password);
    }

    /** Sends a request to a stand-in script in a session; returns the session handed out, or the one given. */
    static String call(String session, String script, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/att/" + script).openConnection();
        c.setDoOutput(true);
        if (session != null) c.setRequestProperty("X_MSPOT_SESSION", session);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!reply.contains("<error>200")) throw new IllegalStateException(script + ": " + reply);
        String s = c.getHeaderField("X-MSPOT-SESSION");
        return s != null ? s : session;
    }

    /** An account that rented the free title The Quiet Garden and wishes for Iron Valley. */
    static void withMovies(String email, String password) throws Exception {
        String session = register(email, password);
        call(session, "rentmovie.php", "movieid=507");
        call(session, "wishlist.php", "movieid=509&action=add");
    }

    /** The e-mail and password the app keeps for its silent sign-in. */
    static String stored() {
        MoviesAppBase app = MoviesAppBase.getInstance2();
        return app.getUserEmail() + "/" + app.getUserPassword();
    }

    static AppDriver type(AppDriver app, int id, String text) {
        ((EditText) app.top().findViewById(id)).setText(text);
        return app;
    }

    static AppDriver tab(AppDriver app, String title) {
        ActionBar bar = app.top().getActionBar();
        for (int i = 0; i < bar.getTabCount(); i++) {
            if (title.contentEquals(bar.getTabAt(i).getText())) bar.selectTab(bar.getTabAt(i));
        }
        return app.settle();
    }

    /** The message of the alert on screen, or null. */
    static String alert() {
        AlertDialog d = AppDriver.alert();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }
}
