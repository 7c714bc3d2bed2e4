/*
 * Shows one movie's details and buttons for renting it, managing the wishlist and playing the
 * trailer. onCreate binds the views. The controller then fills them through the PlayerListener
 * methods, whose names do not match what they do here: the mute, shuffle, repeat and fullscreen
 * flags choose button backgrounds and visibility, while the quality, language, subtitle and
 * audio-track strings carry the wishlist label, rent label, rental price and rental info.
 * onMovieChanged stores the movie, which onPosition later reads to build the club promotion text
 * for one of five layouts. Button taps are forwarded to viewListener.layout as codes 7, 9, 10 and
 * 32.
 */
package com.lanbedex.android.moviesClub.activity;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbedex.app.base.view.ViewController;
import com.lanbedex.club.text.ClubStrings;
import com.lanbedex.app.listener.PlayerListener;
import com.lanbedex.app.model.Movie;
import com.lanbedex.android.moviesClub.att.R;

public class MovieDetailsActivity extends MoviesActivity implements View.OnClickListener, PlayerListener {

	private Movie movie;

	private ImageView posterView;
	private TextView titleView;
	private TextView detailsView;
	private TextView genreRatingView;
	private TextView durationView;
	private TextView rentalPriceView;
	private TextView rentalInfoView;
	private TextView learnMoreLink;

	private Button rentButton;
	private Button wishlistButton;
	private Button trailerButton;

	/**
	 * A null label hides the button entirely, so the label setters also act as visibility
	 * switches.
	 */
	private static void setButtonText(Button button, String text) {
		if (text == null) {
			button.setVisibility(View.GONE);
		} else {
			button.setVisibility(View.VISIBLE);
			button.setText(text);
		}
	}
	
    @Override
	public final void onMovieChanged(Movie movie) {
		// The movie is kept because onPosition reads its club fields, so onMovieChanged must run
		// before onPosition.
		this.movie = movie;
		Resources resources = getResources();

		titleView.setText(movie.title);
		// The resource format receives the description first and then the actors; the genre line
		// receives genre and then year.
		detailsView.setText(String.format(resources.getString(R.string.details_format), movie.description, movie.actors));
		genreRatingView.setText(String.format(resources.getString(R.string.details_genre_rating_format), movie.genre, movie.movieYear));
		String durationFormat = resources.getString(R.string.details_duration_format);
		// The length is split into hours and minutes. For example, 135 gives 2 hours and 15
		// minutes.
		int hours = movie.length / 60;
		int minutes = movie.length % 60;
		durationView.setText(String.format(durationFormat, hours, minutes));
	}

	@Override
	public final void onItemChanged(Object poster) {
		posterView.setImageDrawable((Drawable) poster);
	}

	@Override
	public final void onPosition(int mspotTempPromoSelection) {
		// These views are looked up on every call rather than stored in fields.
		View greenCheck = findViewById(R.id.details_layout_green_check);
		View logoLeft = findViewById(R.id.details_logo_left);
		View logoRight = findViewById(R.id.details_logo_right);
		TextView clubInfoView = (TextView) findViewById(R.id.details_club_info);
		TextView movieCreditsView = (TextView) findViewById(R.id.details_movie_credits);

		// These start empty. Case 0 or any value outside 0 to 4 leaves them empty, so the club
		// info is set to empty text and the credits line to a single space.
		String clubInfoFormat = "";
		String movieCreditsText = "";
		Resources resources = getResources();
		switch (mspotTempPromoSelection) {
			case 0:
				greenCheck.setVisibility(View.GONE);
				break;

			case 1:
				logoLeft.setVisibility(View.GONE);
				logoRight.setVisibility(View.GONE);
				learnMoreLink.setVisibility(View.GONE);

				// Cases 1 and 2 both hide the logos and use the "can't credit rent" line. Case 2
				// also shows the club price and the learn-more link.
				clubInfoFormat = resources.getString(R.string.details_club_saves, movie.clubSavings);
				movieCreditsText = resources.getString(R.string.details_club_cant_credit_rent);
				break;
				
			case 2:
				logoLeft.setVisibility(View.GONE);
				logoRight.setVisibility(View.GONE);
				learnMoreLink.setVisibility(View.VISIBLE);

				clubInfoFormat = resources.getString(R.string.details_club_price, movie.rentPriceClub, movie.clubSavings);
				movieCreditsText = resources.getString(R.string.details_club_cant_credit_rent);
				break;
				
			case 3:
				logoLeft.setVisibility(View.VISIBLE);
				logoRight.setVisibility(View.VISIBLE);
				learnMoreLink.setVisibility(View.GONE);

				// Cases 3 and 4 show the credit-movie line with the movie price. Case 3 shows both
				// logos; case 4 shows only the left logo plus the learn-more link.
				clubInfoFormat = resources.getString(R.string.details_club_saves, movie.clubSavings);
				movieCreditsText = resources.getString(R.string.details_club_credit_movie, movie.price);
				break;
				
			case 4:
				logoLeft.setVisibility(View.VISIBLE);
				logoRight.setVisibility(View.GONE);
				learnMoreLink.setVisibility(View.VISIBLE);

				clubInfoFormat = resources.getString(R.string.details_club_save, movie.clubSavings);
				movieCreditsText = resources.getString(R.string.details_club_credit_movie, movie.price);
				break;
		}

		// This is a text check on the formatted result. If it contains "save $0.00", the join-club
		// label is shown instead and the credits view is left as it was.
		if(clubInfoFormat.contains("save $0.00")){
			clubInfoView.setText(ClubStrings.joinClubLabel);
		} else {
			// The club string is parsed as HTML, so markup in the resource is rendered.
			clubInfoView.setText(Html.fromHtml(clubInfoFormat));
			// A trailing space is appended to whichever credits text was chosen.
			movieCreditsView.setText(movieCreditsText + " ");
		}
		
		
	}

