package com.lanbedex.controller;

import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.app.base.view.View2;
import com.lanbedex.app.listener.MovieDetailState;
import com.lanbedex.app.listener.VisibilityListener;
import com.lanbedex.app.model.Customer;
import com.lanbedex.app.model.Movie;
import com.lanbedex.app.model.MovieCollection;
import com.lanbedex.message.Message2;
import com.lanbedex.util.MessageProvider;

/**
 * Club movie folder with a sign-in-dependent flag. The highlighted row is taken from
 * folder.promoteFirstFree().
 */
public final class SubscriptionController extends FolderMovieListController
{

    public SubscriptionController(String name, String folderId, String title)
    {
        super(name, folderId, title);
    }

    private void highlightFirstFree(VisibilityListener scroller)
    {
        // A missing or empty folder leaves the view untouched.
        if (folder != null && folder.size() > 0)
        {
            scroller.setHighlighted(folder.promoteFirstFree());
            scroller.refresh();
        }
    }

    /**
     * A null view is ignored. The flag is updated only when the sign-in check passes; highlighting
     * runs either way.
     */
    private void updateView(VisibilityListener scroller)
    {
        if (scroller != null)
        {
            if (requireSignInAuto(1, 61))
            {
                updateSignInFlag();
            }

            highlightFirstFree(scroller);
        }
    }

    private void updateSignInFlag()
    {
        VisibilityListener scroller = (VisibilityListener) view;
        Customer customer = Customer.getInstance();
        boolean isAuthenticated = customer != null && customer.hasId();

        if (app.isClubFeatures())
        {
            // Show the flag only while the current customer is not
            // signed in.

            scroller.setVisibleFlag(!isAuthenticated);
        }
        else
        {
            // Account functionality is not supported; hide it.

            scroller.setVisibleFlag(false);
        }
    }

    @Override
    public void start()
    {
        super.start();
        updateView((VisibilityListener) view);
    }

    @Override
    public void bindMovieRow(MovieDetailState state, Movie movie, int index)
    {
        super.bindMovieRow(state, movie, index);

        MessageProvider msgProvider = PlatformRegistry.getPlatform().getSettings();
        state.subtitle = msgProvider.getFormattedString("Regular Price: $%s",
                movie.movieGenre);

        // A zero price or no parts shows the club dollar price from rentPriceClub. Otherwise the
        // row shows credits and savings: a price of 2 reads "Club: 2 credits (saves up to $"
        // followed by clubSavings.
        if (movie.price == 0 || movie.hasParts() == false)
        {
            state.director = msgProvider.getFormattedString("Club: $%s",
                    movie.rentPriceClub);
        }
        else
        {
            state.director = msgProvider.getFormattedString(
                    "Club: %s credits (saves up to $%s)", movie.price,
                    movie.clubSavings);
        }
    }

    @Override
    public void layout(View2 initiator, int container, int control)
    {
        if (2 == container && control == 32)
        {
            app.showJoinClub(null);
        }
        else
        {
            super.layout(initiator, container, control);
        }
    }

    @Override
    public void handleMessage(Message2 msg)
    {
        VisibilityListener scroller = (VisibilityListener) view;

        switch (msg.what)
        {
            case 34:
                folder = (MovieCollection) msg.obj1;

                if (scroller != null)
                {
                    highlightFirstFree(scroller);
                }
                // Falls through to the base controller.

            default:
                super.handleMessage(msg);
                break;

            // This case sits after default but is still reached by its label. Unlike 34, it never
            // reaches the base handler. updateSignInFlag can run twice here, once directly and
            // once inside updateView.
            case 61:
                if (scroller != null)
                {
                    scroller.showLoading();

                    if (requireSignInAuto(1, 61))
                    {
                        updateSignInFlag();
                    }
                }

                updateView(scroller);
                break;
        }
    }

    @Override
    public void resume()
    {
        super.resume();
        updateView((VisibilityListener) view);
    }
}
