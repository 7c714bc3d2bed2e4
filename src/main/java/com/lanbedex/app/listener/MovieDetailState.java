package com.lanbedex.app.listener;

import com.lanbedex.app.base.view.ViewState;

public final class MovieDetailState extends ViewState {

    public String genre;
    public int rating;
    public String director;

    @Override
    public final void reset() {
        // Clears the inherited state first, then the three fields added here.
        super.reset();
        genre = null;
        director = null;
        rating = 0;
    }

}
