/*
 * Runs a title search and shows the matching movies as a list. start shows a progress message and
 * requests the search URL; the data handler puts the parsed collection in results, and message 34
 * then fills the list or shows the no-results text. Row selection opens movie details, and per-row
 * state is built from the same results, with icon loads tied to message 36.
 */
package com.lanbedex.controller;

import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.data.handler.DataManager;
import com.lanbedex.message.Message2;
import com.lanbedex.message.MessageHandler;
import com.lanbedex.util.MessageProvider;
import com.lanbedex.app.base.view.ProgressView;
import com.lanbedex.app.base.view.ViewState;
import com.lanbedex.club.text.ClubStrings;
import com.lanbedex.app.listener.MovieDetailState;
import com.lanbedex.app.listener.ValueListener;
import com.lanbedex.app.model.Movie;
import com.lanbedex.app.model.MovieCollection;
import com.lanbedex.api.requests.UrlFactory;

public final class MovieSearchController extends AbstractHubController implements
                                                                     MessageHandler {

  private final String query;

  // filled in by MovieSearchDataHandler
  MovieCollection      results;

  public MovieSearchController(String query) {
    super("Search Title", PlatformRegistry.getPlatform().getSettings().getFormattedString(
        "Search Results for: %s", query));
    this.query = query;
  }

  @Override
  public final void start() {

    super.start();

    ProgressView view = (ProgressView) this.view;
    view.showMessage(ClubStrings.appName, "Searching ...");
    MovieSearchDataHandler searchHandler = new MovieSearchDataHandler(this, this, 34);
    // The handler stores results on this controller and posts message 34 here.
    DataManager.accessData(UrlFactory.searchUrl(query), searchHandler, false);
  }

  @Override
  public final void selectItem(ProgressView panel, int rowType, int itemIndex) {
    Movie m = results.getMovie(itemIndex);
    app.showMovieDetails(m);
  }

  @Override
  public final void selectItemWithState(ProgressView panel,
                                        int itemIndex,
                                        ViewState state) {
    MovieDetailState mds = (MovieDetailState) state;
    Movie m = results.getMovie(itemIndex);
    MessageProvider mp = PlatformRegistry.getPlatform().getSettings();
    mds.title = m.title;
    mds.subtitle = m.actors;
    mds.director = mp.getFormattedString("%s - %s", m.movieYear, m.genre);
    // Passes this controller and 36, the message id that handleMessage answers by refreshing the
    // list.
    mds.icon = app.getRegistry().getOrLoad(m.logo, m.movieKey, this, 36);
    // rating is a bit set, 1 for a free movie and 2 for one with a parent, so a free movie with a
    // parent gets 3; a non-free movie keeps the rating the state already held before the 2 bit is
    // added.
    if (m.isFree()) {
      mds.rating = 1;
    }
    if (m.parent != null) {
      mds.rating = mds.rating | 2;
    }
  }

  @Override
  public final void handleMessage(Message2 m) {
    ValueListener listView = (ValueListener) this.view;

    switch(m.what) {
      case 34: {
        listView.showLoading();

        ProgressView view = (ProgressView) this.view;
        // A null or empty result leaves the list as it is and shows the no-results text instead.
        if ((results == null) || results.size() <= 0) {
          MessageProvider mp = PlatformRegistry.getPlatform().getSettings();
          String noResultsText = mp.getFormattedString("Sorry, no results returned for: %s", this.query);
          view.setProgressText(noResultsText);
          break;
        }
        view.setListPosition(results.size());
        view.refresh();

        // movie list
        String collectionTitle = results.collectionTitle;
        // A title given at construction wins; the collection title is used only when title is
        // null.
        if ((title == null) && (collectionTitle != null)) {
          // if the title was not set and was returned in the search, then use
          // it
          title = collectionTitle;
          this.view.setTitleText(title);
        }
        break;
      }

      // No break: after the refresh, message 36 also reaches the parent's handler through default.
      case 36:

        if (listView != null) {
          listView.refresh();
        }

      default:
        super.handleMessage(m);
        break;

      case 61: {
        showLoadingView();
        break;
      }
    }
  }

  @Override
  public final void resume() {
    super.resume();
  }
}
