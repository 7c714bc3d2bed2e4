/*
 * Lists movie categories, taking them from the file cache on start or, when nothing is cached,
 * requesting the club menu for category 1511. That request uses a ListDataHandler given the cache
 * path and request type 34. On both paths a "Club" entry is inserted at position 0 and the list is
 * sized to the category count. Selecting a row opens screen 6 for the "Deals" entry, or otherwise
 * shows the folder for the category's id and name.
 */
package com.lanbedex.controller;

import com.lanbedex.api.requests.ListDataHandler;
import com.lanbedex.api.requests.UrlFactory;
import com.lanbedex.app.base.view.ProgressView;
import com.lanbedex.app.base.view.ViewState;
import com.lanbedex.app.listener.MovieDetailState;
import com.lanbedex.app.listener.ValueListener;
import com.lanbedex.app.model.Bookmarks;
import com.lanbedex.app.model.Track;
import com.lanbedex.cache.FileCache;
import com.lanbedex.message.Message2;

public final class MoviesBrowseController extends AbstractHubController
{

    /**
     * Null until the cache or message 34 supplies it; both selectItem and selectItemWithState read
     * it without a null check.
     */
    private Bookmarks categories;

    public MoviesBrowseController()
    {
        super("movies_browse");
    }

    private void addClubCategory()
    {
        // Add Club entry.

        categories.insertMark("1800077", "Club", "Club Description", 0);
    }

    @Override
    public void start()
    {
        super.start();

        // Try to load menu data from cache.

        Bookmarks cached = FileCache.loadMenu();

        if (cached != null)
        {
            ValueListener listView = (ValueListener) view;

            categories = cached;

            // Add Club entry.

            addClubCategory();

            // Display the category names in the List view.

            listView.setListPosition(categories.count());
            listView.refresh();
        }
        else
        {
            // No cached data available, retrieve it from the server.

            String categoryId = Integer.toString(1511);
            // The handler gets FileCache.menuPath for the same category id that the request URL
            // uses.
            ListDataHandler requestHandler = new ListDataHandler(this,
                    FileCache.menuPath(categoryId), 34);
            showInfo(UrlFactory.clubMenuUrl(categoryId), requestHandler,
                    false);
            displayMessage(null, "Loading ...");
        }
    }

    @Override
    public void selectItem(ProgressView listView, int prevIndex, int newIndex)
    {
        Track category = categories.getMark(newIndex);

        // Deals is matched on the exact label, so any other name, even one differing only in case,
        // goes to showFolder.
        if (category.trackName.equals("Deals"))
        {
            // The Deals entry is identified by its label.

            app.openScreen(6);
        }
        else
        {
            app.showFolder(category.trackId,
                    category.trackName);
        }
    }

    @Override
    public void selectItemWithState(ProgressView listView, int index,
            ViewState state)
    {
        ((MovieDetailState) state).title = categories.getMark(index).trackName;
    }

    @Override
    public void handleMessage(Message2 msg)
    {
        switch (msg.what)
        {
            case 34:
                ValueListener listView = (ValueListener) view;
                showLoadingView();
                // The reply replaces any earlier list before the Club entry is added, so the entry
                // appears once.
                categories = (Bookmarks) msg.obj1;

                // Add Club entry.

                addClubCategory();

                // Display the category names in the List view.

                listView.setListPosition(categories.count());
                listView.refresh();
                break;

            default:
                super.handleMessage(msg);
                break;
        }
    }
}
