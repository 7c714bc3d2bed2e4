package com.lanbedex.android.moviesClub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbedex.android.moviesClub.activity.HomeActivity;
import com.lanbedex.controller.TermsOfServiceController;
import com.lanbedex.util.PrefUtil;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.MovieService;

/**
 * Runs the app as a user would under Robolectric: launches it from its launcher, lets the main
 * looper and the request workers run, opens the activities the app starts (with their back
 * stack), and reads and taps what is on screen.
 */
public final class AppDriver {
    /**
     * Shared by every driver in the JVM; it is started once on port 18080 and never stopped here.
     */
    public static MovieService service;

    /**
     * Index 0 is the HomeActivity from launch and the last entry is the screen on top; only the
     * top entry is resumed.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    /**
     * Synchronized so that two callers cannot both start the service.
     */
    public static synchronized MovieService service() throws Exception {
        if (service == null) {
            service = MovieService.start(18080);
        }
        return service;
    }

    /** Stores what the terms-of-service screen stores for a user born on the given date. */
    public static void agreedToTerms(String birthDate) {
        String tos = TermsOfServiceController.tosPreferenceSection;
        PrefUtil.setBooleanPreference(tos, "com.lanbedex.android.moviesclub.androidmoviesclubapp.has_displayed_tos", true);
        PrefUtil.setStringPreference(tos, "com.lanbedex.android.moviesclub.androidmoviesclubapp.birthdate_timestamp", birthDate);
    }

    public AppDriver launch() throws Exception {
        service();
        // An explicit launcher intent, so HomeActivity sees the same action and category as a tap
        // on the icon.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), HomeActivity.class);
        // setup takes the activity through create, start and resume before the settle that
        // follows.
        stack.add(Robolectric.buildActivity(HomeActivity.class, launch).setup());
        return settle();
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /**
     * Lets the app work until the screen stops changing: runs the main looper, gives the request
     * workers time, opens started activities and drops finished ones.
     */
    public AppDriver settle() {
        // Returns once 600 ms of real time pass with an idle looper and no activity change, or
        // after 20 s at most. For example, a reply posted 300 ms in resets quietSince, so the call
        // returns no sooner than about 900 ms.
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 20000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 600) {
            // A busy looper means something was posted since the last pass, typically by a worker
            // thread, so the quiet period starts again.
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                quietSince = System.currentTimeMillis();
            }
            // Advances the looper's clock by 20 ms, so delayed posts such as those from
            // sendDelayed also come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (followActivities()) {
                quietSince = System.currentTimeMillis();
            }
            try {
                // The real sleep lets worker threads make progress, since idling the looper alone
                // gives them no time.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return this;
    }

    /**
     * Returns true when any activity was started or popped, which makes settle restart its quiet
     * period.
     */
    private boolean followActivities() {
        boolean changed = false;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            changed = true;
            String name = next.getComponent() != null ? next.getComponent().getClassName() : null;
            // An intent without a component, such as a browser view, is consumed and ignored.
            if (name == null) {
                continue;
            }
            ActivityController<? extends Activity> home = stack.get(0);
            // Home with CLEAR_TOP: every screen above home is destroyed and home receives the
            // intent.
            if (name.equals(HomeActivity.class.getName())
                    && (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                boolean homeResumed = stack.size() == 1;
                while (stack.size() > 1) {
                    stack.remove(stack.size() - 1).pause().stop().destroy();
                }
                (homeResumed ? home.pause() : home).newIntent(next).resume();
                continue;
            }
            try {
                Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
                // The screen underneath is paused, not stopped, before the new one is created on
                // top of it.
                stack.get(stack.size() - 1).pause();
                stack.add(Robolectric.buildActivity(cls, next).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // Pops every finishing screen from the top down and resumes each screen uncovered; the
        // bottom entry is never popped.
        while (stack.size() > 1 && top().isFinishing()) {
            changed = true;
            stack.remove(stack.size() - 1).pause().stop().destroy();
            stack.get(stack.size() - 1).resume();
        }
        return changed;
    }

    /** The texts shown on the top activity, in layout order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        // Starting from the decor view means the whole window is searched, not only the content
        // view.
        texts(top().getWindow().getDecorView(), out);
        return out;
    }

    static void texts(View v, List<String> out) {
        // Buttons and edit fields are TextViews too and are collected; hidden views and empty
        // texts are skipped.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    public AppDriver click(int id) {
        View v = top().findViewById(id);
        if (v == null) {
            throw new IllegalStateException("no view " + id + " on " + top());
        }
        // performClick runs the click listener synchronously, and settle then lets its
        // consequences play out.
        v.performClick();
        return settle();
    }

    /** Taps the row of the visible list whose texts contain the given one. */
    public AppDriver tapRow(String text) {
        ListView list = visibleList(top().getWindow().getDecorView());
        // Only rows laid out now are searched, so a row scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> row = new ArrayList<>();
            texts(list.getChildAt(i), row);
            if (row.contains(text)) {
                // Child i sits at position first-visible + i with headers included, the position
                // an OnItemClickListener receives. For example, child 2 with first visible 5 is
                // position 7.
                int pos = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), pos, list.getItemIdAtPosition(pos));
                return settle();
            }
        }
        throw new IllegalStateException("no row " + text + " in " + texts());
    }

