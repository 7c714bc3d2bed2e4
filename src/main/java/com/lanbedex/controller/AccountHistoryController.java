/*
 * Shows a list whose first rows are movies from the session's current folder and whose later rows
 * are account history entries fetched from the server. loadHistory checks sign-in and sets the
 * seek position to the folder size. It then either sends the history request with type 34 or, once
 * the history is stored, sets the seek range to the history size. handleMessage stores the reply
 * for message 34 and reruns loadHistory, and message 61 reruns it too. selectItemWithState fills a
 * row from the folder or from the history, depending on the index.
 */
package com.lanbedex.controller;

import com.lanbedex.api.requests.AccountDataHandler;
import com.lanbedex.api.requests.UrlFactory;
import com.lanbedex.app.base.view.ProgressView;
import com.lanbedex.app.base.view.ViewState;
import com.lanbedex.app.listener.MovieDetailState;
import com.lanbedex.app.listener.SeekListener;
import com.lanbedex.app.model.HistoryEntry;
import com.lanbedex.app.model.Movie;
import com.lanbedex.app.model.MovieCollection;
import com.lanbedex.app.model.PlayQueue;
import com.lanbedex.app.model.SessionHolder;
import com.lanbedex.message.Message2;

public final class AccountHistoryController extends FolderMovieListController
{

    /**
     * Stays null until message 34 delivers a PlayQueue; while it is null, both loadHistory and
     * selectItemWithState send the history request.
     */
    private PlayQueue history;

    public AccountHistoryController()
    {
        super("AccountHistoryController", null, "Account History");
    }

    private void loadHistory()
    {
        SeekListener seekView = (SeekListener) view;

        // When requireSignInAuto returns false, the position is set to 0, so no folder rows are
        // shown.
        if (requireSignInAuto(4, 61))
        {
            MovieCollection currentFolder = SessionHolder.getCurrent();
            seekView.setSeekPosition(currentFolder != null ? currentFolder.size() : 0);

            // Each call made while the history is still null sends another request and shows the
            // loading message again.
            if (history == null)
            {
                AccountDataHandler requestHandler = new AccountDataHandler(this, 34);
                showInfo(UrlFactory.accountHistoryUrl(), requestHandler, false);
                seekView.showMessage(null, "Loading ...");
            }
            else
            {
                seekView.setSeekRange(history.size());
                showLoadingView();
            }
        }
        else
        {
            seekView.setSeekPosition(0);
        }

        seekView.refresh();
    }

    @Override
    public void start()
    {
        super.start();

        SeekListener seekView = (SeekListener) view;
        seekView.setStatus("Movies");
        seekView.setDetail("Credit Purchase History");
        loadHistory();
    }

    /**
     * Selecting a row here does nothing; only selectItemWithState does work, filling each row's
     * content.
     */
    @Override
    public void selectItem(ProgressView listView, int prevIndex, int newIndex)
    {
    }

    @Override
    public void selectItemWithState(ProgressView listView, int index, ViewState state)
    {
        MovieDetailState detailState = (MovieDetailState) state;
        MovieCollection currentFolder = SessionHolder.getCurrent();
        // A missing folder counts as zero rows, as in loadHistory.
        int folderSize = currentFolder != null ? currentFolder.size() : 0;

        // Rows below folderSize are movies and the rest map onto history entries: with 3 folder
        // movies, index 4 reads history item 1.
        if (index < folderSize)
        {
            // Populate with data from the user's current movies.

            Movie movie = currentFolder.getMovie(index);
            detailState.icon = app.getRegistry().getOrLoad(movie.logo, movie.movieKey, this, 36);
            detailState.title = movie.title;
            detailState.subtitle = "Purchased: " + movie.purchaseDate;
            detailState.director = "Expired: " + movie.expiration;
            detailState.genre = "$" + movie.movieGenre;

            String clubVal = movie.purchaseType;

            // A purchase of type "club" replaces the dollar text with the price in credits, so a
            // price of 2 reads "2 credits".
            if (clubVal != null && clubVal.compareTo("club") == 0)
            {
                detailState.genre = Integer.toString(movie.price) + " credits";
            }
        }
        else
        {
            if (history == null)
            {
                AccountDataHandler requestHandler = new AccountDataHandler(this, 34);
                showInfo(UrlFactory.accountHistoryUrl(), requestHandler, false);
                listView.showMessage(null, "Loading ...");
            }
            else
            {
                // Populate with data from the user's account
                // transaction history.

                HistoryEntry historyEntry = history.getItem(index - folderSize);
                detailState.title = "Date: " + historyEntry.date;
                detailState.subtitle = "Cost: $" + historyEntry.cost;
                detailState.director = "Credits: " + historyEntry.credits;
            }
        }
    }

    @Override
    public void handleMessage(Message2 msg)
    {
        switch (msg.what)
        {
            case 34:
                // The loading view is shown before the history is stored; loadHistory then hides
                // it through showLoadingView.
                view.showLoading();
                // The history is stored before loadHistory runs again, so that call sets the
                // range and dismisses loading.
                history = (PlayQueue) msg.obj1;
                loadHistory();
                break;

            case 61:
                loadHistory();
                break;

            default:
                super.handleMessage(msg);
                break;
        }
    }

    @Override
    protected boolean isAccountVisible()
    {
        return false;
    }
}
