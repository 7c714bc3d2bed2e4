/*
 * Shows a movie's name, icon and price on a CatalogListener view; bindRentalInfo is static so
 * other controllers, such as the card change screen, fill their movie section the same way.
 */
package com.lanbedex.controller;

import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.message.MessageHandler;
import com.lanbedex.util.MessageProvider;
import com.lanbedex.app.base.view.View2;
import com.lanbedex.app.model.Movie;
import com.lanbedex.app.listener.CatalogListener;

public class MovieDetailController extends BaseController {
	protected final Movie movie;
	protected final boolean useCredits;
	
	protected MovieDetailController(String name, String title, Movie movie, boolean useCredits) {
		super(name, title);
		this.movie = movie;
		this.useCredits = useCredits;
	}
	
	/**
	 * The name reads e.g. "Title (1999)" for year 1999; with useCredits the price is movie.price
	 * credits, otherwise movieGenre after a dollar sign. The icon request is tagged 36 for the
	 * given handler.
	 */
	public static void bindRentalInfo(Movie movie, CatalogListener detailList, MessageHandler posted, boolean useCredits) {
		MessageProvider msgs = PlatformRegistry.getPlatform().getSettings();
		Object icon = app.getRegistry().getOrLoad(movie.logo, movie.movieKey, posted, 36);
		Integer arg1 = new Integer(movie.year);
		detailList.onCatalogName(msgs.getFormattedString("%s (%d)", movie.title, arg1));
		detailList.onItemChanged(icon);
		
		if(useCredits){
			detailList.setCatalogTitle(msgs.getFormattedString("Price: %d credits", new Integer(movie.price)));	
		}
		else{
			detailList.setCatalogTitle(msgs.getFormattedString("Price: $%s", movie.movieGenre));
		}
	}
	
	@Override
	public void start() {
		super.start();
		CatalogListener rentalForm = (CatalogListener) view;
		bindRentalInfo(movie, rentalForm,this,useCredits);
	}
	
	@Override
	protected final boolean isViewAllowed(View2 v) {
		return v instanceof CatalogListener;
	}
}