    static ListView visibleList(View v) {
        // The search is depth-first, and the first shown ListView wins.
        if (v instanceof ListView && v.isShown()) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = visibleList(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /** The alert on screen, or null. */
    public static AlertDialog alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the most recent dialog is considered; an older alert still showing beneath it is
        // not.
        return (d instanceof AlertDialog && d.isShowing()) ? (AlertDialog) d : null;
    }

    /** The message of the alert on screen, or null. */
    public static String alertMessage() {
        AlertDialog d = alert();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** Types the text into the field with the given id. */
    public AppDriver type(int id, String text) {
        ((android.widget.EditText) top().findViewById(id)).setText(text);
        // No settle here: watchers on the field have already run, but anything they posted waits
        // for the next settle.
        return this;
    }

    /**
     * which is a DialogInterface button constant such as BUTTON_POSITIVE, and an alert must be
     * showing.
     */
    public AppDriver press(int which) {
        alert().getButton(which).performClick();
        return settle();
    }

    public AppDriver menu(int itemId) {
        // Delivers the item to the top activity's options-menu handling, as a menu tap would.
        shadowOf(top()).clickMenuItem(itemId);
        return settle();
    }

    /** Saves a picture of the top activity as a PNG file. */
    public void picture(String file) throws Exception {
        View root = top().getWindow().getDecorView();
        // The bitmap is at least 1x1, because one cannot be created with zero width or height, the
        // size of a view that was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Writes settings to the external-storage application.properties that overrides the app's
     * asset (one "key=value" per argument). Call before the Application is created (@BeforeClass).
     */
    public static void settings(String... lines) throws Exception {
        // Marks external storage as mounted so the file can be found there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try (FileOutputStream out = new FileOutputStream(
                Environment.getExternalStorageDirectory() + "/application.properties")) {
            // Example: settings("a=1", "b=2") writes "a=1\nb=2\n".
            out.write((String.join("\n", lines) + "\n").getBytes("UTF-8"));
        }
    }

    /** Sends an intent from outside the app (another app or the system) and opens what answers it. */
    public AppDriver send(Intent intent) throws Exception {
        // Resolves the target through the package manager as the system would, then pushes it the
        // way followActivities does.
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name;
        stack.get(stack.size() - 1).pause();
        stack.add(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup());
        return settle();
    }

    /** The user leaves the app (the Home key): the top activity is paused and stopped. */
    public AppDriver leave() {
        // The activity stays on the stack, so the settle that follows runs the app in the
        // background.
        stack.get(stack.size() - 1).pause().stop();
        return settle();
    }

    /** Submits a query as the search box does: ACTION_SEARCH to the app's default searchable activity. */
    /** The user presses Back until a screen of the given kind is on top. */
    public AppDriver back(Class<? extends Activity> screen) {
        // settle pops each finished screen and resumes the one below. The wanted kind must be on
        // the stack, since the bottom entry is never popped.
        while (!screen.isInstance(top())) {
            top().finish();
            settle();
        }
        return this;
    }

    /** Selects the action-bar tab with the given title. */
    public AppDriver tab(String title) {
        android.app.ActionBar bar = top().getActionBar();
        for (int i = 0; i < bar.getTabCount(); i++) {
            // Titles are compared as text; if several tabs match, the last one is selected.
            if (title.contentEquals(bar.getTabAt(i).getText())) bar.selectTab(bar.getTabAt(i));
        }
        return settle();
    }

    public AppDriver search(String query) throws Exception {
        android.content.Context c = RuntimeEnvironment.getApplication();
        // The target class comes from the application's android.app.default_searchable meta-data.
        String target = c.getPackageManager().getApplicationInfo(c.getPackageName(),
                android.content.pm.PackageManager.GET_META_DATA).metaData.getString("android.app.default_searchable");
        // The search is started from the top activity, so the shadow records it and settle opens
        // it.
        top().startActivity(new Intent(Intent.ACTION_SEARCH).setClassName(c, target)
                .putExtra(android.app.SearchManager.QUERY, query));
        return settle();
    }

    /** The user leaves the top activity for another app, which runs meanwhile, and comes back. */
    public AppDriver awayAndBack(Runnable meanwhile) {
        ActivityController<? extends Activity> screen = stack.get(stack.size() - 1);
        // Only this screen's lifecycle changes; meanwhile runs while it is stopped and before any
        // settle.
        screen.pause().stop();
        meanwhile.run();
        screen.restart().resume();
        return settle();
    }

    /**
     * Posts a form to a stand-in script as another device would, in the given session (or none);
     * returns the session the reply hands out, or the one given. A refused request throws.
     */
    public static String call(String session, String script, String body) throws Exception {
        service();
        java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                new java.net.URL("http://127.0.0.1:18080/att/" + script).openConnection();
        // setDoOutput turns the request into a POST.
        c.setDoOutput(true);
        if (session != null) {
            c.setRequestProperty("X_MSPOT_SESSION", session);
        }
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        String reply = new String(c.getInputStream().readAllBytes(), "UTF-8");
        // A reply without "<error>200" counts as refused, even when the HTTP status is 200.
        if (!reply.contains("<error>200")) {
            throw new IllegalStateException(script + ": " + reply);
        }
        // The session is read from the hyphenated X-MSPOT-SESSION reply header; if it is absent,
        // the given session carries on, which may be null.
        String s = c.getHeaderField("X-MSPOT-SESSION");
        return s != null ? s : session;
    }

    /** Registers an account at the stand-in; returns its session. */
    public static String register(String email, String password) throws Exception {
        // Each value is sent twice, once under its own field name and once under its confirm
        // field.
        return call(null, "user.php", "action=register&email=" + email + "&confirmemail=" + email
                + "&password1=" + password + "&password2=" + password);
    }
}
