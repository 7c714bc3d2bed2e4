package com.lanbedex.app.listener;

import com.lanbedex.app.base.view.ViewState;

public final class MovieDetailState extends ViewState {

    public String genre;
    public int rating;
    public String director;
    public String subtitle;
    public Object icon;

    @Override
    public final void reset() {
        // Clears the inherited state first, then the fields added here.
        super.reset();
        genre = null;
        director = null;
        subtitle = null;
        icon = null;
        rating = 0;
    }

}