	@Override
	public final void setMuted(boolean mute) {
		Resources resources = getResources();
		if (mute) {
			// True selects the rent background and false selects the start-movie background; the
			// button label comes separately from setLanguage.
			rentButton.setBackgroundDrawable(resources.getDrawable(R.drawable.rent_button));
		} else {
			rentButton.setBackgroundDrawable(resources.getDrawable(R.drawable.startmovie_button));		
		}
	}

	@Override
	public final void setShuffle(boolean shuffle) {
		if (shuffle) {
			wishlistButton.setVisibility(View.VISIBLE);
		} else {
			wishlistButton.setVisibility(View.GONE);
		}
		// Enabled state follows visibility, so a hidden wishlist button also cannot be clicked.
		wishlistButton.setEnabled(shuffle);
	}

	@Override
	public final void setRepeat(boolean repeat) {
		if (repeat) {
			trailerButton.setVisibility(View.VISIBLE);
		} else {
			trailerButton.setVisibility(View.GONE);
		}
		trailerButton.setEnabled(repeat);
	}

	@Override
	public final void setFullscreen(boolean full) {
		Resources resources = getResources();
		if (full) {
			// True shows the add-to-wishlist background and false shows the remove background.
			wishlistButton.setBackgroundDrawable(resources.getDrawable(R.drawable.add_wishlist_button));
		} else {
			wishlistButton.setBackgroundDrawable(resources.getDrawable(R.drawable.remove_wishlist_button));
		}
	}

	@Override
	public final void setQuality(String wishlistLabel) {
		setButtonText(wishlistButton, wishlistLabel);
	}

	@Override
	public void onClick(View v) {
		ViewController viewController = viewListener;
		if (viewController != null) {
			if (v == rentButton) {
				// Rent maps to 7, wishlist to 9, trailer to 10 and the learn-more link to 32.
				// Nothing is sent while viewListener is null.
				viewController.layout(this, 2, 7);
			} else if (v == wishlistButton) {
				viewController.layout(this, 2, 9);
			} else if (v == trailerButton) {
				viewController.layout(this, 2, 10);
			} else if (v == learnMoreLink) {
				viewController.layout(this, 2, 32);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.details);
		posterView = (ImageView) findViewById(R.id.poster_art);
		titleView = (TextView) findViewById(R.id.details_top_title);
		detailsView = (TextView) findViewById(R.id.details);
		genreRatingView = (TextView) findViewById(R.id.details_genre_rating);
		durationView = (TextView) findViewById(R.id.details_duration);
		rentalPriceView = (TextView) findViewById(R.id.details_rental_price);
		rentalInfoView = (TextView) findViewById(R.id.details_rental_info);
		learnMoreLink = (TextView) findViewById(R.id.details_learn_more_link);
		
		rentButton = (Button) findViewById(R.id.details_rent_button);
		wishlistButton = (Button) findViewById(R.id.details_wishlist_button);
		trailerButton = (Button) findViewById(R.id.details_trailer_button);

		rentButton.setOnClickListener(this);
		wishlistButton.setOnClickListener(this);
		trailerButton.setOnClickListener(this);
		learnMoreLink.setOnClickListener(this);
	}

	@Override
	public final void setLanguage(String rentLabel) {
		setButtonText(rentButton, rentLabel);
	}

	@Override
	public final void setSubtitleLanguage(String rentalPrice) {
		// A null price hides the price view instead of showing empty text.
		if (rentalPrice == null) {
			rentalPriceView.setVisibility(View.GONE);
		} else {
			rentalPriceView.setVisibility(View.VISIBLE);
			rentalPriceView.setText(rentalPrice);
		}
	}

	@Override
	public final void setAudioTrack(String rentalInfo) {
		// Unlike the price, null rental info is passed straight to the view and does not hide it.
		rentalInfoView.setText(rentalInfo);
	}
}
