/*
 * Hosts the tabbed home screen and switches the active controller as tabs change. onToggle picks a
 * layout from the cobrand property and the club flag, builds tabs in the action bar on Honeycomb
 * and later or in a TabHost on older devices, then runs the time-zone and terms-of-service checks.
 * onActionWith registers each tab's ListController and its wrapper through addTab, filling
 * tabNames and tabWrappers. onTabChanged then uses these maps to start a controller the first time
 * its tab is shown, resume it, pause the previous one and swap wrapper visibility. The inherited
 * viewListener holds the current tab's controller, and tabManager keeps the home controller for
 * pause, resume and detach.
 */
package com.lanbedex.android.moviesClub.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.lanbedex.android.clientapi.activity.MenuWrapper;
import com.lanbedex.android.clientapi.util.AndroidUtil;
import com.lanbedex.android.moviesClub.AndroidMoviesClubApp;
import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.app.base.AppProperties;
import com.lanbedex.app.base.presenter.BasePresenter;
import com.lanbedex.util.Logger;
import com.lanbedex.util.PrefUtil;
import com.lanbedex.app.base.view.ListController;
import com.lanbedex.app.base.view.View2;
import com.lanbedex.app.base.view.ViewController;
import com.lanbedex.club.text.ClubStrings;
import com.lanbedex.club.text.MoviesAppBase;
import com.lanbedex.controller.MoviesHomeController;
import com.lanbedex.controller.TermsOfServiceController;
import com.lanbedex.app.listener.ActionListener;
import com.lanbedex.app.listener.ValueListener;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class HomeActivity extends MoviesActivity
        implements
        TabHost.OnTabChangeListener,
        ActionListener
{
    /**
     * Home controller, created lazily in getViewListener. onTabChanged passes it the numeric tab
     * id through setProgress, and onPause, onResume and onDestroy pause, resume and detach it.
     */
    private MoviesHomeController tabManager;
    /**
     * Maps a tab tag such as "club" to its ListController. It is filled only by addTab and read by
     * onTabChanged, which throws for a tag with no entry.
     */
    private final HashMap        tabNames               = new HashMap();
    /**
     * Maps each controller to the MoviesListWrapper around its container view, so the controller
     * held in viewListener can find its wrapper.
     */
    private final HashMap        tabWrappers            = new HashMap();
    /**
     * Controllers already started. start runs once per controller, and onDestroy detaches every
     * controller in this set.
     */
    private final HashSet        initializedTabs        = new HashSet();

    // Time zone ids accepted when "check_timezone" is enabled: the US zones of the tz database.
    private static String[]      allowedTimeZones       = new String[] {
        "America/New_York", "America/Detroit", "America/Kentucky/Louisville",
        "America/Kentucky/Monticello", "America/Indiana/Indianapolis", "America/Indiana/Vincennes",
        "America/Indiana/Winamac", "America/Indiana/Marengo", "America/Indiana/Petersburg",
        "America/Indiana/Vevay", "America/Chicago", "America/Indiana/Tell_City",
        "America/Indiana/Knox", "America/Menominee", "America/North_Dakota/Center",
        "America/North_Dakota/New_Salem", "America/North_Dakota/Beulah", "America/Denver",
        "America/Boise", "America/Phoenix", "America/Los_Angeles", "America/Anchorage",
        "America/Juneau", "America/Sitka", "America/Metlakatla", "America/Yakutat", "America/Nome",
        "America/Adak", "Pacific/Honolulu"
    };

    private void addTab(String tag, ListController controller, int containerId)
    {
        MoviesListWrapper wrapper = null;

        // Chooses the wrapper class from the container id. Featured and club get
        // SubtabListWrapper, my_movies gets PagedListWrapper, deals gets SettingsListWrapper, and
        // any other id, such as browse_tab for categories, gets the plain MoviesListWrapper.
        switch (containerId)
        {
        case R.id.featured_tab:
        case R.id.club_tab:
            wrapper = new SubtabListWrapper(this, controller, findViewById(containerId));
            break;

        case R.id.my_movies_tab:
            wrapper = new PagedListWrapper(this, controller, findViewById(containerId));
            break;

        case R.id.deals_tab:
            wrapper = new SettingsListWrapper(this, controller, findViewById(containerId));
            break;
        default:
            wrapper = new MoviesListWrapper(this, controller, findViewById(containerId));
        }

        // On Honeycomb and later each new wrapper starts invisible, and onTabChanged later makes
        // the selected one visible.
        if (AndroidUtil.isHoneycombOrLater)
        {
            wrapper.setRootVisibility(View.INVISIBLE);
        }

        // Both maps are HashMaps, so a later call with the same tag or controller replaces the
        // earlier entry.
        tabWrappers.put(controller, wrapper);
        tabNames.put(tag, controller);
    }

    /**
     * Shows the alert used when the device time zone is not allowed.
     */
    private void showTimeZoneAlert()
    {
        int textColor;

        AndroidMoviesClubApp app = (AndroidMoviesClubApp) AndroidMoviesClubApp.getInstance2();

        textColor = -1;
        // The alert's listener is a HomeErrorListener built from this activity and the app; the
        // remaining optional arguments to showAlert are null.
        HomeErrorListener errorListener = new HomeErrorListener(this, app);
        app.showAlert(ClubStrings.timeZoneCheckTitle, textColor, ClubStrings.timeZoneError, ClubStrings.okLabel, null, null, null, errorListener, null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // No layout is set here; onToggle calls setContentView and builds the tabs.
        super.onCreate(savedInstanceState);

    }

    /**
     * Checks to see if this timezone is allowed or not
     */
    private boolean isTimeZoneAllowed()
    {
        boolean result;
        String timeZone;
        AppProperties properties = AppProperties.getInstance();
        boolean isTimeZoneCheckRequired = properties.getBoolean("check_timezone", false);

        // With check_timezone absent or false, every zone passes.
        if (!isTimeZoneCheckRequired)
        {
            return true;
        }

        /** Use device timezone to get current running timezone */
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        // Reads the id of the device's default time zone through Calendar.
        timeZone = calendar.getTimeZone().getID();

        /** Check to see if we have this timezone in our list of allowed timezone. */
        result = Arrays.asList(allowedTimeZones).contains(timeZone);

        // The match is on the exact ID, so a zone outside the US is rejected once the check is on.
        return result;
    }

    @Override
    public final void onAction(int tabId)
    {
        String tag;

        // Maps ids 1–6 to tab tags, and any other id throws. Id 5 maps to "settings", which
        // onActionWith never registers, so onTabChanged would throw for that tag.
        switch (tabId)
        {
        case 1:
            tag = "featured";
            break;
        case 2:
            tag = "club";
            break;
        case 3:
            tag = "my_movies";
            break;
        case 4:
            tag = "categories";
            break;
        case 5:
            tag = "settings";
            break;
        case 6:
            tag = "deals";
            break;
        default:
            throw new IllegalStateException("setCurrentTab: unknown tab id: " + tabId);
        }

        TabHost host = (TabHost) findViewById(R.id.tabhost);

        host.setCurrentTabByTag(tag);

        // onTabChanged is also called directly. A repeat call for the same tag neither starts the
        // controller again nor pauses it, because the old and new controllers then match.
        onTabChanged(tag);
    }

    @Override
    public final void onActionWith(int tabId, ListController list)
    {
        // Case 5 registers nothing, and "categories" uses the browse_tab container.
        switch (tabId)
        {
        case 1:
            addTab("featured", list, R.id.featured_tab);
            break;
        case 2:
            addTab("club", list, R.id.club_tab);
            break;
        case 3:
            addTab("my_movies", list, R.id.my_movies_tab);
            break;
        case 4:
            addTab("categories", list, R.id.browse_tab);
            break;
        case 5:
            break;
        case 6:
            addTab("deals", list, R.id.deals_tab);
            break;
        default:
            throw new IllegalStateException("setTabListener: unknown tab id: " + tabId);
        }
    }

    @Override
    public final void onToggle(boolean club)
    {
        AppProperties properties = AppProperties.getInstance();
        String cobrand = properties.getRequired("cobrand");
        // The layout is home_att for cobrand "ATT"; otherwise the club flag chooses home or
        // home_no_club.
        if (cobrand != null && "ATT".equals(cobrand))
            setContentView(R.layout.home_att);
        else if (club)
            setContentView(R.layout.home);
        else
            setContentView(R.layout.home_no_club);

        if (AndroidUtil.isHoneycombOrLater)
        {
            ActionBar actionBar = getActionBar();

            actionBar.setDisplayShowTitleEnabled(false);

            // The tab listener is told the club is on when either the club flag is set or the
            // cobrand is "ATT".
            HomeTabListener tabListener = new HomeTabListener(this, club || "ATT".equals(cobrand));
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

            // Tabs are added in a fixed order. "ATT" gets Movies then Deals; other cobrands get
            // Movies, plus Club only when club is set; every case then ends with My Movies and
            // Browse.
            cobrand = AppProperties.getInstance().getRequired("cobrand");
            if (cobrand != null && "ATT".equals(cobrand))
            {
                actionBar.addTab(actionBar.newTab().setTag("featured").setText("Movies").setTabListener(tabListener));
                actionBar.addTab(actionBar.newTab().setTag("deals").setText("Deals").setTabListener(tabListener));
            }
            else
            {
                actionBar.addTab(actionBar.newTab().setTag("featured").setText("Movies").setTabListener(tabListener));
                if (club)
                {
                    actionBar.addTab(actionBar.newTab().setTag("club").setText("Club").setTabListener(tabListener));
                }
            }
            actionBar.addTab(actionBar.newTab().setTag("my_movies").setText("My Movies").setTabListener(tabListener));
            actionBar.addTab(actionBar.newTab().setTag("categories").setText("Browse").setTabListener(tabListener));

        }
        else
        {
            TabHost host = (TabHost) findViewById(R.id.tabhost);

            // setup must run before addTab on a TabHost found by id rather than one provided by a
            // TabActivity.
            host.setup();

            Resources r = getResources();

            cobrand = AppProperties.getInstance().getRequired("cobrand");
            if (cobrand != null && "ATT".equals(cobrand))
            {
                host.addTab(host.newTabSpec("featured").setIndicator(null, r.getDrawable(R.drawable.tab_movies)).setContent(R.id.featured_tab));
                host.addTab(host.newTabSpec("deals").setIndicator(null, r.getDrawable(R.drawable.tab_deals)).setContent(R.id.deals_tab));
            }
            else
            {
                host.addTab(host.newTabSpec("featured").setIndicator(null, r.getDrawable(R.drawable.tab_movies)).setContent(R.id.featured_tab));
                if (club)
                {
                    host.addTab(host.newTabSpec("club").setIndicator(null, r.getDrawable(R.drawable.tab_club)).setContent(R.id.club_tab));
                }
            }

            host.addTab(host.newTabSpec("my_movies").setIndicator(null, r.getDrawable(R.drawable.tab_my_movies)).setContent(R.id.my_movies_tab));
            host.addTab(host.newTabSpec("categories").setIndicator(null, r.getDrawable(R.drawable.tab_browse)).setContent(R.id.browse_tab));

            // Only the TabHost path registers this activity as the change listener; the action-bar
            // path goes through HomeTabListener.
            host.setOnTabChangedListener(this);

            TabWidget tw = host.getTabWidget();

            // Froyo and later have public strip setters. Older versions instead set the
            // TabWidget's private strip fields by reflection, and any failure there is only
            // logged, leaving the default strips.
            if (AndroidUtil.isFroyoOrLater)
            {
                tw.setStripEnabled(true);
                tw.setLeftStripDrawable(R.drawable.tab_bottom_left);
                tw.setRightStripDrawable(R.drawable.tab_bottom_right);
            }
            else
            {
                try
                {
                    Field leftStripField = tw.getClass().getDeclaredField("mBottomLeftStrip");
                    Field rightStripField = tw.getClass().getDeclaredField("mBottomRightStrip");

                    if (!leftStripField.isAccessible())
                    {
                        leftStripField.setAccessible(true);
                    }

                    if (!rightStripField.isAccessible())
                    {
                        rightStripField.setAccessible(true);
                    }

                    Object leftStrip = getResources().getDrawable(R.drawable.tab_bottom_left);
                    Object rightStrip = getResources().getDrawable(R.drawable.tab_bottom_right);

                    leftStripField.set(tw, leftStrip);
                    rightStripField.set(tw, rightStrip);
                }
                catch (Exception e)
                {
                    Log.e("MoviesHomeActivity", "onCreate: Failed to use set tab background.", e);
                }
            }

            // Gives every tab indicator view the tab_indicator background, walking from the last
            // child down to the first.
            for (int i = tw.getChildCount() - 1; i >= 0; i--)
            {
                tw.getChildAt(i).setBackgroundResource(R.drawable.tab_indicator);
            }
        }

        // The time-zone alert takes precedence; the terms check runs only when the zone is
        // allowed.
        if (!isTimeZoneAllowed())
        {
            showTimeZoneAlert();
        }
        else
        {
            AppProperties p = AppProperties.getInstance();
            boolean dispTOS = p.getBoolean("display_tos", false);

            if (dispTOS)
            {
                String section = TermsOfServiceController.tosPreferenceSection;
                String key = "com.lanbedex.android.moviesclub.androidmoviesclubapp.has_displayed_tos";

                // The default of false means a missing has_displayed_tos preference counts as not
                // yet shown, so showChannelList is called.
                if (!PrefUtil.getBooleanPreference(section, key, false))
                {
                    ((AndroidMoviesClubApp) AndroidMoviesClubApp.getInstance2()).showChannelList();
                }
            }
        }
    }

    @Override
    protected final View2 getViewCallback()
    {
        // Looks up the wrapper of the current controller. The cast requires any wrapper to
        // implement ValueListener. With no wrapper, as for tabManager, this activity itself is the
        // callback.
        View2 c = (ValueListener) tabWrappers.get(viewListener);

        return (c == null) ? this : c;
    }

    @Override
    public final ViewController getViewListener()
    {
        ViewController c = viewListener;

        // Creates the home controller only while viewListener is null and keeps it in tabManager.
        // This method does not store it in viewListener.
        if (c == null)
        {
            c = tabManager = new MoviesHomeController();
        }

        return c;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The superclass result is discarded. The current tab's wrapper decides, and false is
        // returned when the current controller has no wrapper.
        super.onContextItemSelected(item);

        boolean result = false;
        MoviesListWrapper w = (MoviesListWrapper) tabWrappers.get(viewListener);

        if (w != null)
        {
            result = w.handleContextItem(item);
        }
        else
        {
            Logger.error("MoviesHomeActivity", "onContextItemSelected: cannot propagate this event to the current wrapper");
        }

        return result;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Detaches each started tab controller, then the home controller. tabManager must have
        // been created through getViewListener by this point.
        Iterator i = initializedTabs.iterator();

        while (i.hasNext())
        {
            ViewController d = (ViewController) i.next();

            if (d != null)
            {
                d.detach();
            }
        }

        tabManager.detach();
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // A current_tab extra of 0 or more switches tabs through onAction, which throws for ids
        // outside 1–6. A missing extra yields -1 and is ignored.
        int tabId = intent.getIntExtra("current_tab", -1);

        if (tabId >= 0)
        {
            onAction(tabId);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        tabManager.pause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The options menu is wrapped and handed to the current controller only once. onTabChanged
        // clears this.menu, so the next tab rebuilds it.
        if (this.menu == null)
        {
            menu.clear();
            ViewController c = viewListener;

            if (c != null)
            {
                this.menu = new MenuWrapper(menu);
                c.setListener(this.menu);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume()
    {
        boolean needToStart = false;

        // With no controller yet, the app's current screen is set after super.onResume, using
        // viewListener as a BasePresenter. Otherwise the home controller resumes and the time-zone
        // and terms checks repeat.
        if (viewListener == null)
        {
            needToStart = true;
        }
        else
        {
            tabManager.resume();

            if (!isTimeZoneAllowed())
            {
                showTimeZoneAlert();
            }
            else
            {
                AppProperties p = AppProperties.getInstance();
                boolean dispTOS = p.getBoolean("display_tos", false);

                if (dispTOS && !PrefUtil.getBooleanPreference(TermsOfServiceController.tosPreferenceSection, "com.lanbedex.android.moviesclub.androidmoviesclubapp.has_displayed_tos", false))
                {
                    ((AndroidMoviesClubApp) AndroidMoviesClubApp.getInstance2()).showChannelList();
                }
            }
        }

        super.onResume();

        if (needToStart)
        {
            MoviesAppBase.getInstance2().setCurrentScreen((BasePresenter) viewListener);
        }
    }

    @Override
    public void onTabChanged(String tag)
    {
        ViewController oldTab;

        // Clearing menu makes onPrepareOptionsMenu rebuild the menu for the new tab.
        menu = null;

        if (tabManager != null)
        {
            int tid;

            // Tags map back to the ids onAction uses, with 0 for any unmatched tag, including
            // "settings".
            if (tag.equals("featured"))
            {
                tid = 1;
            }
            else if (tag.equals("club"))
            {
                tid = 2;
            }
            else if (tag.equals("my_movies"))
            {
                tid = 3;
            }
            else if (tag.equals("categories"))
            {
                tid = 4;
            }
            else if (tag.equals("deals"))
            {
                tid = 6;
            }
            else
            {
                tid = 0;
            }

            tabManager.setProgress(tid);
        }

        oldTab = viewListener;

        ViewController newTab = (ViewController) tabNames.get(tag);

        if (newTab == null)
        {
            throw new IllegalStateException("unknown tab id: " + tag);
        }

        // start runs only the first time a controller is shown; resume runs on every switch.
        if (!initializedTabs.contains(newTab))
        {
            newTab.start();
            initializedTabs.add(newTab);
        }

        newTab.resume();

        // tabManager is not paused here; onPause pauses it. A tab selected again stays resumed.
        if (oldTab != tabManager && oldTab != newTab)
        {
            oldTab.pause();
        }

        // Wrappers are swapped after the controllers: the old container goes invisible and the new
        // one visible. A controller with no wrapper, such as tabManager, is skipped.
        MoviesListWrapper oldWrapper = (MoviesListWrapper) tabWrappers.get(oldTab);
        MoviesListWrapper newWrapper = (MoviesListWrapper) tabWrappers.get(newTab);

        if (oldWrapper != null)
        {
            oldWrapper.setRootVisibility(View.INVISIBLE);
        }

        if (newWrapper != null)
        {
            newWrapper.setRootVisibility(View.VISIBLE);
        }

        searchMenuAdded = true;
        // viewListener now points at the new tab's controller, which getViewCallback and
        // onContextItemSelected use to find its wrapper.
        viewListener = newTab;
    }
}
