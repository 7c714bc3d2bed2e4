/*
 * Lists the movies of one folder. The folder is taken from FileCache when present; otherwise it is
 * requested from the server with reply 34, whose message carries the MovieCollection. Loading
 * waits until a birthdate preference is stored. selectItemWithState fills each row from the folder
 * and asks the registry for its icon with reply 36, which redraws the list, and selecting a row
 * opens that movie's details. The folder title becomes the screen title when no title was given.
 */
package com.lanbedex.controller;

import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.message.Message2;
import com.lanbedex.app.base.view.ProgressView;
import com.lanbedex.app.base.view.ViewState;
import com.lanbedex.util.MessageProvider;
import com.lanbedex.util.PrefUtil;
import com.lanbedex.cache.FileCache;
import com.lanbedex.app.model.Movie;
import com.lanbedex.app.model.MovieCollection;
import com.lanbedex.api.requests.MovieListDataHandler;
import com.lanbedex.api.requests.UrlFactory;
import com.lanbedex.app.listener.MovieDetailState;
import com.lanbedex.app.listener.ValueListener;

public class FolderMovieListController extends AbstractHubController {
    protected String folderId;
    protected MovieCollection folder;
    /**
     * Set when start or resume has loaded the folder. resume checks it; start does not.
     */
    private boolean autoLoadDone = false;

    public FolderMovieListController(String folderId) {
        this("movielist_folderid", folderId, null);
    }

    public FolderMovieListController(String folderId, String title) {
        this("movielist_folderid", folderId, title);
    }

    public FolderMovieListController(String name, String folderId, String title) {
        super(name, title);
        this.folderId = folderId;
    }

    /**
     * Runs after every folder load but takes effect only while no title is set and the view
     * exists. The title then stays set, so later loads do not replace it. folder must be non-null
     * here.
     */
    private void applyFolderTitle() {
        String folderTitle = folder.collectionTitle;
        if (title == null && folderTitle != null && view != null) {
            title = folderTitle;
            view.setTitleText(folderTitle);
        }
    }

    @Override
    public void start() {
        super.start();
        loadSavedFolder();
    }

    public void bindMovieRow(MovieDetailState detail, Movie movie, int i) {
        MessageProvider msg = PlatformRegistry.getPlatform().getSettings();
        detail.title = movie.title;
        detail.subtitle = movie.actors;
        // Year and genre are joined into one line; for example, 2004 and Drama give "2004 -
        // Drama".
        detail.director = msg.getFormattedString("%s - %s", movie.movieYear, movie.genre);
    }

    @Override
    public void selectItem(ProgressView screen, int index, int position) {
        Movie movie = folder.getMovie(position);
        app.showMovieDetails(movie);
    }

    @Override
    public void selectItemWithState(ProgressView screen, int index, ViewState state) {
        MovieDetailState movieState = (MovieDetailState)state;
        Movie movie = folder.getMovie(index);
        bindMovieRow(movieState, movie, index);
        // The registry is given this controller and 36, and handleMessage answers 36 with a
        // refresh.
        movieState.icon = app.getRegistry().getOrLoad(movie.logo, movie.movieKey, this, 36);
        // rating is a bit set: 1 for free, 2 for a movie with a parent. A free movie with a parent
        // gets 3.
        if (movie.isFree()) {
            movieState.rating = 1;
        }
        if (movie.parent != null) {
            movieState.rating |= 2;
        }
    }

    @Override
    public void handleMessage(Message2 msg) {
        ValueListener screen = (ValueListener)view;
        switch (msg.what) {
            case 34:
	        showLoadingView();
	        // obj1 holds the collection for the request started in loadFolder with reply 34. The
	        // list size is updated before the refresh so the view draws the new count.
	        folder = (MovieCollection)msg.obj1;
	        if (screen != null) {
	            screen.setListPosition(folder.size());
	            screen.refresh();
	        }
	        applyFolderTitle();
            break;
            case 36:
                if (screen != null) {
                    screen.refresh();
                }
            break;
            default:
	        super.handleMessage(msg);
            break;
        }
    }

    /**
     * menuId 18780000 is loaded as 1878 with the ad-publisher flag set; any other id is used
     * unchanged, without the flag. The same id and flag serve both the cache lookup and the
     * network request. A cache hit fills the list at once, while a miss shows Loading and waits
     * for message 34.
     */
    protected final void loadFolder(String menuId) {
        String requestId;
        boolean isAdPublisher;
        if (menuId.compareTo("18780000") == 0) {
            requestId = "1878";
            isAdPublisher = true;
        } else {
            requestId = menuId;
            isAdPublisher = false;
        }
        folder = FileCache.loadPage(requestId, isAdPublisher);
        if (folder != null) {
            ValueListener screen = (ValueListener)view;
            screen.setListPosition(folder.size());
            screen.refresh();
            applyFolderTitle();
        }
        else {
            MovieListDataHandler handler = new MovieListDataHandler(this, FileCache.menuPath(requestId), isAdPublisher, 34);
            showInfo(UrlFactory.clubMenuUrl(requestId), handler, false);
            displayMessage(null, "Loading ...");
        }
    }

    @Override
    public void resume() {
        super.resume();
        // the folder is loaded once, as soon as a birthdate has been stored
        String userBirthdate = PrefUtil.getStringPreference(TermsOfServiceController.tosPreferenceSection, "com.lanbedex.android.moviesclub.androidmoviesclubapp.birthdate_timestamp", null);
        // Loads only if start did not, for example when no birthdate was stored at start but one
        // is now.
        if (!autoLoadDone && folderId != null && userBirthdate != null) {
            loadFolder(folderId);
            autoLoadDone = true;
        }
    }

    protected void loadSavedFolder() {
        // Unlike resume, this loads whenever a birthdate exists, even if autoLoadDone is already
        // set.
        String userBirthdate = PrefUtil.getStringPreference(TermsOfServiceController.tosPreferenceSection, "com.lanbedex.android.moviesclub.androidmoviesclubapp.birthdate_timestamp", null);
        if (folderId != null) {
            if (userBirthdate != null) {
                loadFolder(folderId);
                autoLoadDone = true;
            }
        }
    }
}
