/*
 * A folder movie list whose three filter actions switch the loaded folder, with two banner slots
 * opened by actions 4 and 5. Banners are requested at start and on message 95, but only once a
 * birthdate preference is stored. Message 38 puts a banner image into the list slot given by arg1.
 */
package com.lanbedex.controller;

import com.lanbedex.message.Message2;
import com.lanbedex.util.Logger;
import com.lanbedex.util.PrefUtil;
import com.lanbedex.app.base.view.View2;
import com.lanbedex.api.requests.UrlFactory;
import com.lanbedex.app.listener.ValueListener;

public final class MovieFilteredListController extends FolderMovieListController {
	/**
	 * Two slots, created in start; openBanner reads index 0 or 1.
	 */
	ListRow[] banners;
	private final String genreFilter;
	private final String ratingFilter;
	private final String sortFilter;

	/**
	 * Constructor
	 * @param genreFilter The filter for the genre
	 * @param ratingFilter The filter for the rating
	 * @param sortFilter The filter for the sort
	 */
	public MovieFilteredListController(String genreFilter, String ratingFilter, String sortFilter) {
		super(genreFilter);
		this.genreFilter = genreFilter;
		this.ratingFilter = ratingFilter;
		this.sortFilter = sortFilter;
	}
	
	private void openBanner(int index) {
		// An empty slot does nothing. Otherwise the banner's linkUrl is opened.
		ListRow banner = banners[index];
		if(banner!=null) app.launchAdUrl(banner.linkUrl);
	}
	
	/**
	 * A filter equal to the current folderId is ignored; a new one resets the list to the top,
	 * redraws it and loads that folder.
	 */
	private void setFilter(String filter) {
		if(!filter.equals(folderId)) {
			folderId = filter;
			ValueListener clist = (ValueListener) view;
			clist.setListPosition(0);
			clist.refresh();
			loadFolder(filter);
		}
	}

	private void requestBanners() {
		// Read from the terms-of-service preference section; any stored value, not only a valid
		// date, allows the request.
		String birthDateStr = PrefUtil.getStringPreference(TermsOfServiceController.tosPreferenceSection, 
				"com.lanbedex.android.moviesclub.androidmoviesclubapp.birthdate_timestamp", null);
		if (birthDateStr != null) {
			// if they set the birthdate then we can show the banner ads
			showInfo(UrlFactory.adUrl(2), new AdsHandler(this, this),false);
		} else {
			Logger.warn("MovieFilteredListController", "Not requesting the banners as the birthdate was not set in the prefs.");
		}
	}
	
	@Override
	public final void start() {		
		super.start();
		Message2.addListener(this);
		banners = new ListRow[2];
		requestBanners();
	}

	@Override
	public final void layout(View2 target, int actionType, int actionId) {
		switch (actionType) {
		// Action type 2: ids 1 to 3 pick genre, rating or sort, and 4 and 5 open a banner; other
		// ids and other types go to the base list.
		case 2:
			switch (actionId){
				case 1:
					setFilter(genreFilter);
					return;
				case 2:
					setFilter(ratingFilter);
					return;
				case 3:
					setFilter(sortFilter);
					return;
				case 4:
					openBanner(0);
					return;
				case 5:
					openBanner(1);
					return;
				default:
					super.layout(target, actionType, actionId);
					return;
			}
		default:
			break;
		}
		super.layout(target, actionType, actionId);
	}
	
	@Override
	public final void handleMessage(Message2 message) {
		ValueListener movieList = (ValueListener) view;
		switch(message.what){
			case 38:
				int bannerNum=message.arg1;
				if (movieList!=null) movieList.setValueAt(message.obj1,bannerNum);
				break;
			case 95: 
				requestBanners();
				break;
			default:
				super.handleMessage(message);
		}
	}
	
	@Override
	public final void detach() {
		super.detach();
		Message2.removeListener(this);
	}	
}
